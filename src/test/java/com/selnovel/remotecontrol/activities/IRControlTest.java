/*
 * Drives the IR control screen opened from SystemTools, where a WinLIRC remote is picked through
 * the menu and each button press must reach the PcStandIn as a WinLIRCCommand naming the remote
 * and the button's command. setUp starts the PcStandIn, adds a computer with its stored data, and
 * points the storage location property at a temporary folder into which write puts layout files.
 * select picks a remote and advances the main looper until the panel is built, and clickSends
 * clears the log before each press, so the command it returns belongs to that press. The tests
 * cover a layout with a header, a row, a joypad, a playpad and a custom background, a lowercase
 * row tag, and both the stored-code fallback and the parse error.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.find;
import static com.selnovel.remotecontrol.TestSupport.pick;
import static com.selnovel.remotecontrol.TestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.XMLGradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.utils.ComputerApplicationLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

/** Job 21: SystemTools → IRControl, a WinLIRC remote chosen through the menu, against the stand-in */
@RunWith(RobolectricTestRunner.class)
public class IRControlTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private PcStandIn pc;

	@Before
	public void setUp() throws Exception {
		pc = TestSupport.startPc();
		// the remotes and their codes are stored as the app stores them when a computer is added
		new ComputerApplicationLoader(TestSupport.context())
				.loadData(TestSupport.addComputer("PC", "127.0.0.1", "00:11:22:33:44:55"), true);
		// Layout files are looked up in this folder: remote TV reads TV.xml, and its
		// drawableBackground "red" reads TV.red.xml.
		TestSupport.settings().setProperty(R.string.PROPERTY_STORAGE_LOCATION, storage.getRoot().getPath());
	}

	@After
	public void tearDown() {
		pc.stop();
	}

	private void write(String name, String xml) throws Exception {
		Files.write(new File(storage.getRoot(), name).toPath(), xml.getBytes("UTF-8"));
	}

	/** Picks the remote in the menu's list, then runs the looper (and its clock) until done holds */
	private static ViewGroup select(Activity a, String remote, Predicate<ViewGroup> done) {
		ViewGroup holder = (ViewGroup) a.findViewById(R.id.contentHolder);
		shadowOf(a).clickMenuItem(R.id.muSelectApplication);
		pick(remote);
		TestSupport.idleUntil(() -> {
			// Each check first moves the looper's clock on by 60 ms, so delayed posts run before
			// done is tested on the content holder.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			return done.test(holder);
		});
		return holder;
	}

	private JSONObject clickSends(View root, String button) throws Exception {
		// The log is cleared first, so received returns this press's command rather than an
		// earlier one.
		pc.clear();
		find(root, button).performClick();
		return received(pc, "WinLIRCCommand");
	}

	@Test
	public void aLayoutFileBuildsTheRemoteAndItsButtonsSend() throws Exception {
		write("TV.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<RemoteControl>\n"
				+ " <Header label=\"Living room\"/>\n"
				+ " <Row>\n  <Button label=\"Power\" command=\"POWER\" drawableBackground=\"red\"/>\n"
				+ "  <Button label=\"Mute\" command=\"MUTE\"/>\n </Row>\n"
				+ " <JoyPad commandUp=\"CH_UP\" commandDown=\"CH_DOWN\" commandLeft=\"VOL_DOWN\" commandRight=\"VOL_UP\"/>\n"
				+ " <PlayPad commandPlay=\"1\"/>\n</RemoteControl>\n");
		// The selector gives a red rounded rectangle in the pressed state and green otherwise; the
		// assertions below read both.
		write("TV.red.xml", "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
				+ " <item android:state_pressed=\"true\"><shape android:shape=\"rectangle\">"
				+ "<solid android:color=\"#FF0000\"/><corners android:radius=\"4dp\"/></shape></item>\n"
				+ " <item><shape><solid android:color=\"#00FF00\"/></shape></item>\n</selector>\n");
		Activity a = TestSupport.open(SystemTools.class, "IR control");
		ViewGroup panel = select(a, "TV", h -> h.getChildCount() > 0);

		assertTrue(find(panel, "Living room").isShown());
		View power = find(panel, "Power");
		// Buttons inside one Row share a parent view.
		assertEquals(find(panel, "Mute").getParent(), power.getParent());
		Drawable bg = power.getBackground();
		assertTrue(bg instanceof StateListDrawable);
		bg.setState(new int[] { android.R.attr.state_pressed });
		// The pressed state selects the first item, a gradient parsed from the XML; the empty
		// state falls through to the green item.
		assertTrue(bg.getCurrent() instanceof XMLGradientDrawable);
		assertEquals(0xFFFF0000, ((GradientDrawable) bg.getCurrent()).getColor().getDefaultColor());
		bg.setState(new int[0]);
		assertEquals(0xFF00FF00, ((GradientDrawable) bg.getCurrent()).getColor().getDefaultColor());

		JSONObject c = clickSends(panel, "Power");
		assertEquals("TV", c.getString("RemoteControl"));
		assertEquals("POWER", c.getString("Method"));
		// The joypad's Up and Left buttons send commandUp and commandLeft, and the playpad's Play
		// sends commandPlay.
		assertEquals("CH_UP", clickSends(panel, "Up").getString("Method"));
		assertEquals("VOL_DOWN", clickSends(panel, "Left").getString("Method"));
		assertEquals("1", clickSends(panel, "Play").getString("Method"));
	}

	@Test
	public void aRowTagInLowerCaseEndsAtItsEndTag() throws Exception {
		write("TV.xml", "<RemoteControl><row><Button label=\"Power\" command=\"POWER\"/></row>"
				+ "<Button label=\"Mute\" command=\"MUTE\"/></RemoteControl>");
		Activity a = TestSupport.open(SystemTools.class, "IR control");
		ViewGroup panel = select(a, "TV", h -> h.getChildCount() > 0);
		// Mute comes after the lowercase row's end tag, so it must not land in the same parent as
		// Power.
		assertTrue(find(panel, "Mute").getParent() != find(panel, "Power").getParent());
		assertEquals("MUTE", clickSends(panel, "Mute").getString("Method"));
	}

	@Test
	public void withoutAFileTheStoredCodesShowAndAMalformedFileShowsItsError() throws Exception {
		// Only TV gets a file, and it holds the unknown tag Knob; Amplifier has none, so its
		// stored codes are shown as buttons labelled by code.
		write("TV.xml", "<RemoteControl><Knob command=\"POWER\"/></RemoteControl>");
		Activity a = TestSupport.open(SystemTools.class, "IR control");
		ViewGroup panel = select(a, "Amplifier", h -> h.getChildCount() > 0);
		for (String code : new String[] { "POWER", "VOLUME_UP", "VOLUME_DOWN" })
			find(panel, code);
		JSONObject c = clickSends(panel, "INPUT");
		assertEquals("Amplifier", c.getString("RemoteControl"));
		assertEquals("INPUT", c.getString("Method"));

		// Selecting TV makes parsing fail with the toast "UnExpected tagKnob".
		select(a, "TV", h -> "UnExpected tagKnob".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After a further 100 ms the panel is empty: the Amplifier buttons are gone and nothing
		// replaces them.
		assertEquals(0, panel.getChildCount());
	}
}
