/*
 * RepeatableButton that holds a command string. The string is filled from the layout XML when the
 * view is inflated, or later by setCommand. The one-argument constructor leaves it null. The
 * static readCommand is shared with CommandImageButton, so both read the attribute the same way.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Repeatable button that keeps a command. From XML it reads the attribute command in the
 * com.selnovel.remotecontrol namespace; a @string reference gives that string.
 */
public class CommandButton extends RepeatableButton implements ICommandButton {

	private String mCommand = null;

	public CommandButton(Context context) {
		super(context);
	}

	public CommandButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CommandButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		mCommand = readCommand(getContext(), attrs);
	}

	/** The command attribute of a command button's XML; a @string reference gives that string */
	static String readCommand(Context context, AttributeSet attrs) {
		try {
			// A resource value of 0 means the attribute is not a reference, so the raw string is
			// used. For example command="@string/x" gives the text of that string, and
			// command="VolUp" gives "VolUp". A missing attribute gives null.
			int res = attrs.getAttributeResourceValue("com.selnovel.remotecontrol", "command", 0);
			return res != 0 ? context.getString(res)
					: attrs.getAttributeValue("com.selnovel.remotecontrol", "command");
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public void setCommand(String command) {
		mCommand = command;
	}

	@Override
	public String getCommand() {
		return mCommand;
	}
}
