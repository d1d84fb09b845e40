/*
 * Starts a PcStandIn, adds a computer, opens the joypad from SystemTools and checks that each of
 * the five buttons sends a KeyboardCommand whose KeyCode is the braced key name, with Center
 * giving {ENTER}. The PcStandIn is stopped in finally, so it also stops when an assertion fails.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.click;
import static com.selnovel.remotecontrol.TestSupport.received;
import static org.junit.Assert.assertEquals;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: SystemTools → JoyPad, the arrows and Center go out as key codes */
@RunWith(RobolectricTestRunner.class)
public class JoyPadTest {

	@Test
	public void arrowsAndCenterSendKeyCodes() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			TestSupport.addComputer("PC", "127.0.0.1", "");
			JoyPad pad = TestSupport.open(SystemTools.class, "Joypad");
			// Pairs of button label and the KeyCode it must send.
			String[][] keys = { { "Left", "{LEFT}" }, { "Right", "{RIGHT}" }, { "Up", "{UP}" }, { "Down", "{DOWN}" },
					{ "Center", "{ENTER}" } };
			for (String[] k : keys) {
				click(pad, k[0]);
				assertEquals(k[1], received(pc, "KeyboardCommand").getString("KeyCode"));
			}
		} finally {
			pc.stop();
		}
	}
}
