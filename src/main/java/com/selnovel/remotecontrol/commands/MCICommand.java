/*
 * The public Method and Drive fields carry the CD request. Each call overwrites both, so only the
 * last call counts.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

/**
 * Opens or closes the PC's CD drive
 */
public class MCICommand extends Command {
	/**
	 * Null until openCD or closeCD stores the drive string as given.
	 */
	public String Drive = null;

	public MCICommand(Context context) {
		super(context);
	}

	public void openCD(String drive) {
		Method = "OpenCD";
		Drive = drive;
	}

	public void closeCD(String drive) {
		Method = "CloseCD";
		Drive = drive;
	}
}
