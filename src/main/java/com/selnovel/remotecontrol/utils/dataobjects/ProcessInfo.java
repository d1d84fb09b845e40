/*
 * Holds a process ID, name and description; toString returns only the name.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

public class ProcessInfo
{
	public int ID = 0;
	public String Name = "";
	public String Description = "";

	public String toString()
	{
		return Name;
	}
}
