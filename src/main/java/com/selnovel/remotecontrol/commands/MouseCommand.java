/*
 * Command carrying a pointer move as integer X and Y changes, zero by default.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class MouseCommand extends Command {

	/**
	 * Horizontal change
	 */
	public int X;

	/**
	 * Vertical change
	 */
	public int Y;
	
	public MouseCommand(Context context) {
		super(context);
	}
}
