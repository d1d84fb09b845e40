/*
 * Audio player command; a null application makes the constructor throw.
 */
package com.selnovel.remotecontrol.commands;

import android.content.Context;

public class AudioPlayerCommand extends ApplicationCommand {

	public AudioPlayerCommand(Context context, String application) {
		super(context, application);
	}
}
