/*
 * Photo viewer command; a null application makes the constructor throw.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class PhotoViewerCommand extends ApplicationCommand {

	public PhotoViewerCommand(Context context, String application) {
		super(context, application);
	}
}
