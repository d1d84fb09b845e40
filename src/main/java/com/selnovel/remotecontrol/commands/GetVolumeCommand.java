/*
 * Parameterless command; its JSON holds the class name and base fields.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class GetVolumeCommand extends Command {

	public GetVolumeCommand(Context context) {
		super(context);
	}

}
