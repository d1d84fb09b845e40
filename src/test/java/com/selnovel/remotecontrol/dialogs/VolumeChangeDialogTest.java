/*
 * Checks how MainActivity handles the volume keys and the search key against a PcStandIn server,
 * and how VolumeChangeDialog shows each step and then hides itself. press calls onKeyDown directly
 * and returns whether the activity took the key. shown reads the status text of the newest dialog.
 * The settings PROPERTY_OVERRIDE_VOLUME_BUTTONS and PROPERTY_SEARCH_BUTTON_MUTE decide whether the
 * keys are taken at all.
 */
package com.selnovel.remotecontrol.dialogs;

import static com.selnovel.remotecontrol.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 14: the volume keys on any TemplateActivity and the volume dialog */
@RunWith(RobolectricTestRunner.class)
public class VolumeChangeDialogTest {

	/**
	 * True means the activity consumed the key; false leaves it to the system.
	 */
	private static boolean press(Activity a, int keyCode) {
		return a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private static String shown() {
		// Reads tvStatus from the most recently shown dialog, which here is always the volume
		// dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus)).getText().toString();
	}

	@Test
	public void volumeKeysSendVolumeAndTheDialogShowsIt() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			TestSupport.addComputer("PC", "127.0.0.1", "");
			TestSupport.settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// off (the default): the keys are left to the system
			assertFalse(press(main, KeyEvent.KEYCODE_VOLUME_UP));
			// With the mute setting also off, the search key goes to the system too.
			assertFalse(press(main, KeyEvent.KEYCODE_SEARCH));

			TestSupport.settings().setProperty(R.string.PROPERTY_OVERRIDE_VOLUME_BUTTONS, true);
			TestSupport.settings().setProperty(R.string.PROPERTY_SEARCH_BUTTON_MUTE, true);
			// The settings are read when the key comes in, so the same activity now takes the keys
			// without being rebuilt.
			assertTrue(press(main, KeyEvent.KEYCODE_VOLUME_UP));
			// Volume up sends the Method "+" rather than a volume value.
			assertEquals("+", received(pc, "VolumeCommand").getString("Method"));
			assertEquals("Up", shown());
			// while the dialog shows, it takes the keys
			VolumeChangeDialog dialog = (VolumeChangeDialog) ShadowDialog.getLatestDialog();
			// The dialog turns the key into a VolumeCommand itself, with the Method "-".
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertEquals("-", received(pc, "VolumeCommand").getString("Method"));
			assertEquals("Down", shown());
			// Advancing the main looper by 1.1 s runs the dialog's delayed hide, which pins that
			// delay at no more than 1100 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			assertFalse(dialog.isShowing());
			// Unlike up and down, the search key mutes by sending volume 0 with no Method.
			assertTrue(press(main, KeyEvent.KEYCODE_SEARCH));
			JSONObject mute = received(pc, "VolumeCommand");
			assertEquals(0, mute.getInt("volume"));
			assertFalse(mute.has("Method"));
			assertEquals("Mute", shown());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		} finally {
			pc.stop();
		}
	}

	@Test
	public void aDialogMadeByItsConstructorHidesItself() {
		// A dialog built directly, outside MainActivity's key handling, must still schedule its
		// own hide when shown.
		VolumeChangeDialog dialog = new VolumeChangeDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(dialog.isShowing());
	}
}
