/*
 * Media center command; a null application makes the constructor throw.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class MediaCenterCommand extends ApplicationCommand {

	public MediaCenterCommand(Context context, String application) {
		super(context, application);
	}
}
