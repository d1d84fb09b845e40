package com.selnovel.remotecontrol.network;

import android.content.Context;

import com.selnovel.remotecontrol.commands.Command;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that takes care of sending via TCP protoocol
 * 
 */
public class TCPNetworkSender extends NetworkSender
{

	/**
	 * This is the connect timeout only. Reading waits at most the request's timeOut for each read
	 * (0 waits until the server closes the stream).
	 */
	private static final int TIME_OUT = 1000;
	private static final int PACKET_SICE = 32768;

	public TCPNetworkSender(Context context)
	{
		super(context);
	}

	/**
	 * Method to send command command with expected response string
	 * 
	 * @param command
	 */
	public String sendRequestCommandString(Command command, int timeOut)
	{
		// super only vibrates. The bytes come from sendRequestCommandByte below.
		super.sendRequestCommandString(command, timeOut);
		return StringUtils.convertFromByteArray(sendRequestCommandByte(command, timeOut));
	}

	/**
	 * Method to send command and expect response
	 */
	public byte[] sendRequestCommandByte(Command command, int timeOut)
	{

		super.sendRequestCommandByte(command, timeOut);

		ArrayList<byte[]> result = new ArrayList<byte[]>();

		try
		{
			byte[] info = command.getJSONByteArray();
			String ip = getNetworkAddress();
			int port = getPort();

			Socket s = new Socket();

			InetSocketAddress isa = new InetSocketAddress(ip, port);

			s.connect(isa, TIME_OUT);
			s.setSoTimeout(timeOut);

			OutputStream os = s.getOutputStream();
			os.write(info);
			InputStream is = s.getInputStream();

			while (true)
			{
				int b, j = 0;
				//create next packet
				byte[] recData = new byte[PACKET_SICE];

				// Bytes are gathered in 32768-byte chunks; the last one is added at the length read,
				// e.g. a 40000-byte reply gives chunks of 32768 and 7232 bytes.
				while ((b = is.read()) != -1)
				{
					recData[j++] = (byte) b;
					if (j == PACKET_SICE)
					{
						// packet is full, continue with a new one
						result.add(recData);
						recData = new byte[PACKET_SICE];
						j = 0;
					}
				}
				//read last data from stream
				is.read(recData);
				//add anyway
				result.add(Arrays.copyOf(recData, j));

				if (is.available() <= 0)
				{
					is.close();
					s.close();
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

		// On timeout or error, whatever chunks were collected are returned, possibly as an empty
		// array.
		return transformToArray(result);
	}

	/**
	 * Method to send command command without response
	 * 
	 * @param command
	 */
	public void sendVoidCommand(Command command)
	{
		// The command is sent without waiting for a reply. A connect timeout is ignored silently.
		try
		{
			super.sendVoidCommand(command);
			byte[] info = command.getJSONByteArray();

			Socket s = new Socket();
			InetSocketAddress isa = new InetSocketAddress(getNetworkAddress(), getPort());

			s.connect(isa, TIME_OUT);

			OutputStream os = s.getOutputStream();

			os.write(info);
			os.close();
			s.close();

		}
		catch (SocketTimeoutException err)
		{
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	/**
	 * Method to scan network
	 */
	public List<Computer> scan(Context context)
	{
		return udpScan(context);
	}
}
