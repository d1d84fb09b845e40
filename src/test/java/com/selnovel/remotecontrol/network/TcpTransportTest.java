/*
 * Exercises TCPNetworkSender against three servers: a started PcStandIn, port 9 on the local host,
 * and a ServerSocket that accepts but never answers. The first test checks that a void command
 * arrives and vibrates for the configured length, and that a request returns exactly the server's
 * JSON. The other two check that a request with a 1000 ms timeout returns empty within 3 s.
 */
package com.selnovel.remotecontrol.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.commands.GetVolumeCommand;
import com.selnovel.remotecontrol.commands.VolumeCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

/** Job 28, "TCP": a void command (vibrating when set) and a request round trip through TCPNetworkSender */
@RunWith(RobolectricTestRunner.class)
public class TcpTransportTest {

	@Test
	public void voidCommandAndRequestRoundTrip() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			// Both vibration settings are in place before the sender is made. 25 ms is what the
			// shadow Vibrator must then report.
			TestSupport.settings().setProperty(R.string.PROPERTY_VIBRATE_ON_COMMAND_SEND, true);
			TestSupport.settings().setProperty(TestSupport.context().getString(R.string.PROPERTY_VIBRATE_LENGTH), 25);
			// The settings TestSupport leaves after startPc must select the TCP sender, as the
			// instanceof check requires.
			NetworkSender sender = NetworkSender.getDefaultNetworkSender(TestSupport.context());
			assertTrue(sender instanceof TCPNetworkSender);
			VolumeCommand vc = new VolumeCommand(TestSupport.context());
			vc.setVolume(30);
			sender.sendVoidCommand(vc);
			// A void command is sent without waiting for a reply, so await watches the server's
			// record for up to 5 s.
			assertTrue(pc.await("VolumeCommand", 5000) != null);
			Vibrator vibrator = (Vibrator) TestSupport.context().getSystemService(Context.VIBRATOR_SERVICE);
			assertEquals(25, shadowOf(vibrator).getMilliseconds());
			// 2000 ms is the request's timeout; the answer is the text the server wrote.
			String answer = sender.sendRequestCommandString(new GetVolumeCommand(TestSupport.context()), 2000);
			assertEquals(30, new JSONObject(answer).getInt("volume"));
			assertEquals("{\"volume\":30}", answer); // nothing after the answer
		} finally {
			pc.stop();
		}
	}

	@Test
	public void requestToASilentComputerReturnsEmpty() {
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP");
		TestSupport.settings().setProperty(R.string.PROPERTY_COMPUTER, "127.0.0.1");
		TestSupport.settings().setProperty(TestSupport.context().getString(R.string.PROPERTY_IP_PORT), 9);
		// The wall clock around the request bounds how long a failed connect may take: 3 s leaves
		// room above the 1000 ms timeout.
		long start = System.currentTimeMillis();
		String answer = new TCPNetworkSender(TestSupport.context())
				.sendRequestCommandString(new GetVolumeCommand(TestSupport.context()), 1000);
		// Either null or blank counts as empty here, so the failure path is not pinned to one of
		// them.
		assertTrue(answer == null || answer.trim().isEmpty());
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	public void requestToAComputerThatKeepsTheConnectionOpenEndsAtItsTimeout() throws Exception {
		// Port 0 picks a free port. The kernel completes the connection into the backlog of 1 even
		// though accept is never called, so the request connects and then hears nothing.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); // connects, never answers
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP");
		TestSupport.settings().setProperty(R.string.PROPERTY_COMPUTER, "127.0.0.1");
		TestSupport.settings().setProperty(TestSupport.context().getString(R.string.PROPERTY_IP_PORT), silent.getLocalPort());
		// The daemon timer closes the server after 6 s, well past the 3 s bound, so the request
		// cannot pass merely because the server went away.
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					silent.close(); // resets the connection: a request still waiting then returns
				} catch (IOException e) {
				}
			}
		}, 6000);
		long start = System.currentTimeMillis();
		String answer = new TCPNetworkSender(TestSupport.context())
				.sendRequestCommandString(new GetVolumeCommand(TestSupport.context()), 1000);
		// Exactly empty: the sender gives up at its 1000 ms timeout with nothing read.
		assertEquals("", answer);
		assertTrue(System.currentTimeMillis() - start < 3000);
	}
}
