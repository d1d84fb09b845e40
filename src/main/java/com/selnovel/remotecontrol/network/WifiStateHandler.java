/*
 * Shows a wake-on-LAN notification to the user: notifyUser builds a WakeOnLanNotification from the
 * stored context and posts it through the system NotificationManager.
 */
package com.selnovel.remotecontrol.network;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnovel.remotecontrol.notifications.WakeOnLanNotification;

public class WifiStateHandler
{

	private Context mContext = null;
	private ControlHandler mController = null;
	private WakeOnLanNotification mNotif = null;

	public WifiStateHandler(Context context)
	{
		mContext = context;
		mController = new ControlHandler();
	}

	public void notifyUser()
	{
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotif = new WakeOnLanNotification(mContext);
		// Posting under the fixed id 123 replaces any notification already shown with that id, so
		// repeated calls do not stack.
		mNotificationManager.notify(123, mNotif);
	}

	private class ControlHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	}

}
