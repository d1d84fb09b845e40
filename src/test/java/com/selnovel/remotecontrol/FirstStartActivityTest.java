/*
 * Tests the first-start wizard, started from the exact intent that MainActivity sends, so its
 * extras match the real app. The Wi-Fi choice needs a connected network and the Bluetooth choice
 * an enabled adapter; each stores the protocol setting, finishes the wizard and, for Wi-Fi, opens
 * ComputerList. The Web choice opens the web address. Settings and Wi-Fi state come through
 * TestSupport.
 */
package com.selnovel.remotecontrol;

import static com.selnovel.remotecontrol.TestSupport.click;
import static com.selnovel.remotecontrol.TestSupport.context;
import static com.selnovel.remotecontrol.TestSupport.settings;
import static com.selnovel.remotecontrol.TestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.selnovel.remotecontrol.activities.ComputerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the first-start wizard, opened as MainActivity opens it */
@RunWith(RobolectricTestRunner.class)
public class FirstStartActivityTest {

	/**
	 * The first MainActivity launch starts the wizard. That started intent is reused to build the
	 * wizard.
	 */
	private FirstStartActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FirstStartActivity.class, i).setup().get();
	}

	private String protocol() {
		// Reads the raw setting without the RC.Defaults fallback, so "not chosen" shows as null.
		return settings().getString(R.string.PROPERTY_IP_COMMUNICATION, null);
	}

	@Test
	public void wifiChoiceOpensComputerListOnceTheLinkIsUpAndTheWizardIsNotShownAgain() {
		FirstStartActivity a = open();
		wifi(false);
		click(a, "Find computer");
		// With Wi-Fi down, the only effect is the toast. No protocol is stored and no activity is
		// started.
		assertEquals(context().getString(R.string.txtWifiIsNotConnected), ShadowToast.getTextOfLatestToast());
		assertNull(protocol());
		assertNull(shadowOf(a).getNextStartedActivity());

		wifi(true);
		click(a, "Find computer");
		// A successful Wi-Fi choice stores "TCP/UDP".
		assertEquals("TCP/UDP", protocol());
		assertTrue(a.isFinishing());
		assertEquals(ComputerList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A fresh MainActivity starts nothing, which shows that the wizard does not come back
		// after a choice.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bluetoothChoiceIsRefusedWhileOffAndStoredWhenOn() {
		FirstStartActivity a = open();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// The Bluetooth radio is clicked directly. While the adapter is off, that click alone
		// already gives the toast.
		a.findViewById(R.id.radioBT).performClick();
		assertEquals(context().getString(R.string.txtBluetoothIsDisabled), ShadowToast.getTextOfLatestToast());
		assertNull(protocol());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Once Bluetooth is enabled, Find computer stores "Bluetooth" and closes the wizard.
		click(a, "Find computer");
		assertEquals("Bluetooth", protocol());
		assertTrue(a.isFinishing());
	}

	@Test
	public void webOpensTheWebAddress() {
		FirstStartActivity a = open();
		click(a, "Web");
		// The web choice sends a VIEW intent whose data is the txtWebAddress string.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(context().getString(R.string.txtWebAddress), i.getDataString());
	}
}
