package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.network.UdpTransportTest;
import com.selnovel.remotecontrol.utils.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;

/** Job 3: ComputerList, its menu complistmenu */
@RunWith(RobolectricTestRunner.class)
public class ComputerListTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the three fields, presses Add in the options menu and returns the latest toast, which
	 * is how each outcome is told apart.
	 */
	private static String add(ComputerList a, String name, String ip, String macs) {
		((TextView) a.findViewById(R.id.etName)).setText(name);
		((TextView) a.findViewById(R.id.etIP)).setText(ip);
		((TextView) a.findViewById(R.id.etMACs)).setText(macs);
		shadowOf(a).clickMenuItem(R.id.muAdd);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addIsCheckedTheFirstIsSelectedWithItsAppsAndDeleteClearsIt() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			ComputerList a = Robolectric.buildActivity(ComputerList.class).setup().get();
			// Each refused add leaves the list empty: an empty name, an octet of 256, and a MAC
			// list whose second entry has only two bytes.
			assertEquals(a.getString(R.string.txtNameMustBeSet), add(a, "", "127.0.0.1", ""));
			assertEquals(a.getString(R.string.txtWrongIPv4Address), add(a, "PC", "127.0.0.256", ""));
			assertEquals(a.getString(R.string.txtIncorrectMacAddress), add(a, "PC", "127.0.0.1", "00:11:22:33:44:55;00:11"));
			ListView lv = a.findViewById(R.id.lvData);
			assertEquals(0, lv.getAdapter().getCount());

			// Entries in the MAC field are separated by semicolons; a single full address passes.
			assertEquals(a.getString(R.string.txtValueSaved, "PC"), add(a, "PC", "127.0.0.1", "00:11:22:33:44:55"));
			assertEquals("PC", text(lv.getAdapter().getView(0, null, lv), R.id.comprow_Name));
			assertEquals("127.0.0.1", TestSupport.settings().getString(R.string.PROPERTY_COMPUTER));
			DataProvider dp = new DataProvider(a);
			// Loading runs after the save returns, so the test waits until both IR lists reach
			// their full counts.
			TestSupport.idleUntil(() -> dp.getIRCommands("Amplifier").size() == 4 && dp.getIRCommands("TV").size() == 9);
			assertNotNull(pc.await("GetApplicationsCommand", 0));
			// The expected list is in ASCII order, so the order in which the store returns the
			// commands is also checked.
			assertEquals(Arrays.asList("1", "2", "3", "CH_DOWN", "CH_UP", "MUTE", "POWER", "VOL_DOWN", "VOL_UP"),
					dp.getIRCommands("TV"));
			assertEquals(2, dp.getApplications("127.0.0.1").apps.get("Audio").size());
			// a class with one application makes it the default
			assertEquals("Movie Player", dp.getDefaultApplication("127.0.0.1", "Video"));
			// Audio has two applications, so none becomes its default.
			assertNull(dp.getDefaultApplication("127.0.0.1", "Audio"));

			// Deleting the selected computer also removes the selection setting, which then reads
			// back as null.
			shadowOf(a).clickMenuItem(R.id.muDelete);
			assertEquals(0, lv.getAdapter().getCount());
			assertNull(TestSupport.settings().getString(R.string.PROPERTY_COMPUTER, null));
		} finally {
			pc.stop();
		}
	}

	@Test
	public void aComputerSavedWithoutMacsIsDeleted() throws Exception {
		// addComputer passes null MACs straight to the store, a case the add form never produces.
		TestSupport.addComputer("PC", "127.0.0.1", null);
		ComputerList a = Robolectric.buildActivity(ComputerList.class).setup().get();
		ListView lv = a.findViewById(R.id.lvData);
		// The row is tapped before Delete, as a user would do.
		shadowOf(lv).performItemClick(0);
		shadowOf(a).clickMenuItem(R.id.muDelete);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void scanListsTheStandInAndATapFillsTheFields() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			UdpTransportTest.dropUdpSender(); // the scan goes through it
			ComputerList a = Robolectric.buildActivity(ComputerList.class).setup().get();
			// With Wi-Fi off, Scan only shows a toast and sends nothing.
			TestSupport.wifi(false);
			shadowOf(a).clickMenuItem(R.id.muScan);
			assertEquals(a.getString(R.string.txtWifiIsNotConnected), ShadowToast.getTextOfLatestToast());

			TestSupport.wifi(true);
			shadowOf(a).clickMenuItem(R.id.muScan);
			ListView lv = a.findViewById(R.id.lvData);
			TestSupport.idleUntil(() -> lv.getAdapter().getCount() > 0);
			assertNotNull(pc.await("GetInfoCommand", 0));
			View row = lv.getAdapter().getView(0, null, lv);
			String name = InetAddress.getLocalHost().getHostName();
			assertEquals(name, text(row, R.id.comprow_Name));
			// The IP column holds the address, a space and further text, so only the prefix is
			// checked.
			assertTrue(text(row, R.id.comprow_IP).startsWith("127.0.0.1 "));
			String macs = text(row, R.id.comprow_MACs);
			// The MAC column must be one or more upper-case, colon-separated addresses joined by
			// semicolons.
			assertTrue(macs, macs.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}(;([0-9A-F]{2}:){5}[0-9A-F]{2})*"));

			// A tap copies the name, the bare address without the extra text, and the MACs into
			// the fields.
			shadowOf(lv).performItemClick(0);
			assertEquals(name, text(a.getWindow().getDecorView(), R.id.etName));
			assertEquals("127.0.0.1", text(a.getWindow().getDecorView(), R.id.etIP));
			assertEquals(macs, text(a.getWindow().getDecorView(), R.id.etMACs));
		} finally {
			pc.stop();
		}
	}
}
