/*
 * Sets the transport to Bluetooth and checks that two actions answer with the same not-supported
 * toast instead of acting. The actions are a long press on the desktop viewer's on/off button, and
 * both a tap and a long press on Wake-on-LAN in SystemTools.
 */
package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.network.BluetoothTransportTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 and 20 under Bluetooth: saving the desktop image and Wake-on-LAN are refused */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRefusalTest {

	@Test
	public void desktopSaveAndWakeOnLanAreRefused() throws Exception {
		BluetoothTransportTest.forgetSender();
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "Bluetooth");
		String refused = TestSupport.context().getString(R.string.txtNotSupportedWithBluetooth);

		DesktopViewer desktop = Robolectric.buildActivity(DesktopViewer.class).setup().get();
		// Resetting before each action makes sure the toast checked is the one that action raised,
		// not one left over from starting the screen.
		ShadowToast.reset();
		desktop.findViewById(R.id.btnOnOff).performLongClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());

		SystemTools tools = Robolectric.buildActivity(SystemTools.class).setup().get();
		ShadowToast.reset();
		tools.findViewById(R.id.btnWakeOnLAN).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tools.findViewById(R.id.btnWakeOnLAN).performLongClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
	}
}
