/*
 * Static helpers that read the phone's Bluetooth state and time format.
 */
package com.selnovel.remotecontrol.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.format.DateFormat;

/**
 * Reads the phone's own settings
 */
public class MobileSettingsProvider {

	/** True when the phone has a Bluetooth adapter and it is enabled */
	public static boolean isBluetoothOn(Context context) {
		// The default adapter is null on a phone without Bluetooth, which counts as off. The
		// context argument is not used.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** 24 or 12, by the phone's 24-hour setting */
	public static int getTimeFormat(Context context) {
		return DateFormat.is24HourFormat(context) ? 24 : 12;
	}
}
