package com.selnovel.remotecontrol.network;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.RC;
import com.selnovel.remotecontrol.commands.Command;
import com.selnovel.remotecontrol.commands.GetInfoCommand;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class that takes care of network communication (Sending commands and receeiving result)
 * 
 */
public abstract class NetworkSender
{

	/**
	 * Size of packet for UDP communication
	 */
	protected static int PACKET_SIZE = 64000;
	/**
	 * Network address of the target computer
	 */
	protected String ipAddress = null;
	/**
	 * Property provider
	 */
	protected PropertyProvider mPropProvider = null;
	/**
	 * Vibrator
	 */
	private Vibrator mVibrator = null;
	/**
	 * Context
	 */
	private Context mContext = null;

	/**
	 * Subclasses must call this so that handleVibrate has its property provider and vibrator
	 * service.
	 */
	protected NetworkSender(Context context)
	{
		mContext = context;
		mPropProvider = PropertyProvider.getProvider(context);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Method that returns default port
	 * 
	 * @return
	 */
	protected int getPort()
	{
		// The port is read from settings on every call, so a changed setting applies to the next
		// send; 8637 is used when the setting is unset.
		return mPropProvider.getInt(R.string.PROPERTY_IP_PORT, RC.Defaults.DEFAULT_PORT);
	}

	/**
	 * Method returns the current network address
	 * 
	 * @return
	 */
	public String getNetworkAddress()
	{
		// Re-read from settings on every call and written back to ipAddress. Loopback is used when
		// no computer is configured.
		ipAddress = mPropProvider.getString(R.string.PROPERTY_COMPUTER, null);
		if (ipAddress == null)
		{
			ipAddress = "127.0.0.1";
		}
		return ipAddress;
	}

	/**
	 * Method that return deafult NetworkSender by the configured protocol
	 * 
	 * @param context
	 * @return
	 */
	public static NetworkSender getDefaultNetworkSender(Context context)
	{
		// Stays null when the stored protocol matches none of the three names or when any
		// exception is thrown, so callers must handle null.
		NetworkSender result = null;
		try
		{
			PropertyProvider pp = PropertyProvider.getProvider(context);
			String protocol = pp.getString(R.string.PROPERTY_IP_COMMUNICATION);

			//default protocol
			if (protocol == null)
			{
				// The default is stored so that later reads, including getSureNetworkSender, see
				// the same value.
				protocol = "TCP/UDP";
				pp.setProperty(R.string.PROPERTY_IP_COMMUNICATION, protocol);
			}

			if (protocol.equals("TCP"))
			{
				result = new TCPNetworkSender(context);
			}
			else if (protocol.equals("TCP/UDP"))
			{
				// Shared singleton, unlike the TCP branch, which builds a new sender on every
				// call.
				result = UDPNetworkSender.getNetworkSender(context);
			}
			else if (protocol.equals("Bluetooth"))
			{
				result = BluetoothSender.getNetworkSender(context);
			}
		}
		catch (Exception err) //all error are BAD
		{
			err.printStackTrace();
		}

		return result;
	}

	/**
	 * Method that return sure network sender. Returns BluetoothSender if Bluetooth is configured, otherwise
	 * TCPNetworkSender
	 * 
	 * @param context
	 * @return
	 */
	public static NetworkSender getSureNetworkSender(Context context)
	{
		// Unlike getDefaultNetworkSender, both "TCP/UDP" and an unset protocol give a new
		// TCPNetworkSender, never the UDP singleton.
		PropertyProvider pp = PropertyProvider.getProvider(context);
		String protocol = pp.getString(R.string.PROPERTY_IP_COMMUNICATION);
		if (protocol != null && protocol.equals("Bluetooth"))
		{
			return BluetoothSender.getNetworkSender(context);
		}
		else
		{
			return new TCPNetworkSender(context);
		}
	}

	/**
	 * Method for sending void command
	 * 
	 * @param command
	 */
	public void sendVoidCommand(Command command)
	{
		// The base versions only vibrate. Subclasses call super first for feedback and then do the
		// actual send.
		handleVibrate();
	}

	/**
	 * Method for sending command expecting String response
	 * 
	 * @param command
	 * @return
	 */
	public String sendRequestCommandString(Command command, int timeOut)
	{
		//VIBRATE
		handleVibrate();
		return null;
	}

	/**
	 * Method for sending command expecting byte[] response
	 * 
	 * @param command
	 * @return
	 */
	public byte[] sendRequestCommandByte(Command command, int timeOut)
	{
		//VIBRATE
		handleVibrate();
		return null;
	}

	private void handleVibrate()
	{
		// Vibrates only when enabled in settings, for PROPERTY_VIBRATE_LENGTH milliseconds (10
		// when unset).
		if (mPropProvider.getBoolean(R.string.PROPERTY_VIBRATE_ON_COMMAND_SEND, false))
		{
			int vibr = mPropProvider.getInt(R.string.PROPERTY_VIBRATE_LENGTH, RC.Defaults.PROPERTY_VIBRATE_LENGTH);
			mVibrator.vibrate(vibr);
		}
	}

	/**
	 * Method for sending command expecting HashMap response
	 * 
	 * @param command
	 * @return
	 */
	public HashMap<String, String> sendRequestCommandHash(Command command, int timeOut)
	{
		// Whatever the subclass string method returns, null included, is passed straight to the
		// JSON converter.
		String strData = sendRequestCommandString(command, timeOut);
		return StringUtils.convertJSONtoHashMap(strData);
	}

	/**
	 * Method for sending command expecting HashMap response, default timeout 500ms
	 * 
	 * @param command
	 * @return
	 */
	public HashMap<String, String> sendRequestCommandHash(Command command)
	{
		return sendRequestCommandHash(command, 500);
	}

	/**
	 * Method for sending command expecting List of HashMap response
	 * 
	 * @param command
	 * @param timeOut
	 * @return
	 */
	public List<HashMap<String, String>> sendRequestCommandList(Command command, int timeOut)
	{

		String strData = sendRequestCommandString(command, timeOut);
		return StringUtils.convertJSONtoListHashMap(strData);
	}

	/**
	 * Method for sending command expecting List of HashMap response, default timeout 500ms
	 * 
	 * @param command
	 * @return
	 */
	public List<HashMap<String, String>> sendRequestCommandList(Command command)
	{
		return sendRequestCommandList(command, 500);
	}

	/**
	 * Method for UDP scanning
	 * 
	 * @param context
	 * @return
	 */
	protected List<Computer> udpScan(Context context)
	{
		// Broadcasts a GetInfo request on the configured port and collects replies until no
		// datagram arrives for 2 s. The timeout applies to each receive call. Any other exception
		// ends the scan but keeps the computers already found.
		List<Computer> list = new ArrayList<Computer>();
		DatagramSocket udpSocket = null;
		try
		{
			GetInfoCommand gic = new GetInfoCommand(context);
			byte[] res = gic.getJSONByteArray();

			InetAddress addrBC = InetAddress.getByName(System.getProperty("remotecontrol.broadcast", RC.Constants.IPV4_BROADCAST)); //make request to broadcast address
			DatagramPacket dpBC = new DatagramPacket(res, res.length, addrBC, this.getPort());
			udpSocket = new DatagramSocket();
			udpSocket.send(dpBC);

			DatagramPacket dp = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);

			// Do not wait too long
			udpSocket.setSoTimeout(2000);
			while (true)
			{
				try
				{
					// Block until a datagram is received
					udpSocket.receive(dp);

					byte[] data = Arrays.copyOf(dp.getData(), dp.getLength());
					String strData = StringUtils.convertFromByteArray(data);

					HashMap<String, String> hmRes = StringUtils.convertJSONtoHashMap(strData);
					// The sender address of the datagram replaces any IPAddress the reply itself
					// carried.
					hmRes.put("IPAddress", dp.getAddress().getHostAddress());

					List<String> macs = StringUtils.convertJSONInnerArrayToList(hmRes.get("MACAddress"));

					Computer c = new Computer();
					c.Name = hmRes.get("ComputerName");
					c.NetworkAddress = hmRes.get("IPAddress");
					c.MACs = StringUtils.convertToString(macs, ";");

					list.add(c);
				}
				catch (InterruptedIOException e)
				{
					break;
				}
			}
		}
		catch (Exception err)
		{
			Log.e("NetworkSender", String.valueOf(err.getMessage()));
		}

		finally
		{
			// The socket is closed on every path, including timeout and error.
			if (udpSocket != null && !udpSocket.isClosed())
			{
				udpSocket.close();
			}
		}

		return list;
	}

