/*
 * Video player command; a null application makes the constructor throw.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class VideoPlayerCommand extends ApplicationCommand {

	public VideoPlayerCommand(Context context, String application) {
		super(context, application);
	}
}
