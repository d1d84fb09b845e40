/*
 * Relays a tap on the Wake-on-LAN notification into the app: each start command launches
 * MainActivity and then stops the service.
 */
package com.selnovel.remotecontrol;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by tapping the Wake-on-LAN notification: opens MainActivity in a new task and stops.
 */
public class MainService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent i = new Intent(this, MainActivity.class);
		// A service has no task of its own, so starting an activity from it needs NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		stopSelf();
		// If the process is killed, the service is not recreated, because its only job is the one
		// launch.
		return START_NOT_STICKY;
	}
}
