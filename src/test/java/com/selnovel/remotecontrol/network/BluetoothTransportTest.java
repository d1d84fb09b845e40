/*
 * Runs BluetoothSender over Robolectric's shadow RFCOMM socket, with Link acting as the PC side.
 * Link drains what the app writes in 2048-byte requests and feeds PcStandIn's answers back into
 * the socket's input. Each test first rebuilds the singleton sender with forgetSender, enables
 * Bluetooth and selects MAC, and it ends by dropping the link. RecordingDevice shadows
 * BluetoothDevice to capture the UUID asked for and to make socket creation fail on demand. The
 * tests cover connecting, a socket that cannot be made, a dropped link and the idle disconnect.
 */
package com.selnovel.remotecontrol.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.RC;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.activities.VolumeControlActivity;
import com.selnovel.remotecontrol.commands.GetVolumeCommand;
import com.selnovel.remotecontrol.commands.VolumeCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

/** Job 28, "Bluetooth": BluetoothSender over Robolectric's RFCOMM socket, served by the PC stand-in */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothTransportTest.RecordingDevice.class)
public class BluetoothTransportTest {

	/**
	 * The same value goes into the settings and into Link, so the app and the link meet on one
	 * device address.
	 */
	static final String MAC = "00:11:22:33:44:55";