	/**
	 * Method to send WakeOnLan packet
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void sendWakeOnLanPacket(String data) throws IOException
	{
		int port = 7; // 0 - 1023 Well Known Ports; 1024 - 49151 Registered Ports

		// remove all parts of MAC address
		String mac = data.replace(" ", "").replace(":", "").replace("-", "");

		List<Byte> array = new ArrayList<Byte>();

		//the magic packet consist from 6 bytes (hex. value FF followed by 
		//96 (16x6) bytes where any 6 bytes are of MAC address bytes 
		for (int i = 0; i < 6; i++)
		{
			array.add((byte) 0xff);
		}
		List<Byte> macArray = new ArrayList<Byte>();
		for (int i = 0; i < 12; i = i + 2)
		{
			String part = "0x" + mac.charAt(i) + mac.charAt(i + 1);
			int octet = Integer.decode(part);
			// The cast keeps the low 8 bits, e.g. "0xFF" decodes to 255 and is stored as byte -1.
			macArray.add((byte) octet);
		}
		for (int i = 0; i < 16; i++)
		{
			array.addAll(macArray);
		}

		// 6 bytes of 0xFF plus 16 copies of the 6 MAC bytes make 102 bytes.
		byte[] magicPack = new byte[array.size()];
		for (int i = 0; i < magicPack.length; i++)
		{
			magicPack[i] = array.get(i);
		}

		InetAddress addr = InetAddress.getByName(System.getProperty("remotecontrol.broadcast", RC.Constants.IPV4_BROADCAST));
		DatagramPacket dp = new DatagramPacket(magicPack, magicPack.length, addr, port);

		// UDP gives no delivery guarantee, so the same packet is sent three times.
		DatagramSocket socket = new DatagramSocket();
		socket.send(dp);
		socket.send(dp);
		socket.send(dp);
		socket.close();
	}

	/**
	 * Method to send WakeOnLan pakets to list of MACs
	 * 
	 * @param macs
	 * @throws IOException
	 */
	public void sendWakeOnLanPacket(List<String> macs) throws IOException
	{
		// The first MAC that throws stops the loop, and the MACs after it are not sent.
		for (String mac : macs)
		{
			sendWakeOnLanPacket(mac);
		}
	}

	/**
	 * Helper method to transform List<byte[]> to byte[]
	 *
	 * @param data
	 * @return
	 */
	protected byte[] transformToArray(List<byte[]> data)
	{
		// Concatenates the chunks in list order. An empty list gives an empty array, and chunks of
		// 3 and 5 bytes give 8.
		int len = 0;
		for (byte[] d : data)
		{
			len += d.length;
		}
		byte[] result = new byte[len];
		int offset = 0;
		for (byte[] d : data)
		{
			System.arraycopy(d, 0, result, offset, d.length);
			offset += d.length;
		}
		return result;
	}

	/**
	 * Method that sends scan command and returns list of computers
	 * 
	 * @param context
	 * @return
	 */
	public abstract List<Computer> scan(Context context);

	/**
	 * Method that returns context
	 * 
	 * @return
	 */
	public Context getContext()
	{
		return mContext;
	}

}
