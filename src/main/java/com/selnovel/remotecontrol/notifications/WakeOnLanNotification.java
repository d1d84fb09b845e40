/*
 * Builds a status-bar notification whose custom layout shows a label, a system voicemail icon and
 * a short vibration, and whose tap starts MainService. Each constructor lets the Notification
 * superclass set its fields first, then calls initialize with the context. The inner handler
 * rewrites the label with a timestamped string and re-arms itself every second.
 */
package com.selnovel.remotecontrol.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.widget.RemoteViews;

import com.selnovel.remotecontrol.MainService;
import com.selnovel.remotecontrol.R;

public class WakeOnLanNotification extends Notification {

	private Context mContext = null;
	private LabelRefreshHandler handler = null;

	public WakeOnLanNotification(Context context) {
		super();
		initialize(context);
	}

	public WakeOnLanNotification(Context context, int icon,
			CharSequence tickerText, long when) {
		super(icon, tickerText, when);
		initialize(context);
	}

	public WakeOnLanNotification(Context context, Parcel parcel) {
		super(parcel);
		initialize(context);
	}

	/**
	 * Runs after the superclass constructor, so in the icon/ticker constructor tickerText already
	 * holds the given text when it is copied into the label.
	 */
	private void initialize(Context context) {
		mContext = context;
		handler = new LabelRefreshHandler();
		contentView = new RemoteViews("com.selnovel.remotecontrol",
				R.layout.notif_wakeonlan);
		contentView.setTextColor(R.id.tvLabel, android.graphics.Color.BLACK);
		contentView.setTextViewText(R.id.tvLabel, tickerText);

		icon = android.R.drawable.stat_notify_voicemail;

		vibrate = new long[] { 100 };

		Intent intent = new Intent(mContext, MainService.class);
		// Request code 0 and flags 0.
		contentIntent = PendingIntent.getService(mContext, 0, intent, 0);
	}

	/**
	 * After handling any message it posts what=1 again one second later, so once started the loop
	 * never stops. Only what=1 changes the label text.
	 */
	private class LabelRefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				contentView.setTextViewText(R.id.tvLabel,
						"Hovno" + System.currentTimeMillis());
				contentView.setString(R.id.tvLabel, "setText", "Hovno"
						+ System.currentTimeMillis());
			}
			sendEmptyMessageDelayed(1, 1000);
		}
	}
}
