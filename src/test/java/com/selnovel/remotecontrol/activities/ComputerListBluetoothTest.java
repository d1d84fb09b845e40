package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.network.BluetoothTransportTest;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3 under Bluetooth: scan by discovery and adding a computer by its MAC */
@RunWith(RobolectricTestRunner.class)
public class ComputerListBluetoothTest {

	private static final String MAC = "00:11:22:33:44:55";
	private ComputerList screen;

	@Before
	public void openUnderBluetooth() throws Exception {
		BluetoothTransportTest.forgetSender();
		// The adapter is enabled here; the test that turns it off shows Scan then only reports
		// that Bluetooth is disabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "Bluetooth");
		screen = Robolectric.buildActivity(ComputerList.class).setup().get();
	}

	/** Clicks Scan and lets discovery report these devices (name null: none sent) */
	private void scan(String... namesAndAddresses) {
		shadowOf(screen).clickMenuItem(R.id.muScan);
		Application app = (Application) TestSupport.context();
		// Broadcasts sent before the screen registers would be missed, so the helper waits for a
		// receiver first.
		TestSupport.idleUntil(() -> shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
		// Arguments come in pairs: index i is the name and i + 1 the address, so an odd count
		// would run past the end of the array.
		for (int i = 0; i < namesAndAddresses.length; i += 2) {
			Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
			found.putExtra(BluetoothDevice.EXTRA_DEVICE,
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice(namesAndAddresses[i + 1]));
			// Leaving EXTRA_NAME out stands for a device that reports no name.
			if (namesAndAddresses[i] != null) {
				found.putExtra(BluetoothDevice.EXTRA_NAME, namesAndAddresses[i]);
			}
			app.sendBroadcast(found);
		}
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The receiver being unregistered shows the screen has handled the finished broadcast.
		TestSupport.idleUntil(() -> !shadowOf(app).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
	}

	@Test
	public void scanListsTheDevicesDiscoveryReports() {
		scan("Den PC", MAC, null, "66:77:88:99:AA:BB");
		ListView list = screen.findViewById(R.id.lvData);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		ListAdapter rows = list.getAdapter();
		assertEquals("Den PC", ((Computer) rows.getItem(0)).Name);
		assertEquals(MAC, ((Computer) rows.getItem(0)).NetworkAddress);
		// The second device sent no name, so its row shows a name made from its address:
		// 66:77:88:99:AA:BB becomes DEV66778899AABB.
		assertEquals("DEV66778899AABB",
				((TextView) rows.getView(1, null, list).findViewById(R.id.comprow_Name)).getText().toString());
	}

	@Test
	public void scanWithTheAdapterOffOrNothingFoundSaysSo() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(screen).clickMenuItem(R.id.muScan);
		assertEquals(screen.getString(R.string.txtBluetoothIsDisabled), ShadowToast.getTextOfLatestToast());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With no pairs, only the finished broadcast is sent, which leads to the nothing-found
		// toast.
		scan();
		TestSupport.idleUntil(() -> screen.getString(R.string.txtNoBTFound).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addNeedsAMacAndTheFirstComputerLoadsItsApplicationsOverTheLink() throws Exception {
		BluetoothTransportTest.Link link = new BluetoothTransportTest.Link(new PcStandIn(), MAC);
		try {
			((TextView) screen.findViewById(R.id.etName)).setText("Den PC");
			((TextView) screen.findViewById(R.id.etIP)).setText("10.0.0.5");
			// An IPv4 address is not a Bluetooth address, so the add is refused and nothing is
			// stored.
			shadowOf(screen).clickMenuItem(R.id.muAdd);
			assertEquals(screen.getString(R.string.txtWrongBTAddress), ShadowToast.getTextOfLatestToast());
			DataProvider dp = new DataProvider(TestSupport.context());
			assertTrue(dp.getComputers().isEmpty());

			((TextView) screen.findViewById(R.id.etIP)).setText(MAC);
			shadowOf(screen).clickMenuItem(R.id.muAdd);
			assertEquals(screen.getString(R.string.txtValueSaved, "Den PC"), ShadowToast.getTextOfLatestToast());
			// The first computer saved becomes the selected one.
			assertEquals(MAC, TestSupport.settings().getString(R.string.PROPERTY_COMPUTER));
			// Applications load in the background; the IR command list filling up shows the load
			// came through the link.
			TestSupport.idleUntil(() -> dp.getIRCommands("Amplifier").size() > 0);
			List<String> audio = new ArrayList<>();
			for (ApplicationItem ai : dp.getApplications(MAC).apps.get("Audio")) {
				audio.add(ai.name);
			}
			// Two audio names and nine TV commands are the same counts ComputerListTest gets over
			// TCP.
			assertEquals(List.of("Music Player", "Radio Tuner"), audio);
			assertEquals(9, dp.getIRCommands("TV").size());
		} finally {
			// Dropping the link in finally keeps it from outliving the test when an assertion
			// fails.
			link.drop();
		}
	}
}
