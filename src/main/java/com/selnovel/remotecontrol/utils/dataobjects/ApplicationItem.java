/*
 * Holds an application name and default flag; toString returns only the name.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

public class ApplicationItem
{
	public String name;
	public boolean isDefault;

	@Override
	public String toString()
	{
		return name;
	}
}
