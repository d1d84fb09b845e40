/*
 * Tests UDPNetworkSender and the ComputerList Wi-Fi scan against a PcStandIn process that
 * pc-host.sh runs in a separate network namespace. The host is started once before the class and
 * stopped after it. Before each test the UDP singleton is dropped, the settings point at that host
 * on port 18637, and the broadcast address is given as a system property. The tests check a void
 * command, the scan's result and a request right after it, an answer split over several datagrams,
 * and that a late answer does not leak into the next request.
 */
package com.selnovel.remotecontrol.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.activities.ComputerList;
import com.selnovel.remotecontrol.commands.DesktopViewCommand;
import com.selnovel.remotecontrol.commands.GetVolumeCommand;
import com.selnovel.remotecontrol.commands.VolumeCommand;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;

import javax.imageio.ImageIO;

/**
 * Job 28, "TCP/UDP": UDPNetworkSender and the Wi-Fi scan against the stand-in run by stubs/pc-host.sh at 10.86.37.2,
 * on port 18637: another sandbox's singleton in this JVM may hold 8637
 */
@RunWith(RobolectricTestRunner.class)
public class UdpTransportTest {

	/**
	 * Runs a command with stderr merged, passing the script the class folder and port through its
	 * environment. All output is read before waitFor, so the process cannot stall on a full pipe.
	 * A nonzero exit fails the test with that output as the message; otherwise the trimmed output
	 * is returned.
	 */
	static String run(String... cmd) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("CLASSES", "target/test-classes");
		pb.environment().put("PORT", "18637");
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@BeforeClass
	public static void startPcHost() throws Exception {
		// Stops first, so a host left running by an earlier run does not keep holding the port.
		run("sh", "stubs/pc-host.sh", "stop");
		run("sh", "stubs/pc-host.sh", "start");
	}

	@AfterClass
	public static void stopPcHost() throws Exception {
		run("sh", "stubs/pc-host.sh", "stop");
	}

	/** The singleton outlives the application (and the settings) it was made with: drop it, freeing its port */
	public static void dropUdpSender() throws Exception {
		// pointer is the sender's private static singleton. Its socket is closed to free the local
		// port before the field is cleared, so the next getDefaultNetworkSender builds a sender
		// from the current settings.
		Field f = UDPNetworkSender.class.getDeclaredField("pointer");
		f.setAccessible(true);
		UDPNetworkSender old = (UDPNetworkSender) f.get(null);
		// On the first test there may be no sender, or a sender without a socket.
		if (old != null && old.socket != null) {
			old.socket.close();
		}
		f.set(null, null);
	}

	@Before
	public void pointAtPcHost() throws Exception {
		dropUdpSender();
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP/UDP");
		TestSupport.settings().setProperty(R.string.PROPERTY_COMPUTER, "10.86.37.2");
		TestSupport.settings().setProperty(TestSupport.context().getString(R.string.PROPERTY_IP_PORT), 18637);
		// Set before any sender or scan reads it, so the scan's broadcast goes to the namespace's
		// subnet.
		System.setProperty("remotecontrol.broadcast", "10.86.37.255");
	}

	@Test
	public void roundTripWithTheWifiScanBetween() throws Exception {
		Context ctx = TestSupport.context();
		NetworkSender sender = NetworkSender.getDefaultNetworkSender(ctx);
		// "TCP/UDP" in the settings selects the UDP sender.
		assertTrue(sender instanceof UDPNetworkSender);
		VolumeCommand vc = new VolumeCommand(ctx);
		vc.setVolume(30);
		sender.sendVoidCommand(vc);

		TestSupport.wifi(true);
		ComputerList list = Robolectric.buildActivity(ComputerList.class).setup().get();
		// The expected name is this machine's host name, because the host process runs on the same
		// machine, only in its own network namespace.
		shadowOf(list).clickMenuItem(R.id.muScan);
		ListView lv = list.findViewById(R.id.lvData);
		// Answers to the scan arrive asynchronously, and the list fills once one of them is
		// parsed.
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() > 0);
		Computer pc = (Computer) lv.getAdapter().getItem(0);
		assertEquals(InetAddress.getLocalHost().getHostName(), pc.Name);
		assertEquals("10.86.37.2", pc.NetworkAddress);
		// The MAC is read from the namespace's rcpc1 interface with ip netns exec and compared in
		// upper case.
		assertEquals(run("ip", "netns", "exec", "rcpc", "cat", "/sys/class/net/rcpc1/address").toUpperCase(), pc.MACs);

		// the scan's own broadcast GetInfo also reached the sender's port: the request still gets its answer
		String answer = sender.sendRequestCommandString(new GetVolumeCommand(ctx), 2000);
		assertEquals(30, new JSONObject(answer).getInt("volume"));
		assertEquals("{\"volume\":30}", answer); // nothing after the answer
	}

	@Test
	public void answerInSeveralDatagramsArrivesWhole() throws Exception {
		DesktopViewCommand dvc = new DesktopViewCommand(TestSupport.context());
		// At 2000 by 1500 and quality 100 the JPEG exceeds 64000 bytes, which this test treats as
		// one datagram's limit, so the answer must be joined from several datagrams.
		dvc.Width = 2000;
		dvc.Height = 1500;
		dvc.Compress = 100;
		// The 10 s timeout leaves time to render, compress and send the image.
		byte[] jpeg = NetworkSender.getDefaultNetworkSender(TestSupport.context()).sendRequestCommandByte(dvc, 10000);
		assertTrue(jpeg.length > 64000);
		// Decoding to the requested width shows the joined bytes form one whole JPEG.
		assertEquals(2000, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
	}

	@Test
	public void anAnswerThatCameTooLateIsNotTakenForTheNextRequests() throws Exception {
		Context ctx = TestSupport.context();
		NetworkSender sender = NetworkSender.getDefaultNetworkSender(ctx);
		DesktopViewCommand dvc = new DesktopViewCommand(ctx);
		dvc.Width = 2000;
		dvc.Height = 1500;
		assertEquals(0, sender.sendRequestCommandByte(dvc, 1).length); // the PC takes longer than that
		Thread.sleep(3000); // its answer arrives meanwhile
		// This request must get its own JSON answer and not leftover image datagrams still queued
		// at the sender's socket.
		String answer = sender.sendRequestCommandString(new GetVolumeCommand(ctx), 2000);
		assertTrue(new JSONObject(answer).has("volume"));
	}
}
