/*
 * Launches MainActivity through Robolectric's full lifecycle. It checks that the first child of
 * the content view holds exactly eight visible Buttons, then draws the whole decor view into an
 * ARGB bitmap and writes it as a PNG, so the first screen can be looked at after the run.
 */
package com.selnovel.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the launcher activity as a user does and writes what its first screen shows to target/mainactivity.png */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsItsEightSectionsAndIsSavedAsPng() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The screen's layout is taken as a single ViewGroup directly under android.R.id.content;
		// any other root fails the cast or the count of eight.
		ViewGroup sections = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(8, sections.getChildCount());
		for (int i = 0; i < 8; i++) {
			assertTrue(sections.getChildAt(i) instanceof Button && sections.getChildAt(i).isShown());
		}
		View root = a.getWindow().getDecorView();
		// setup() has already run layout, so the decor view has a real size here; a width or
		// height of zero would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/mainactivity.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The target directory must exist for the stream to open; a non-empty file shows that
		// compress wrote something.
		assertTrue(png.length() > 0);
	}
}
