/*
 * Robolectric tests of SystemTools reached from MainActivity. They cover Wake-on-LAN to stored and
 * typed MACs, its refusal under Bluetooth, the monitor on/off command, and the buttons that start
 * other tool screens. Setup starts a PcStandIn with a UDP listener on port 7 and points the
 * remotecontrol.broadcast system property at its address so wake packets reach it. The TCP port
 * setting is set to the server's own port. The stored computer carries two MACs in different
 * notations separated by a semicolon, and the tests expect both to be sent as normalised
 * addresses.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.click;
import static com.selnovel.remotecontrol.TestSupport.context;
import static com.selnovel.remotecontrol.TestSupport.settings;
import static com.selnovel.remotecontrol.TestSupport.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 17: system tools; Wake-on-LAN reaches the stand-in's UDP 7 on 127.0.0.5 */
@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {

	private PcStandIn pc;
	private SystemTools tools;

	@Before
	public void openFromMain() throws Exception {
		pc = new PcStandIn();
		// The server's actual port is read back through pc.port() for the port setting below.
		pc.start("127.0.0.5", 0);
		pc.startWakeOnLan(7);
		System.setProperty("remotecontrol.broadcast", "127.0.0.5");
		settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP");
		settings().setProperty(context().getString(R.string.PROPERTY_IP_PORT), pc.port());
		settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		// One MAC is written with colons, the other with hyphens and lower-case hex. The expected
		// wake list shows both with colons in upper case.
		TestSupport.addComputer("PC", "127.0.0.5", "00:11:22:33:44:55;66-77-88-99-aa-bb");
		tools = TestSupport.open(MainActivity.class, "System tools");
	}

	@After
	public void stopPc() {
		pc.stop();
	}

	/** The distinct MACs woken so far, after the last expected one came */
	private List<String> woken(String last) throws Exception {
		// Waits up to 5 s for the last MAC's packet, so packets sent before it are already logged.
		// The return value is ignored, and a missing packet shows up in the list comparison
		// instead.
		pc.await("WakeOnLan " + last, 5000);
		List<String> macs = new ArrayList<>();
		for (String s : pc.received()) {
			// "WakeOnLan " is 10 characters long, so substring(10) is the MAC. Repeated packets
			// for one MAC count once, and first-seen order is kept.
			if (s.startsWith("WakeOnLan ") && !macs.contains(s.substring(10))) {
				macs.add(s.substring(10));
			}
		}
		return macs;
	}

	private void typeMac(String mac) {
		// A long press opens a text prompt that typeAndOk fills and confirms.
		tools.findViewById(R.id.btnWakeOnLAN).performLongClick();
		typeAndOk(mac);
	}

	@Test
	public void wakeOnLanSendsEachStoredMacOfTheSelectedComputer() throws Exception {
		tools.findViewById(R.id.btnWakeOnLAN).performClick();
		assertEquals(List.of("00:11:22:33:44:55", "66:77:88:99:AA:BB"), woken("66:77:88:99:AA:BB"));
		assertEquals(context().getString(R.string.lblDone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressSendsATypedMacAndRefusesAMalformedOne() throws Exception {
		// Five octets instead of six are refused with a toast, and no packet is awaited.
		typeMac("00:11:22:33:44");
		assertEquals(context().getString(R.string.txtIncorrectMacAddress), ShadowToast.getTextOfLatestToast());
		// A hyphenated lower-case MAC is accepted and sent in upper case with colons.
		typeMac("0a-1b-2c-3d-4e-5f");
		assertEquals(List.of("0A:1B:2C:3D:4E:5F"), woken("0A:1B:2C:3D:4E:5F"));
	}

	@Test
	public void wakeOnLanIsRefusedUnderBluetooth() throws Exception {
		settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "Bluetooth");
		// The latest dialog and the toast count are taken first. Under Bluetooth, the click and
		// the long press must each toast once, open no dialog, and send no packet within 500 ms.
		Dialog before = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		tools.findViewById(R.id.btnWakeOnLAN).performClick();
		tools.findViewById(R.id.btnWakeOnLAN).performLongClick();
		assertEquals(context().getString(R.string.txtNotSupportedWithBluetooth), ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertNull(pc.await("WakeOnLan", 500));
	}

	@Test
	public void monitorOnAndOffAndEachToolOpensItsScreen() throws Exception {
		for (String op : new String[] { "MonitorTurnOn", "MonitorTurnOff" }) {
			pc.clear();
			// Monitor asks on a dialog: the positive button turns the monitor on and the negative
			// button turns it off.
			click(tools, "Monitor");
			((AlertDialog) ShadowDialog.getLatestDialog())
					.getButton(op.endsWith("On") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(op, TestSupport.received(pc, "SystemCommand").getString("Operation"));
		}
		// screens and buttons pair by index, so the two arrays must keep the same length and
		// order.
		Class<?>[] screens = { ProcessManager.class, KeyboardEmulator.class, DesktopViewer.class, SystemManager.class,
				JoyPad.class, IRControl.class };
		String[] buttons = { "Task manager", "Keyboard", "Desktop view", "System manager", "Joypad", "IR control" };
		for (int i = 0; i < screens.length; i++) {
			click(tools, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
