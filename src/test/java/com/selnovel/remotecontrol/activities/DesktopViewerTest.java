package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Job 20: SystemTools → DesktopViewer against the stand-in */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopViewerTest {

	private PcStandIn pc;

	@Before
	public void setUp() throws Exception {
		pc = TestSupport.startPc();
		TestSupport.addComputer("PC", "127.0.0.1", "00:11:22:33:44:55");
	}

	@After
	public void tearDown() {
		pc.stop();
	}

	/**
	 * Each logged entry is the command name, a space, then a JSON object, which is parsed from the
	 * first '{'; entries for other commands are skipped, and the log order is kept.
	 */
	private List<JSONObject> sent(String command) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (String s : pc.received())
			if (s.startsWith(command + " "))
				r.add(new JSONObject(s.substring(s.indexOf('{'))));
		return r;
	}

	/**
	 * Polls every 20 ms for up to 10 s and returns the earliest logged entry the predicate
	 * accepts; on time out the failure message lists the whole log.
	 */
	private JSONObject awaitSent(String command, Predicate<JSONObject> p) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (JSONObject o : sent(command))
				if (p.test(o))
					return o;
			Thread.sleep(20);
		}
		throw new AssertionError("no " + command + " in " + pc.received());
	}

	private static void touch(Activity a, int action, int x, int y) throws InterruptedException {
		Thread.sleep(20);
		// Down time and event time are both 0 and meta state is 0; only the action and coordinates
		// differ between calls.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void streamsFramesUntilOffAndSendsMouseAndKeys() throws Exception {
		Activity a = TestSupport.open(SystemTools.class, "Desktop view");
		View holder = a.findViewById(R.id.contentHolder);
		ImageView image = (ImageView) a.findViewById(R.id.imageView);
		SeekBar bar = (SeekBar) a.findViewById(R.id.sbQuality);
		Button onOff = (Button) a.findViewById(R.id.btnOnOff);
		// Quality 80 and "+" are set before streaming starts, so the first request must already
		// carry Compress 80 and Scale 1.1.
		bar.setProgress(80);
		click(a, "+");

		onOff.performClick();
		TestSupport.idleUntil(() -> image.getDrawable() != null);
		JSONObject f = awaitSent("DesktopViewCommand", o -> true);
		// The requested size is the content holder's size, and the shown bitmap is that size times
		// Scale, rounded: a 400-pixel-wide holder at 1.1 gives a 440-pixel-wide image.
		assertEquals(holder.getWidth(), f.getInt("Width"));
		assertEquals(holder.getHeight(), f.getInt("Height"));
		assertEquals(80, f.getInt("Compress"));
		assertEquals(1.1, f.getDouble("Scale"), 0.001);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(Math.round(holder.getWidth() * f.getDouble("Scale")), shown.getWidth());
		assertEquals(Math.round(holder.getHeight() * f.getDouble("Scale")), shown.getHeight());

		bar.setProgress(30);
		click(a, "=");
		// Changing quality and pressing "=" while streaming must show up in a later request as
		// Compress 30 and Scale 1.0.
		awaitSent("DesktopViewCommand", o -> o.optInt("Compress") == 30 && o.optDouble("Scale") == 1.0);
		onOff.performClick();
		TestSupport.idleUntil(() -> onOff.getCurrentTextColor() == Color.RED);
		Thread.sleep(300); // a frame asked for before the tap may still arrive
		// The count is taken after a first 300 ms wait and again 300 ms later; equal counts show
		// no new frames were requested once the button turned red.
		int frames = sent("DesktopViewCommand").size();
		Thread.sleep(300);
		assertEquals(frames, sent("DesktopViewCommand").size());

		// The drag from (100,100) to (140,100) to (150,130) must send moves relative to the
		// previous point, 40,0 and then 10,30; DOWN and UP send no MouseCommand, so exactly two
		// are logged.
		touch(a, MotionEvent.ACTION_DOWN, 100, 100);
		touch(a, MotionEvent.ACTION_MOVE, 140, 100);
		touch(a, MotionEvent.ACTION_MOVE, 150, 130);
		touch(a, MotionEvent.ACTION_UP, 150, 130);
		awaitSent("MouseCommand", o -> o.optInt("Y") == 30);
		List<JSONObject> moves = sent("MouseCommand");
		assertEquals(2, moves.size());
		assertEquals(40, moves.get(0).getInt("X"));
		assertEquals(0, moves.get(0).getInt("Y"));
		assertEquals(10, moves.get(1).getInt("X"));
		assertEquals(30, moves.get(1).getInt("Y"));

		click(a, "Left");
		awaitSent("MouseCommand", o -> "LeftClick".equals(o.optString("Method")));
		click(a, "Esc");
		awaitSent("KeyboardCommand", o -> a.getString(R.string.KEY_ESCAPE).equals(o.optString("KeyCode")));

		onOff.performLongClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// The saved file's path is the toast's text after its last space, and the whole toast must
		// match the formatted message built from that path.
		File png = new File(toast.substring(toast.lastIndexOf(' ') + 1));
		assertEquals(a.getString(R.string.txtImgHasBeenSaved, png.getPath()), toast);
		byte[] head = Files.readAllBytes(png.toPath());
		// Bytes 1 to 3 of the PNG signature are the ASCII letters "PNG"; the file is deleted
		// afterwards.
		assertEquals("PNG", new String(head, 1, 3, "ASCII"));
		assertTrue(png.delete());
	}

	@Test
	public void savingNeedsAFrameAndIsRefusedUnderBluetooth() {
		// Built directly, without streaming, so there is no frame to save.
		Activity a = Robolectric.buildActivity(DesktopViewer.class).setup().get();
		View onOff = a.findViewById(R.id.btnOnOff);
		onOff.performLongClick();
		assertEquals(a.getString(R.string.lblNothingToSave), ShadowToast.getTextOfLatestToast());
		TestSupport.settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "Bluetooth");
		onOff.performLongClick();
		// There is still no frame, yet the Bluetooth message is shown, so the Bluetooth check
		// comes before the frame check.
		assertEquals(a.getString(R.string.txtNotSupportedWithBluetooth), ShadowToast.getTextOfLatestToast());
	}
}
