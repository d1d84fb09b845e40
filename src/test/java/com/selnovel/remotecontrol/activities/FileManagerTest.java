/*
 * Drives the file manager opened from MainActivity against a PcStandIn whose C: drive is the
 * temporary folder built in openFromMain: a Music folder holding "a b.mp3" and "c.txt", and x.jpg
 * beside it. openFromMain also points the app at the PcStandIn's TCP port, skips the first-start
 * screen, loads the computer's applications and makes Radio Tuner the Audio default, which the
 * context menu test relies on. shown waits for a listing to finish and renders it as text, while
 * open, key and menu act on rows, so the tests alternate an action with a call to shown. The tests
 * cover navigation, filtering, the custom location dialog, the row context menus and the optical
 * drive menu.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.context;
import static com.selnovel.remotecontrol.TestSupport.pick;
import static com.selnovel.remotecontrol.TestSupport.received;
import static com.selnovel.remotecontrol.TestSupport.settings;
import static com.selnovel.remotecontrol.TestSupport.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.utils.ComputerApplicationLoader;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Job 16: the file manager against the stand-in, C:\ mapped to a prepared folder */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PcStandIn pc;
	private FileManager fm;
	private ListView lv;

	@Before
	public void openFromMain() throws Exception {
		// The files are created before the PcStandIn starts; the results of mkdir and
		// createNewFile are ignored because a fresh TemporaryFolder is empty.
		File c = tmp.getRoot();
		new File(c, "Music").mkdir();
		new File(c, "Music/a b.mp3").createNewFile();
		new File(c, "Music/c.txt").createNewFile();
		new File(c, "x.jpg").createNewFile();
		pc = new PcStandIn(null, c.getPath());
		// The listening port is not fixed here; it is read back through port() for the app's
		// settings.
		pc.start(0);
		settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP");
		settings().setProperty(context().getString(R.string.PROPERTY_IP_PORT), pc.port());
		settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		Computer pcEntry = TestSupport.addComputer("PC", "127.0.0.1", "");
		// Loads the application data for the new entry, which supplies the Movie Player and Photo
		// Viewer names that the context menu test expects.
		new ComputerApplicationLoader(context()).loadData(pcEntry, true);
		new DataProvider(context()).setDefaultApplication("127.0.0.1", "Audio", "Radio Tuner");
		fm = TestSupport.open(MainActivity.class, "File manager");
		lv = fm.findViewById(R.id.lvData);
	}

	@After
	public void stopPc() {
		pc.stop();
	}

	/** Waits for the running load to end; then the rows as "name:icon", and the location */
	private String shown() throws Exception {
		// The wait ends only when an adapter is set and the private mLoadingData flag, read
		// through reflection, is false.
		Field loading = FileManager.class.getDeclaredField("mLoadingData");
		loading.setAccessible(true);
		TestSupport.idleUntil(() -> {
			try {
				return lv.getAdapter() != null && !loading.getBoolean(fm);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The looper is idled and the rows are laid out so that getChildCount covers every row
		// before they are read.
		shadowOf(lv).populateItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// The icon is named by its resource entry with the "ic_filemanager_" prefix removed,
			// so each row reads like "Music:folder " and the text ends with "@ " and the location,
			// which is empty on the drive list.
			int icon = shadowOf(((ImageView) lv.getChildAt(i).findViewById(R.id.fmrow_image)).getDrawable()).getCreatedFromResId();
			sb.append(lv.getItemAtPosition(i)).append(':')
					.append(context().getResources().getResourceEntryName(icon).replace("ic_filemanager_", "")).append(' ');
		}
		return sb + "@ " + ((TextView) fm.findViewById(R.id.tvLocation)).getText();
	}

	private int row(String name) {
		// Rows match on their item's toString; the first match wins and a missing name fails the
		// test.
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i).toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private void open(String name) {
		shadowOf(lv).performItemClick(row(name));
	}

	/** Into C:\Music, each list loaded; then forgets what the PC received */
	private void openMusicFolder() throws Exception {
		shown();
		open("C:");
		shown();
		open("Music");
		shown();
		// The log is cleared last, so the next received() call reads only commands sent by the
		// test itself.
		pc.clear();
	}

	private void key(int code) {
		// Only ACTION_DOWN is dispatched; no ACTION_UP follows.
		fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Long press on a row, then the menu items in turn */
	private void menu(String name, String... items) {
		// getChildAt takes the row index as a child index, which matches the adapter position
		// while the list is shown from its first row.
		lv.showContextMenuForChild(lv.getChildAt(row(name)));
		for (String item : items) {
			pick(item);
		}
	}

	@Test
	public void drivesFoldersAndFilesWithIconsIntoUpBackAndHome() throws Exception {
		assertEquals("C::harddrive D::opticaldrive @ ", shown());
		open("C:");
		// The location reads "C:" when the folder is opened from the drive list but "C:\" when it
		// is reached again through "..".
		assertEquals("..:back Music:folder x.jpg:file @ C:", shown());
		open("Music");
		assertEquals("..:back a b.mp3:file c.txt:file @ C:\\Music", shown());
		open("..");
		assertEquals("..:back Music:folder x.jpg:file @ C:\\", shown());
		open("x.jpg"); // a file is not a folder: its name is shown, the list stays
		assertEquals("x.jpg", ShadowToast.getTextOfLatestToast());
		open("Music");
		assertEquals("..:back a b.mp3:file c.txt:file @ C:\\Music", shown());
		// Back goes up one level like "..", and Home returns to the drive list with an empty
		// location.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("..:back Music:folder x.jpg:file @ C:\\", shown());
		open("Music");
		shown();
		key(KeyEvent.KEYCODE_HOME);
		assertEquals("C::harddrive D::opticaldrive @ ", shown());
	}

	@Test
	public void filterToggleListsOnlyMatchingFiles() throws Exception {
		openMusicFolder();
		((EditText) fm.findViewById(R.id.etFilter)).setText("*.mp3");
		// Turning the filter on sends the typed pattern and lists only matching files; turning it
		// off sends "*.*" and lists both files again.
		fm.findViewById(R.id.tbFilter).performClick();
		assertEquals("..:back a b.mp3:file @ C:\\Music", shown());
		assertEquals("*.mp3", received(pc, "FileManagerCommand").getString("Filter"));
		fm.findViewById(R.id.tbFilter).performClick();
		assertEquals("..:back a b.mp3:file c.txt:file @ C:\\Music", shown());
		assertEquals("*.*", received(pc, "FileManagerCommand").getString("Filter"));
	}

	@Test
	public void customLocationLoadsATypedFolderRefusesEmptyAndIsPrefilled() throws Exception {
		shown();
		shadowOf(fm).clickMenuItem(R.id.muOpenCustomLocation);
		// OK with an empty field leaves the dialog open and the listing unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("C::harddrive D::opticaldrive @ ", shown());
		typeAndOk("C:\\Music");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("..:back a b.mp3:file c.txt:file @ C:\\Music", shown());
		shadowOf(fm).clickMenuItem(R.id.muOpenCustomLocation);
		// Reopening the dialog fills it with the folder that is shown.
		assertEquals("C:\\Music", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etValue)).getText().toString());
	}

	@Test
	public void contextMenuOpensInTheClassDefaultAppByOsAndAddsAFavourite() throws Exception {
		openMusicFolder();
		// Every open command carries the full path wrapped in double quotes, and each player item
		// names its own application.
		String path = "\"C:\\Music\\a b.mp3\"";
		menu("a b.mp3", "Video player");
		JSONObject c = received(pc, "VideoPlayerCommand");
		assertEquals("Movie Player Start " + path, c.getString("Application") + " " + c.getString("Method") + " " + c.getString("MethodParameter"));
		menu("a b.mp3", "Audio player");
		c = received(pc, "AudioPlayerCommand");
		assertEquals("Radio Tuner Start " + path, c.getString("Application") + " " + c.getString("Method") + " " + c.getString("MethodParameter"));
		menu("a b.mp3", "Picture viewer");
		c = received(pc, "PhotoViewerCommand");
		assertEquals("Photo Viewer Start " + path, c.getString("Application") + " " + c.getString("Method") + " " + c.getString("MethodParameter"));
		menu("a b.mp3", "Open by the PC");
		c = received(pc, "ProcessCommand");
		assertEquals("Run " + path, c.getString("Method") + " " + c.getString("File"));

		// The second item picks the media type under which the file is saved as a favourite.
		menu("a b.mp3", "Add to favorites", "Audio");
		assertEquals(context().getString(R.string.txtValueSaved, "a b.mp3"), ShadowToast.getTextOfLatestToast());
		fm.finish();
		// The Audio player's source spinner must offer the file as name=quoted path.
		AudioPlayer player = TestSupport.open(MainActivity.class, "Audio player");
		Spinner sources = player.findViewById(R.id.spinnerMediaSource);
		String offered = "";
		for (int i = 0; i < sources.getCount(); i++) {
			MediaSource ms = (MediaSource) sources.getItemAtPosition(i);
			offered += ms.Name + "=" + ms.URI + ";";
		}
		assertTrue(offered, offered.contains("a b.mp3=" + path + ";"));
	}

	@Test
	public void opticalDriveMenuOpensAndClosesTheCd() throws Exception {
		shown();
		// D: is listed as the optical drive; the first check reads only Method, the second also
		// reads the Drive field.
		menu("D:", "Open CD");
		assertEquals("OpenCD D:", received(pc, "MCICommand").getString("Method") + " D:");
		menu("D:", "Close CD");
		JSONObject c = received(pc, "MCICommand");
		assertEquals("CloseCD D:", c.getString("Method") + " " + c.getString("Drive"));
	}
}
