/*
 * Command carrying one key code as text, empty by default.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class KeyboardCommand extends Command {
	/**
	 * Code of key
	 */
	public String KeyCode = "";
	
	public KeyboardCommand(Context context) {
		super(context);
	}
}
