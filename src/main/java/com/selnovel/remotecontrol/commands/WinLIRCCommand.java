package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class WinLIRCCommand extends ApplicationCommand {
	/**
	 * Remote control
	 */
	public String RemoteControl = null;

	/**
	 * Creates new WinLIRC command for RemoteControl specified
	 * 
	 * @param remoteControl
	 *            Name of remote control
	 */
	public WinLIRCCommand(Context context, String remoteControl) {
		// The protected constructor leaves Application null, so it is omitted from the JSON.
		// RemoteControl is required instead.
		super(context);
		if (remoteControl == null) {
			throw new IllegalArgumentException("Remote control is not selected!");
		}
		RemoteControl = remoteControl;
	}

	/**
	 * This command is used for getting available codes from WinLIRC
	 */
	public void GetAvailableCodes() {
		// Without this call Method stays null and is not sent.
		Method = "GetCodes";
	}
}
