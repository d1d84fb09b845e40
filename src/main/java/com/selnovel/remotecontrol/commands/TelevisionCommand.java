/*
 * Television command; a null application makes the constructor throw.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class TelevisionCommand extends ApplicationCommand {
	public TelevisionCommand(Context context, String application) {
		super(context, application);
	}
}
