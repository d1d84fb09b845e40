package com.selnovel.remotecontrol.commands;

import android.content.Context;

/**
 * Root and Filter stay null unless set, so they are omitted from the JSON.
 */
public class FileManagerCommand extends Command {
	/**
	 * Specifies by Root which folder display first
	 */
	public String Root = null;

	/**
	 * Filter specifies which files display
	 */
	public String Filter = null;

	public FileManagerCommand(Context context) {
		super(context);
	}

}
