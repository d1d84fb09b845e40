/*
 * Parameterless command; its JSON holds the class name and base fields.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class GetApplicationsCommand extends Command {
	public GetApplicationsCommand(Context context) {
		super(context);
	}
}
