/*
 * A button label and command, placed by row and order within that row, both defaulting to 1.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

public class CustomControlItem
{
	public String buttonLabel = "";
	public String Command = "";
	public int row = 1;
	public int orderInRow = 1;
}
