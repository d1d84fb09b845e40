package com.selnovel.remotecontrol.commands;

import android.content.Context;

import com.selnovel.remotecontrol.R;

/**
 * Command addressed to a named application. The public constructor guarantees that Application is
 * non-null.
 */
public class ApplicationCommand extends Command {
	
	/**
	 * Application name
	 */
	public String Application = null;
	
	/**
	 * Application-dependent parameter
	 */
	public String MethodParameter = null;
	
	/**
	 * Do not use this constructor
	 * @param context
	 */
	protected ApplicationCommand(Context context) {
		super(context);
	}
	
	/**
	 * Creates new application command with application specified
	 * @param application Application name
	 */
	public ApplicationCommand(Context context, String application) {
		super(context);
		// A null application is rejected with the localized txtAppIsNotSelected message.
		if(application == null)
			throw new IllegalArgumentException(context.getString(R.string.txtAppIsNotSelected));
		this.Application = application;
	}
}
