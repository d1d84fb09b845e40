/*
 * RepeatableImageButton counterpart of CommandButton. It holds a command string taken from the XML
 * attribute or from setCommand.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Repeatable image button that keeps a command. From XML it reads the attribute command in the
 * com.selnovel.remotecontrol namespace; a @string reference gives that string.
 */
public class CommandImageButton extends RepeatableImageButton implements ICommandButton {

	private String mCommand = null;

	/**
	 * Built without attributes, so the command stays null until setCommand is called.
	 */
	public CommandImageButton(Context context) {
		super(context);
	}

	public CommandImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CommandImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Uses the same reader as CommandButton, so a layout can switch between the two button
		// types without changing the command attribute.
		mCommand = CommandButton.readCommand(getContext(), attrs);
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
