/*
 * Buttons that report clickability and whether repeating is on.
 */
package com.selnovel.remotecontrol.controls;

public interface IRepeatableButton {
	boolean isClickable();

	void setRepeatable(boolean b);

	boolean isRepeatable();

}