	/** Records the service UUID the app asks for */
	@Implements(BluetoothDevice.class)
	public static class RecordingDevice extends ShadowBluetoothDevice {
		/**
		 * These fields are static because the shadow is one object per device while tests set and
		 * read them from outside. They are never reset between tests, so a test that sets fail
		 * turns it back off itself.
		 */
		static UUID uuid;
		static boolean fail;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID u) throws IOException {
			uuid = u;
			if (fail) {
				throw new IOException("no RFCOMM socket");
			}
			return super.createRfcommSocketToServiceRecord(u);
		}
	}

	/** The PC end of the radio link: answers each 2048-byte request with PcStandIn.answer */
	public static class Link extends Thread {
		/**
		 * Public so tests can block or unblock the app's connect and check whether the socket is
		 * connected.
		 */
		public final BluetoothSocket socket;
		private final PcStandIn pc;
		/**
		 * The pipe that receives whatever the app writes into the socket.
		 */
		private final PipedInputStream sink;

		/** Makes the socket that the app's next connect to mac gets, and serves it */
		public Link(PcStandIn pc, String mac) throws IOException {
			this.pc = pc;
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
					.createRfcommSocketToServiceRecord(UUID.fromString(RC.Constants.BLUETOOTH_GUID));
			sink = shadowOf(socket).getOutputStreamSink();
			// Daemon, so a link left serving never keeps the JVM alive. Starting in the
			// constructor means it serves as soon as it exists.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			// Requests come as fixed 2048-byte blocks, and n counts the bytes of the current block
			// across reads that may split it: reads of 1500 and then 548 bytes complete one
			// request.
			byte[] request = new byte[2048];
			try {
				for (int n = 0; !isInterrupted();) {
					// Polls every 5 ms instead of blocking in read, so the loop checks
					// isInterrupted between reads. An interrupt during sleep throws and also ends
					// the loop.
					if (sink.available() == 0) {
						Thread.sleep(5);
						continue;
					}
					// Reads no more than is buffered and no more than the block still lacks, so
					// bytes of the next request stay in the pipe.
					n += sink.read(request, n, Math.min(sink.available(), request.length - n));
					synchronized (sink) {
						sink.notifyAll(); // wakes the app's write waiting for room in the pipe
					}
					// A full block is one request. The counter restarts before answering, and an
					// empty answer, as for a void command, writes nothing back.
					if (n == request.length) {
						n = 0;
						byte[] answer = pc.answer(request);
						if (answer.length > 0) {
							// The feeder puts the bytes where the app's read from the socket's
							// input stream finds them.
							shadowOf(socket).getInputStreamFeeder().write(answer);
						}
					}
				}
			} catch (Exception e) {
				// the link is gone
			}
		}

		/** The PC goes away: the app's next write fails; a new link will be a new socket */
		public void drop() throws Exception {
			// Closing the sink first makes the app's writes fail and makes available() throw in
			// the loop. The interrupt also wakes a sleeping loop, and join waits up to 2 s for it
			// to end.
			sink.close();
			interrupt();
			join(2000);
			ShadowBluetoothDevice.reset();
		}
	}

	/** A new BluetoothSender for this test's application (the old one, from an earlier test, is closed) */
	public static void forgetSender() throws Exception {
		// dispose closes the old sender's connection. Clearing the private static field self
		// through reflection then makes getNetworkSender build a new sender with this test's
		// context.
		BluetoothSender.dispose();
		Field self = BluetoothSender.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
	}

	private final PcStandIn pc;
	private Link link;

	public BluetoothTransportTest() throws Exception {
		// A new server for each test instance, never started: Link calls its answer method
		// directly, so it opens no sockets and received() holds only this test's commands.
		pc = new PcStandIn();
	}

	@Before
	public void bluetoothWithComputerSelected() throws Exception {
		// Runs before the settings change, so no sender from an earlier test keeps its old
		// connection or settings.
		forgetSender();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TestSupport.settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "Bluetooth");
		TestSupport.settings().setProperty(R.string.PROPERTY_COMPUTER, MAC);
		// Made before any activity or sender exists, so the app's first connect finds this link's
		// socket.
		link = new Link(pc, MAC);
	}

	@After
	public void dropLink() throws Exception {
		link.drop();
	}

	private BluetoothSender sender() {
		// Returns the singleton. As the tests below show, the first call in a test creates it and
		// starts connecting.
		return BluetoothSender.getNetworkSender(TestSupport.context());
	}

	private void awaitState(int state) {
		TestSupport.idleUntil(() -> sender().getState() == state);
	}

	private int count(String prefix) {
		// Matches by prefix, so "VolumeCommand" does not count the entries of GetVolumeCommand,
		// which start with "Get".
		return (int) pc.received().stream().filter(s -> s.startsWith(prefix)).count();
	}

	@Test
	public void appConnectsThenCarriesVoidCommandsAndRequestsButNothingWhileConnecting() {
		// Holds the app's connect, so the sender stays in STATE_CONNECTING while commands are
		// tried.
		shadowOf(link.socket).blockConnect();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(BluetoothSender.STATE_CONNECTING, sender().getState());
		VolumeCommand vc = new VolumeCommand(TestSupport.context());
		vc.setVolume(30);
		NetworkSender ns = NetworkSender.getDefaultNetworkSender(TestSupport.context());
		// Sent while still connecting. The later count of one VolumeCommand shows this one never
		// reaches the PC, and the request below returns empty instead of waiting for the
		// connection.
		ns.sendVoidCommand(vc);
		assertEquals(0, ns.sendRequestCommandString(new GetVolumeCommand(TestSupport.context()), 500).length());

		shadowOf(link.socket).unblockConnect();
		awaitState(BluetoothSender.STATE_CONNECTED);
		// Compared in upper case because UUID.toString gives lower-case hex.
		assertEquals(RC.Constants.BLUETOOTH_GUID, RecordingDevice.uuid.toString().toUpperCase());
		vc.setVolume(70);
		ns.sendVoidCommand(vc);
		// The hash holds the answer's fields as strings, so the number 70 comes back as "70".
		assertEquals("70", ns.sendRequestCommandHash(new GetVolumeCommand(TestSupport.context())).get("volume"));
		assertEquals(1, count("VolumeCommand"));
		assertEquals(1, count("GetVolumeCommand"));
		// The first recorded entry is the VolumeCommand sent after connecting, carrying 70.
		assertTrue(pc.received().get(0).contains("\"volume\":70"));
	}

	@Test
	public void aSocketThatCannotBeMadeLeavesItDisconnectedAndTheNextRequestReconnects() {
		// Set before the first call to sender(), so its connecting thread's socket request throws.
		// It is cleared at once so that later attempts succeed.
		RecordingDevice.fail = true;
		sender(); // its connecting thread asked for the socket, and got none
		RecordingDevice.fail = false;
		awaitState(BluetoothSender.STATE_DISCONNECTED);
		// While disconnected, a request returns empty, and, as the next wait shows, it starts a
		// new connection.
		assertEquals(0, sender().sendRequestCommandString(new GetVolumeCommand(TestSupport.context()), 500).length());
		awaitState(BluetoothSender.STATE_CONNECTED);
		// The server's volume is unchanged, since no VolumeCommand was sent in this test.
		assertEquals("50", sender().sendRequestCommandHash(new GetVolumeCommand(TestSupport.context())).get("volume"));
	}

	@Test
	public void aDroppedLinkIsNoticedAndReconnects() throws Exception {
		sender();
		awaitState(BluetoothSender.STATE_CONNECTED);
		// Dropping the link closes the pipe the connected sender writes into; the fresh Link gives
		// the reconnect a new socket.
		link.drop();
		link = new Link(pc, MAC);
		Robolectric.buildActivity(VolumeControlActivity.class).setup(); // asks on a worker thread, with no Looper
		// The failed request shows the txtNoBluetoothConnection toast, which is the sign that the
		// sender noticed the broken link.
		TestSupport.idleUntil(() -> TestSupport.context().getString(R.string.txtNoBluetoothConnection)
				.equals(ShadowToast.getTextOfLatestToast()));
		awaitState(BluetoothSender.STATE_CONNECTED);
		assertEquals("50", sender().sendRequestCommandHash(new GetVolumeCommand(TestSupport.context())).get("volume"));
	}

	@Test
	public void theLinkClosesTenSecondsAfterTheAppLeavesTheForeground() {
		// setup takes the activity to resumed, which starts the connection.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		awaitState(BluetoothSender.STATE_CONNECTED);
		// Pausing leaves the foreground and starts the sender's closing delay.
		main.pause();
		// After 9.9 s of looper time the link is still up, and the next 100 ms closes it, which
		// pins the delay between 9.9 and 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertTrue(link.socket.isConnected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(link.socket.isConnected());
		assertEquals(BluetoothSender.STATE_DISCONNECTED, sender().getState());
	}
}
