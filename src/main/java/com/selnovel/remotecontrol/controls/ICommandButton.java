/*
 * Views that hold a command string, accept a click listener and visibility, and report whether
 * they are clickable.
 */
package com.selnovel.remotecontrol.controls;

import android.view.View;

public interface ICommandButton {
	void setCommand(String command);

	String getCommand();

	void setOnClickListener(View.OnClickListener onClickListener);

	void setVisibility(int visibility);

	boolean isClickable();
}
