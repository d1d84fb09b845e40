package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.click;
import static com.selnovel.remotecontrol.TestSupport.open;
import static com.selnovel.remotecontrol.TestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.utils.ComputerApplicationLoader;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;
import com.selnovel.remotecontrol.utils.dataobjects.CustomControlItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 6-10: audio, video, pictures, television and media center screens, opened from the dashboard */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

	private PcStandIn pc;
	private Computer computer;

	@Before
	public void setUp() throws Exception {
		pc = TestSupport.startPc();
		computer = TestSupport.addComputer("PC", "127.0.0.1", null);
		TestSupport.settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
	}

	@After
	public void tearDown() {
		pc.stop();
	}

	/** Loads the PC's applications as ComputerList does for the first computer */
	private void loadApplications() {
		// Tests read the loaded applications right after this with no waiting, so they rely on
		// loadData having stored them by the time it returns.
		new ComputerApplicationLoader(TestSupport.context()).loadData(computer, true);
		// Clearing drops the GetApplicationsCommand the load sent, so sent() later sees only
		// commands from button presses.
		pc.clear();
	}

	/** The one command that reached the PC since the last call */
	private JSONObject sent(String command) throws Exception {
		// Waiting for the command first means the count is taken after it has arrived; exactly one
		// entry shows the press sent nothing else.
		pc.await(command + " ", 5000);
		assertEquals(1, pc.received().size());
		return TestSupport.received(pc, command);
	}

	/**
	 * buttons and methods go in step: press i must send methods[i], so methods needs at least as
	 * many entries as buttons.
	 */
	private void assertSends(Activity a, String command, String app, String[] buttons, String... methods)
			throws Exception {
		for (int i = 0; i < buttons.length; i++) {
			click(a, buttons[i]);
			JSONObject o = sent(command);
			assertEquals(app, o.getString("Application"));
			assertEquals(methods[i], o.getString("Method"));
		}
	}

	/**
	 * Stores a user-defined button under a media type; the audio screen's User panel shows it by
	 * its label and sends its command as the method.
	 */
	private void addUserButton(int type, String label, String command) {
		CustomControlItem item = new CustomControlItem();
		item.buttonLabel = label;
		item.Command = command;
		new DataProvider(TestSupport.context()).addCustomControlItem(type, item);
	}

	@Test
	public void audioPlayer() throws Exception {
		loadApplications(); // two audio applications: none is the default yet
		addUserButton(DataProvider.MEDIA_TYPE_AUDIO, "Party", "PartyMode");
		Activity a = open(MainActivity.class, "Audio player");

		// With two audio applications and no default, Play only shows a toast saying no
		// application is selected.
		click(a, "Play");
		assertEquals(a.getString(R.string.txtAppIsNotSelected), ShadowToast.getTextOfLatestToast());

		shadowOf(a).clickMenuItem(R.id.muSelectApplication);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Music Player", "Radio Tuner" }, shadowOf(d).getItems());
		// Item 1 is Radio Tuner; choosing it stores it as this computer's Audio default, and every
		// later command names it.
		shadowOf(d).clickOnItem(1);
		assertEquals("Radio Tuner", new DataProvider(a).getDefaultApplication("127.0.0.1", "Audio"));

		assertSends(a, "AudioPlayerCommand", "Radio Tuner", new String[] { "Play", "Pause", "Stop", "Next" },
				"Play", "Pause", "Stop", "Next");
		((Spinner) a.findViewById(R.id.spinnerMediaSource)).setSelection(1);
		// The spinner was set to its second entry just above; Start sends that source's folder, in
		// quotes, as the method parameter.
		click(a, "Start");
		assertEquals("\"C:\\Users\\Public\\Music\"", sent("AudioPlayerCommand").getString("MethodParameter"));

		// Layout, User and Default switch the visible button panel; the looper time in click lets
		// the swap finish before the next button is looked up.
		click(a, "Layout");
		assertSends(a, "AudioPlayerCommand", "Radio Tuner", new String[] { "Shuffle" }, "Shuffle");
		click(a, "User");
		assertSends(a, "AudioPlayerCommand", "Radio Tuner", new String[] { "Party" }, "PartyMode");
		click(a, "Default");
		assertSends(a, "AudioPlayerCommand", "Radio Tuner", new String[] { "Mute" }, "Mute");
	}

	@Test
	public void videoPlayerDvdArrowsAndStart() throws Exception {
		loadApplications();
		// Video has one application, Movie Player, so no application has to be chosen before
		// pressing Start.
		Activity a = open(MainActivity.class, "Video player");
		((Spinner) a.findViewById(R.id.spinnerMediaSource)).setSelection(1);
		click(a, "Start");
		JSONObject start = sent("VideoPlayerCommand");
		assertEquals("Movie Player", start.getString("Application"));
		assertEquals("\"C:\\Users\\Public\\Videos\"", start.getString("MethodParameter"));
		click(a, "DVD");
		// On the DVD panel the arrows and Center send DVD menu methods rather than plain
		// navigation.
		assertSends(a, "VideoPlayerCommand", "Movie Player",
				new String[] { "Left", "Right", "Up", "Down", "Center", "ShowDVDMenu" },
				"DVDMenuLeft", "DVDMenuRight", "DVDMenuUp", "DVDMenuDown", "DVDMenuEnter", "ShowDVDMenu");
		click(a, "Video");
		assertSends(a, "VideoPlayerCommand", "Movie Player", new String[] { "FullScreen" }, "FullScreen");
	}

	@Test
	public void picturesLeftRightArePreviousNext() throws Exception {
		loadApplications();
		Activity a = open(MainActivity.class, "Pictures");
		// On this screen Left and Right send Previous and Next, while Up keeps its own name.
		assertSends(a, "PhotoViewerCommand", "Photo Viewer", new String[] { "Left", "Right", "Up" },
				"Previous", "Next", "Up");
		click(a, "Picture");
		assertSends(a, "PhotoViewerCommand", "Photo Viewer", new String[] { "Slideshow" }, "Slideshow");
	}

	@Test
	public void televisionArrowsNumbersRecording() throws Exception {
		loadApplications();
		Activity a = open(MainActivity.class, "TV");
		// On the TV screen the left and right arrows change the volume, up and down change the
		// channel, and Center shows info.
		assertSends(a, "TelevisionCommand", "TV Viewer", new String[] { "Left", "Right", "Up", "Down", "Center" },
				"ChangeVolumeDown", "ChangeVolumeUp", "ChangeChannelUp", "ChangeChannelDown", "ShowInfo");
		click(a, "Numbers");
		assertSends(a, "TelevisionCommand", "TV Viewer", new String[] { "7" }, "7");
		click(a, "Recording");
		assertSends(a, "TelevisionCommand", "TV Viewer", new String[] { "Record" }, "Record");
	}

	/**
	 * Builds application items that hold only a name, which is enough for the store and for
	 * matching by name.
	 */
	private static List<ApplicationItem> names(String... names) {
		List<ApplicationItem> l = new ArrayList<>();
		for (String n : names) {
			ApplicationItem i = new ApplicationItem();
			i.name = n;
			l.add(i);
		}
		return l;
	}

	@Test
	public void mediaCenterKeysSpecialsAndKeyboard() throws Exception {
		// Applications are stored directly instead of being loaded, so Audio, Video and Picture
		// each hold an entry named after the media center; no TV class is stored.
		Applications apps = new Applications();
		apps.ipAddress = "127.0.0.1";
		apps.apps = new HashMap<>();
		apps.apps.put("MediaCenter", names("Media Center"));
		apps.apps.put("Audio", names("Music Player", "Media Center Music"));
		apps.apps.put("Video", names("Movie Player", "Media Center Video"));
		apps.apps.put("Picture", names("Media Center Pictures"));
		DataProvider dp = new DataProvider(TestSupport.context());
		dp.addApplications(apps);
		// Media Center is set as the MediaCenter default, so its commands name it.
		dp.setDefaultApplication("127.0.0.1", "MediaCenter", "Media Center");
		MediaCenter a = open(MainActivity.class, "Media center");

		assertSends(a, "MediaCenterCommand", "Media Center", new String[] { "Center", "Up", "Back" },
				"Enter", "Up", "Back");
		click(a, "Specials");
		// With the run-activity box unchecked, the Specials buttons only send Open methods.
		assertSends(a, "MediaCenterCommand", "Media Center", new String[] { "Audio", "Video", "Pictures", "TV" },
				"OpenAudio", "OpenVideo", "OpenPicture", "OpenTelevision");

		((CheckBox) a.findViewById(R.id.chkRunActivity)).setChecked(true);
		// Once the box is checked, the same buttons start the matching screen instead of sending a
		// command.
		click(a, "Video");
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		// The extra holds the media-center-named entry of the Video class, and the screen it
		// starts names that application in its commands.
		assertEquals("Media Center Video", video.getStringExtra(TemplateActivity.START_PARAM_DEFAULT_APP));
		assertSends(start(video), "VideoPlayerCommand", "Media Center Video", new String[] { "Play" }, "Play");
		click(a, "Audio");
		assertEquals("Media Center Music", shadowOf(a).getNextStartedActivity()
				.getStringExtra(TemplateActivity.START_PARAM_DEFAULT_APP));
		click(a, "TV"); // the PC lists no TV application
		Intent tv = shadowOf(a).getNextStartedActivity();
		assertEquals(TVControl.class.getName(), tv.getComponent().getClassName());
		assertNull(tv.getStringExtra(TemplateActivity.START_PARAM_DEFAULT_APP));
		assertNull(pc.await("", 200));

		click(a, "Keyboard");
		assertEquals(KeyboardEmulator.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mediaCenterWithoutMatchingAppOpensTheScreenOnItsStoredDefault() throws Exception {
		loadApplications(); // the PC names no "Media Center..." video application
		MediaCenter a = open(MainActivity.class, "Media center");
		click(a, "Specials");
		((CheckBox) a.findViewById(R.id.chkRunActivity)).setChecked(true);
		click(a, "Video");
		Intent video = shadowOf(a).getNextStartedActivity();
		// With no media-center-named video entry, no extra is passed, and the started screen falls
		// back to the stored Video default, Movie Player.
		assertNull(video.getStringExtra(TemplateActivity.START_PARAM_DEFAULT_APP));
		assertSends(start(video), "VideoPlayerCommand", "Movie Player", new String[] { "Play" }, "Play");
	}
}
