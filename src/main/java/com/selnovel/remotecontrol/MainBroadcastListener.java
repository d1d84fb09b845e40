/*
 * Handles system broadcasts for phone state, incoming SMS and Wi-Fi state changes. An SMS has its
 * PDU parts joined into one body. If the notification setting is on, it is forwarded to the PC as
 * an SMSNotificationCommand on a worker thread, together with the sender's contact name. A Wi-Fi
 * change passes the current SSID to ScheduledTaskHandler on a worker thread. When that reports
 * something sent, a notification is posted from the main thread. Phone state is read but causes no
 * action.
 */
package com.selnovel.remotecontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.selnovel.remotecontrol.commands.SMSNotificationCommand;
import com.selnovel.remotecontrol.network.NetworkSender;
import com.selnovel.remotecontrol.notifications.WakeOnLanNotification;
import com.selnovel.remotecontrol.utils.ContactProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.ScheduledTaskHandler;

public class MainBroadcastListener extends BroadcastReceiver {

	private static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
	private static final String PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String WIFI_STATE_CHANGED = "android.net.wifi.STATE_CHANGE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase(PHONE_STATE_CHANGED)) {
			String stat = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// the ringing state is only compared, nothing is done with it
			stat.equals(TelephonyManager.EXTRA_STATE_RINGING);
		} else if (action.equalsIgnoreCase(SMS_RECEIVED)) {
			handleSmsReceived(context, intent);
		}else if(action.equalsIgnoreCase(WIFI_STATE_CHANGED)){
			handleWifiStateChanged(context, intent);
		}
	}

	@SuppressWarnings("deprecation")
	private void handleSmsReceived(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The "pdus" extra holds one byte array per PDU.
		Object messages[] = (Object[]) bundle.get("pdus");
		SmsMessage smsMessage[] = new SmsMessage[messages.length];
		
		// a long message arrives as several PDUs; its body is their parts in order
		String body = "";
		for (int i = 0; i < messages.length; i++) {
			smsMessage[i] = SmsMessage.createFromPdu((byte[]) messages[i]);
			body += smsMessage[i].getDisplayMessageBody();
		}
		
		// The sender and the email check come from the first PDU. Messages that arrive through an
		// email gateway are not forwarded.
		if (!smsMessage[0].isEmail()) {
			
			handleMessage(
					context,
					smsMessage[0].getOriginatingAddress(),
					body);
		}
		RemoteControl app = (RemoteControl)context.getApplicationContext();
		app.getIMEI();
	}
	
	private void handleWifiStateChanged(final Context context, Intent intent){
		// The lookup and sending run off the main thread, where onReceive runs and must return
		// quickly.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wInfo = wifiMan.getConnectionInfo();
					// the platform quotes a UTF-8 SSID; stored SSIDs (scan results, typed) carry no quotes
					String ssid = wInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
					ScheduledTaskHandler scht = new ScheduledTaskHandler(context);
					// Only a positive return, meaning something was sent, leads to a notification.
					int sent = scht.handleWifiConnect(ssid);
					if(sent>0){
						// the notification makes a Handler, which needs a Looper: it is made on the main one
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								NotificationManager mNotificationManager = (NotificationManager)context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								Notification n = new WakeOnLanNotification(context, android.R.drawable.stat_notify_voicemail, "Wake on lan sent", System.currentTimeMillis());
								// The fixed id 123 makes each new notification replace the earlier
								// one.
								mNotificationManager.notify(123, n);
							}
						});
					}
				}
				catch(Exception e){
					// Any failure ends the thread quietly without a notification.
					e.getMessage();
				}
			}
		});
		t.start();
	}

	@SuppressWarnings("unused")
	private void handleMessage(final Context context, final String number,
			final String text) {

		// Defaults to true, so SMS forwarding is on until the user turns it off.
		boolean notifSms = PropertyProvider.getProvider(context).getBoolean(
				R.string.PROPERTY_NOTIFICATIONS_SMS, true);
		if (notifSms) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					// Building and sending the command happens on this worker thread, including
					// the contact name lookup for the number.
					NetworkSender ns = NetworkSender
							.getSureNetworkSender(context);
					SMSNotificationCommand sms = new SMSNotificationCommand(
							context);
					sms.Message = text;
					sms.Name = ContactProvider.getContactName(context, number);
					sms.Phone = number;
					ns.sendVoidCommand(sms);
				}
			});
			t.start();
		}
	}
}
