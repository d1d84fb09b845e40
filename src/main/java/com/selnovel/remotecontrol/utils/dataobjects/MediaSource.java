/*
 * Holds a media source's class type, name and URI; toString returns only the name.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

public class MediaSource
{
	public String ClassType = "";

	public String Name = "";

	public String URI = "";

	public String toString()
	{
		return Name;
	}
}
