/*
 * Drives the on-screen keyboard opened from SystemTools, touching keys by label and checking the
 * KeyboardCommand each sends to the PcStandIn. key finds a key by label, touch presses its centre
 * and holds it on the main looper's clock, and type runs label and expected-code pairs through
 * touch, asserting each. open must run first in each test because it starts the PcStandIn and sets
 * kb and keys, and each test stops the PcStandIn in finally.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 12: SystemTools → KeyboardEmulator */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEmulatorTest {

	private PcStandIn pc;
	private KeyboardEmulator kb;
	private KeyboardView keys;

	private static Keyboard.Key key(KeyboardView v, String label) {
		for (Keyboard.Key k : v.getKeyboard().getKeys()) {
			// Labels compare as text and the first matching key wins.
			if (label.equals(String.valueOf(k.label))) {
				return k;
			}
		}
		throw new AssertionError("no key " + label);
	}

	/** A finger on the key, held for holdMs */
	private static void touch(KeyboardView v, String label, long holdMs) {
		Keyboard.Key k = key(v, label);
		// Key bounds are relative to the keyboard, so the view's left and top padding are added to
		// reach the key's centre in view coordinates.
		float x = v.getPaddingLeft() + k.x + k.width / 2f, y = v.getPaddingTop() + k.y + k.height / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock moves on by the hold plus 50 ms before the finger lifts, so a 1000 ms hold
		// runs 1050 ms of delayed work; the 1000 ms afterwards lets work posted on release finish.
		ShadowLooper.idleMainLooper(holdMs + 50, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	/** Taps the keys in turn; each must send the expected key code (null: sends nothing itself) */
	private void type(String... labelsAndCodes) throws Exception {
		// The array is read in pairs and must have even length: a label, prefixed "long " for a
		// 1000 ms hold, then the expected code, or null for keys such as Shift that send nothing.
		for (int i = 0; i < labelsAndCodes.length; i += 2) {
			touch(keys, labelsAndCodes[i].replace("long ", ""), labelsAndCodes[i].startsWith("long ") ? 1000 : 0);
			if (labelsAndCodes[i + 1] != null) {
				assertEquals(labelsAndCodes[i], labelsAndCodes[i + 1],
						received(pc, "KeyboardCommand").getString("KeyCode"));
			}
		}
	}

	private void open() throws Exception {
		pc = TestSupport.startPc();
		TestSupport.addComputer("PC", "127.0.0.1", "");
		kb = TestSupport.open(SystemTools.class, "Keyboard");
		keys = (KeyboardView) kb.findViewById(R.id.keyboardView);
	}

	@Test
	public void keysSendTheirText() throws Exception {
		open();
		try {
			// a letter; shift once; Ctrl sticks (tapping it sends its own text, after it turned on)
			type("q", "q", "Shift", null, "a", "+a", "b", "b", "Ctrl", "^^", "c", "^c", "Ctrl", "^", "d", "d");
			// a long press on a key with no popup characters still sends it
			type("long s", "s");
			// caps lock on a long press of shift, off on another
			touch(keys, "Shift", 1000);
			// A long press on Shift turns caps lock on, marked by the key's on flag.
			assertTrue(key(keys, "Shift").on);
			// Caps lock lasts across keys, so both letters carry "+"; the next long press turns it
			// off.
			type("e", "+e", "f", "+f");
			touch(keys, "Shift", 1000);
			type("g", "g");
			// a long press shows the popup characters; the one picked is sent
			touch(keys, "e", 1000);
			KeyboardView popup = (KeyboardView) kb.findViewById(R.id.contextKeyboardView);
			// The popup keyboard becomes visible on a long press and hides once a character is
			// picked.
			assertEquals(View.VISIBLE, popup.getVisibility());
			touch(popup, "é", 0);
			assertEquals("é", received(pc, "KeyboardCommand").getString("KeyCode"));
			assertEquals(View.INVISIBLE, popup.getVisibility());
			// each keyboard switches in
			String[][] boards = { { "Arrows", "Up", "{UP}" }, { "F1-F12", "F12", "{F12}" }, { "123", "7", "7" },
					{ "Media", "Mute", "{VOLUME_MUTE}" }, { "Special", "Esc", "{ESC}" }, { "Abc", "w", "w" } };
			// Each row names the switch key, a key on that keyboard and its code; the last row
			// returns to the letter keyboard.
			for (String[] b : boards) {
				TestSupport.click(kb, b[0]);
				type(b[1], b[2]);
			}
		} finally {
			pc.stop();
		}
	}

	@Test
	public void shiftOnceWorksAfterCapsLockWasTappedOff() throws Exception {
		open();
		try {
			touch(keys, "Shift", 1000);
			// Caps lock is on, so the first Shift tap turns it off and "a" is plain; the next tap
			// is a one-shot shift, so only "b" carries "+".
			type("Shift", null, "a", "a", "Shift", null, "b", "+b", "c", "c");
		} finally {
			pc.stop();
		}
	}
}
