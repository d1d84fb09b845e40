/*
 * Robolectric tests that open SystemManager through MainActivity and SystemTools and check the
 * system commands a PcStandIn server receives. The before step starts the server, stores a
 * computer at the loopback address and walks through the two menus. The after step stops the
 * server so that each test gets its own. send clears the server's log, presses a button, answers
 * the confirmation dialog if one is asked for, and parses the command that arrives, or returns
 * null when none comes in time.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.click;
import static com.selnovel.remotecontrol.TestSupport.open;
import static com.selnovel.remotecontrol.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Job 18: the system manager sends shutdown, reboot, hibernate and abort with delay and force */
@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {

	private PcStandIn pc;
	private SystemManager sm;

	@Before
	public void openFromSystemTools() throws Exception {
		pc = TestSupport.startPc();
		settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		TestSupport.addComputer("PC", "127.0.0.1", "");
		SystemTools tools = open(MainActivity.class, "System tools");
		sm = open(tools, "System manager");
	}

	@After
	public void stopPc() {
		pc.stop();
	}

	private static String inMinutes(int minutes) {
		// Formats the current time plus the given minutes as HH:mm, using the same clock the
		// activity reads.
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	/** Presses the button; with an answer, answers the question dialog; then what the PC got, or null */
	private JSONObject send(String button, Integer answer) throws Exception {
		pc.clear();
		click(sm, button);
		if (answer != null) {
			// No command may arrive within 300 ms before the answer, which proves the button waits
			// for confirmation.
			assertNull(pc.await("SystemCommand", 300));
			ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only a positive answer, or a button without a dialog, is expected to send, so those wait
		// up to 5000 ms. A negative answer gets 300 ms, just long enough to show that nothing was
		// sent.
		String s = pc.await("SystemCommand", answer == null || answer == AlertDialog.BUTTON_POSITIVE ? 5000 : 300);
		// "SystemCommand " is 13 letters plus a space, so substring(14) leaves only the JSON body.
		return s == null ? null : new JSONObject(s.substring(14));
	}

	@Test
	public void shutdownAfterYesWithTheDelayAndForceShownAsClockTime() throws Exception {
		TextView label = sm.findViewById(R.id.tvStartTime);
		// The label shows the clock time at which the delay runs out, now for a zero delay. The
		// previous minute is also accepted, because the minute may roll over between the
		// activity's read and this one.
		assertTrue(label.getText() + "", List.of(inMinutes(-1), inMinutes(0)).contains(label.getText().toString()));
		TimePicker delay = sm.findViewById(R.id.timePicker);
		// Captured before the picker changes so that either minute passes if the clock ticks while
		// the label updates.
		String before = inMinutes(90);
		delay.setCurrentHour(1);
		delay.setCurrentMinute(30);
		assertTrue(label.getText() + "", List.of(before, inMinutes(90)).contains(label.getText().toString()));
		((CheckBox) sm.findViewById(R.id.chkForce)).setChecked(true);
		JSONObject c = send("Shut down", AlertDialog.BUTTON_POSITIVE);
		// A delay of 1 h 30 min is sent as 5400 seconds (90 × 60), with Force true from the check
		// box.
		assertEquals("Shutdown 5400 true", c.getString("Operation") + " " + c.getInt("Delay") + " " + c.getBoolean("Force"));
	}

	@Test
	public void rebootAndHibernateOnlyAfterYesAbortAtOnce() throws Exception {
		assertNull(send("Reboot", AlertDialog.BUTTON_NEGATIVE));
		assertEquals("Reboot", send("Reboot", AlertDialog.BUTTON_POSITIVE).getString("Operation"));
		assertNull(send("Hibernate", AlertDialog.BUTTON_NEGATIVE));
		JSONObject c = send("Hibernate", AlertDialog.BUTTON_POSITIVE);
		// With the picker and check box untouched, the delay is 0 and Force is false.
		assertEquals("Hibernate 0 false", c.getString("Operation") + " " + c.getInt("Delay") + " " + c.getBoolean("Force"));
		// Abort asks no question, so null is passed and the command must arrive straight away.
		assertEquals("Abort", send("Abort", null).getString("Operation"));
	}
}
