/*
 * Command with no fields of its own; serialises only the base fields.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class AreYouAliveCommand extends Command {

	public AreYouAliveCommand(Context context) {
		super(context);
	}

}
