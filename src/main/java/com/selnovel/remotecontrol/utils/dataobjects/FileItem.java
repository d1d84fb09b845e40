package com.selnovel.remotecontrol.utils.dataobjects;

/**
 * Pairs a name with a type code; toString returns the name, and isCDRom tests for code "2".
 */
public class FileItem
{
	public String N; // Name
	public String T; // Type

	@Override
	public String toString()
	{
		return N;
	}

	public boolean isCDRom()
	{
		return T.equals("2");
	}
}
