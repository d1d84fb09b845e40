/*
 * Drives the volume knob screen through Robolectric against a PcStandIn server started for each
 * test. openShowingThePcVolume saves a computer, opens the screen from MainActivity and waits
 * until the knob shows the server's volume. touch then fakes a finger at a chosen angle on the
 * knob. One test checks that turning the knob sends VolumeCommand values, spaced in time. The
 * other checks that a wider window changes neither the shown value nor the knob's drawing.
 */
package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.controls.VolumeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: MainActivity → VolumeControlActivity, the knob shows and sets the PC's volume */
@RunWith(RobolectricTestRunner.class)
public class VolumeControlActivityTest {

	/** A finger at that angle of the knob (clockwise from straight down) */
	private static void touch(VolumeControl knob, int action, int degrees) {
		// The point lies at 80% of the half-width from the centre, so it always stays inside the
		// knob. 0 degrees is straight below the centre, and 90 goes to the left: for a width of
		// 200, 90 degrees gives x = 100 - 80 = 20 and y = 100 + 0 = 100.
		double r = Math.toRadians(degrees), half = knob.getWidth() / 2.0;
		long t = SystemClock.uptimeMillis();
		// One timestamp serves as both down time and event time; the final 0 is the meta state.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) (half - half * 0.8 * Math.sin(r)),
				(float) (half + half * 0.8 * Math.cos(r)), 0));
	}

	/** MainActivity → Volume, with a saved computer; waits until the knob shows the PC's 50 */
	private static VolumeControl openShowingThePcVolume() throws Exception {
		TestSupport.addComputer("PC", "127.0.0.1", "");
		TestSupport.settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		VolumeControlActivity screen = TestSupport.open(MainActivity.class, "Volume");
		VolumeControl knob = (VolumeControl) screen.findViewById(R.id.volumeControl);
		// The knob first shows something else and switches once the screen's request for the PC's
		// volume is answered, so this wait relies on the server reporting 50.
		TestSupport.idleUntil(() -> knob.getText().toString().equals("50"));
		return knob;
	}

	@Test
	public void knobShowsThePcVolumeAndTurningItSendsVolume() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			VolumeControl knob = openShowingThePcVolume();
			// Waits past the 100 ms window that the move to 60 degrees later falls within, so the
			// touch at 30 degrees is sent on its own.
			Thread.sleep(150);
			touch(knob, MotionEvent.ACTION_DOWN, 30); // the low end, 0: a first value too
			assertEquals(0, TestSupport.received(pc, "VolumeCommand").getInt("volume"));
			touch(knob, MotionEvent.ACTION_MOVE, 60); // 10 within 100 ms: dropped
			Thread.sleep(150);
			// Going by these assertions, the knob maps 30, 60 and 90 degrees to 0, 10 and 20.
			// After the 150 ms pause, this move is sent.
			touch(knob, MotionEvent.ACTION_MOVE, 90);
			assertEquals("20", knob.getText().toString());
			assertEquals(20, TestSupport.received(pc, "VolumeCommand").getInt("volume"));
		} finally {
			pc.stop();
		}
	}

	/**
	 * Renders the view into an ARGB bitmap of its laid-out size, so two drawings can be compared
	 * pixel for pixel. A view with width or height 0 makes createBitmap throw.
	 */
	private static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * NATIVE graphics makes Robolectric really draw pixels; otherwise the bitmaps would hold no
	 * drawing and sameAs would prove nothing.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aResizedWindowKeepsTheKnobAndThePcVolume() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			VolumeControl knob = openShowingThePcVolume();
			View root = knob.getRootView();
			Bitmap before = shot(root);
			Thread.sleep(150);
			// only the window's width: with targetSdkVersion 10 the platform hands it to the views
			// without a restart
			Configuration wider = new Configuration(knob.getResources().getConfiguration());
			// The copy keeps every other field of the current configuration, so only the width
			// differs, by 80 dp.
			wider.screenWidthDp += 80;
			root.dispatchConfigurationChanged(wider);
			assertEquals("50", knob.getText().toString());
			// A VolumeCommand with 50 must also reach the server, so the knob keeps its value
			// through the change, not just its text.
			assertEquals(50, TestSupport.received(pc, "VolumeCommand").getInt("volume"));
			assertTrue(before.sameAs(shot(root)));
		} finally {
			pc.stop();
		}
	}
}
