/*
 * Describes a computer by name, network address, MAC string, network type and bond state; toString
 * puts the name and address on separate lines.
 */
package com.selnovel.remotecontrol.utils.dataobjects;

public class Computer
{
	/**
	 * Possible values for NetworkType, which has no initializer and so starts at 0, the TCP value.
	 */
	public static final int NETWORK_TYPE_TCP = 0;
	public static final int NETWORK_TYPE_TCP_UDP = 1;
	public static final int NETWORK_TYPE_BLUETOOTH = 2;

	public String Name = "";
	public String NetworkAddress = "";
	public String MACs = null;
	public int NetworkType;
	public int BluetoothBondState = 0;

	@Override
	public String toString()
	{
		return Name + "\n" + NetworkAddress;
	}

}
