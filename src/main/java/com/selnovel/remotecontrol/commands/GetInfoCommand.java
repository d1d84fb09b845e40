/*
 * Parameterless command; its JSON holds the class name and base fields.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class GetInfoCommand extends Command {

	public GetInfoCommand(Context context) {
		super(context);
	}
}
