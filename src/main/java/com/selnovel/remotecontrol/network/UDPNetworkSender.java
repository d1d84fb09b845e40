package com.selnovel.remotecontrol.network;

import android.content.Context;

import com.selnovel.remotecontrol.commands.Command;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that takes care of sending via UDP protoocol
 * 
 */
public class UDPNetworkSender extends NetworkSender
{
	/**
	 * Size of packet for UDP communication
	 */
	private static int PACKET_SIZE = 64000;
	/**
	 * UDP Socket
	 */
	DatagramSocket socket = null;

	/**
	 * Singleton instance
	 */
	private static UDPNetworkSender pointer = null;

	/**
	 * Private constructor
	 */
	private UDPNetworkSender(Context context)
	{
		// The socket is bound to the configured port at construction. A bind failure leaves socket
		// null and is only printed.
		super(context);
		init();
	}

	/**
	 * Constructor with explicit network address
	 * 
	 * @param context
	 */
	public UDPNetworkSender(Context context, String ipAddress)
	{
		this(context);
		this.ipAddress = ipAddress;
	}

	/**
	 * Method to get instance of UDPNetworkSender class
	 * 
	 * @param context
	 * @return
	 */
	public static UDPNetworkSender getNetworkSender(Context context)
	{
		// Lazily created once. Later calls ignore their context, and the bound port stays the one
		// configured at first creation.
		if (pointer == null)
		{
			pointer = new UDPNetworkSender(context);
		}

		return pointer;
	}

	private void init()
	{
		try
		{
			socket = new DatagramSocket(getPort());

		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	/**
	 * Method to send command command without response
	 * 
	 * @param command
	 */
	public void sendVoidCommand(Command command)
	{
		try
		{
			super.sendVoidCommand(command);
			byte[] info = command.getJSONByteArray();

			DatagramPacket dp = new DatagramPacket(info, info.length, InetAddress.getByName(getNetworkAddress()),
					getPort());

			// Rebinds if the first bind failed or the socket was closed.
			if (socket == null || socket.isClosed())
			{
				init();
			}
			socket.setReuseAddress(true);
			socket.send(dp);
		}

		catch (Exception err)
		{
			err.printStackTrace();
		}

	}

	/**
	 * Method to send command with response on computer
	 * 
	 * @param command
	 * @return
	 */
	public String sendRequestCommandString(Command command, int timeOut)
	{
		// There is no super call here, so the vibration happens once, inside
		// sendRequestCommandByte.
		return StringUtils.convertFromByteArray(sendRequestCommandByte(command, timeOut));
	}

	/**
	 * Method to send command with expected response from computer
	 */
	public byte[] sendRequestCommandByte(Command command, int timeOut)
	{
		super.sendRequestCommandByte(command, timeOut);

		ArrayList<byte[]> recData = new ArrayList<byte[]>();

		try
		{
			byte[] info = command.getJSONByteArray();

			DatagramPacket dp = new DatagramPacket(info, info.length, InetAddress.getByName(getNetworkAddress()),
					getPort());
			// The socket is shared by all requests and also hears this host's own broadcasts (the
			// scan's GetInfo), so only datagrams from the computer asked are taken.
			if (socket == null)
			{
				init();
			}
			socket.setReuseAddress(true);
			// What is already waiting (a late answer to an earlier request that timed out) is not
			// this request's answer: it is dropped before sending.
			int soTimeout = socket.getSoTimeout();
			socket.setSoTimeout(1);
			try
			{
				while (true)
				{
					socket.receive(new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE));
				}
			}
			catch (SocketTimeoutException err)
			{
			}
			socket.setSoTimeout(soTimeout);
			socket.send(dp);

			int recSize;

			DatagramPacket receivePacket = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);

			// SO_TIMEOUT stays set on the shared socket. Passing 0 keeps the timeout of an earlier
			// call rather than meaning "wait forever".
			if (timeOut != 0)
			{
				socket.setSoTimeout(timeOut);
			}
			while (true)
			{
				socket.receive(receivePacket);
				if (!receivePacket.getAddress().equals(dp.getAddress()))
				{
					continue;
				}

				byte[] data = Arrays.copyOf(receivePacket.getData(), receivePacket.getLength());
				recSize = receivePacket.getLength();

				recData.add(data);

				// A datagram filling all 64000 bytes is taken to mean more follow, and a shorter
				// one ends the reply.
				if (recSize < PACKET_SIZE)
				{
					break;
				}
			}
		}
		catch (SocketTimeoutException err)
		{
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}

		// A timeout ends the loop normally and returns what was received, possibly an empty array.
		return transformToArray(recData);
	}

	@Override
	public List<Computer> scan(Context context)
	{
		return udpScan(context);
	}
}
