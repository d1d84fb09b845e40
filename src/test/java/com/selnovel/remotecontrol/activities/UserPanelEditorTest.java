/*
 * Robolectric tests of UserPanelEditor opened for the JoyPad panel from RemotePreference, and of
 * the JoyPad user panel that shows what was saved there. openFromPreferences starts a PcStandIn,
 * stores a computer, taps the editor's preference row and builds the editor from the intent it
 * starts. Every test stops pc in finally because that helper started it. Items are added through
 * the menu's UserMenuEditorDialog, where the TimePicker's hour and minute carry an item's row and
 * order. shown reads the list back as text.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.contextMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.dialogs.UserMenuEditorDialog;
import com.selnovel.remotecontrol.utils.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: preferences → UserPanelEditor (JoyPad), then the joypad's user panel */
@RunWith(RobolectricTestRunner.class)
public class UserPanelEditorTest {

	private PcStandIn pc;

	private UserPanelEditor openFromPreferences() throws Exception {
		pc = TestSupport.startPc();
		TestSupport.addComputer("PC", "127.0.0.1", "");
		RemotePreference prefs = Robolectric.buildActivity(RemotePreference.class).setup().get();
		// The preference is found by walking the ListView and matching keys as strings, so the
		// click goes through the list the way a tap would.
		ListView list = prefs.getListView();
		String key = prefs.getString(R.string.PROPERTY_OPEN_JOYPAD_USER_PANEL_EDITOR);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
			}
		}
		Intent i = shadowOf(prefs).getNextStartedActivity();
		// The data string names the panel type the editor works on.
		assertEquals("JoyPad", i.getDataString());
		return TestSupport.start(i);
	}

	private static UserMenuEditorDialog dialog() {
		// Returns the most recent dialog. After a cancel or a refused OK, that can still be the
		// dialog just used.
		return (UserMenuEditorDialog) ShadowDialog.getLatestDialog();
	}

	private static TimePicker picker() {
		// The picker's hour holds the item's row and its minute holds the order.
		return (TimePicker) dialog().findViewById(R.id.dataValuePicker);
	}

	private static void fillAndOk(String label, String command, int row, int order) {
		((EditText) dialog().findViewById(R.id.etButtonLabel)).setText(label);
		((EditText) dialog().findViewById(R.id.etCommand)).setText(command);
		picker().setCurrentHour(row);
		picker().setCurrentMinute(order);
		dialog().findViewById(R.id.btnOk).performClick();
	}

	private static void add(UserPanelEditor ed, String label, String command, int row, int order) {
		shadowOf(ed).clickMenuItem(R.id.muAdd);
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh Add dialog starts at row 1, order 1.
		assertEquals(1, (int) picker().getCurrentHour());
		assertEquals(1, (int) picker().getCurrentMinute());
		fillAndOk(label, command, row, order);
	}

	/** The list as shown: label command row order, one line each */
	private static String shown(UserPanelEditor ed) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		ListView list = ed.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			for (int c = 0; c < row.getChildCount(); c++) {
				// Each row holds four text views: label, command, row and order. A space follows
				// the first three and a newline the last, as in "Home {HOME} 2 1\n".
				sb.append(((TextView) row.getChildAt(c)).getText()).append(c < 3 ? " " : "\n");
			}
		}
		return sb.toString();
	}

	@Test
	public void addEditDeleteThenTheJoypadUserPanelSendsThem() throws Exception {
		UserPanelEditor ed = openFromPreferences();
		try {
			add(ed, "Home", "{HOME}", 2, 1);
			add(ed, "Tab", "{TAB}", 3, 2);
			add(ed, "Esc", "{ESC}", 2, 2);
			assertEquals("Done", ShadowToast.getTextOfLatestToast());
			// Esc was added last but is listed second, because the list is sorted by row, then
			// order: (2,1), (2,2), (3,2).
			assertEquals("Home {HOME} 2 1\nEsc {ESC} 2 2\nTab {TAB} 3 2\n", shown(ed));
			// edit: the dialog holds the item, row and order kept
			contextMenu(ed.getListView(), 2, 0);
			// Context action 0 on position 2 edits Tab, and the dialog opens with its stored
			// label.
			assertEquals("Tab", ((EditText) dialog().findViewById(R.id.etButtonLabel)).getText().toString());
			// Passing the picker's current values back keeps row 3 and order 2, so only the label
			// changes and the row stays in place.
			fillAndOk("Tabulator", "{TAB}", picker().getCurrentHour(), picker().getCurrentMinute());
			assertEquals("Home {HOME} 2 1\nEsc {ESC} 2 2\nTabulator {TAB} 3 2\n", shown(ed));
			contextMenu(ed.getListView(), 1, 1); // delete
			assertEquals("Home {HOME} 2 1\nTabulator {TAB} 3 2\n", shown(ed));
			// an edit that is cancelled, then Add: a new item, Home stays
			contextMenu(ed.getListView(), 0, 0);
			// A cancelled edit must not leave the dialog editing Home. The next Add creates a new
			// item at (2,2), and Home at (2,1) is unchanged.
			dialog().findViewById(R.id.btnCancel).performClick();
			add(ed, "End", "{END}", 2, 2);
			assertEquals("Home {HOME} 2 1\nEnd {END} 2 2\nTabulator {TAB} 3 2\n", shown(ed));

			JoyPad pad = TestSupport.open(SystemTools.class, "Joypad");
			TestSupport.click(pad, "User");
			ViewGroup panel = (ViewGroup) ((ViewGroup) pad.findViewById(R.id.contentHolder)).getChildAt(0);
			// Rows 2 and 3 give two panel rows. End has order 2, so it is the second child of the
			// first row, and Tabulator is the only child of the second.
			assertEquals(2, panel.getChildCount()); // [Home][End], then [Tabulator]
			assertEquals("End", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(1)).getText().toString());
			assertEquals("Tabulator", ((TextView) ((ViewGroup) panel.getChildAt(1)).getChildAt(0)).getText().toString());
			TestSupport.click(pad, "Tabulator");
			// Pressing a panel button sends a KeyboardCommand whose KeyCode is the item's command
			// text.
			assertEquals("{TAB}", TestSupport.received(pc, "KeyboardCommand").getString("KeyCode"));
		} finally {
			pc.stop();
		}
	}

	@Test
	public void aDeleteKeepsTheSameButtonOfAnotherPanel() throws Exception {
		UserPanelEditor ed = openFromPreferences();
		try {
			add(ed, "Home", "{HOME}", 1, 1);
			DataProvider dp = new DataProvider(ed);
			// The joypad item is copied into the audio panel. Deleting it from the joypad must
			// leave the audio copy, so a delete only touches its own panel type.
			dp.addCustomControlItem(DataProvider.MEDIA_TYPE_AUDIO, dp.getCustomControlItems(DataProvider.MEDIA_TYPE_JOYPAD).get(0));
			contextMenu(ed.getListView(), 0, 1); // delete
			assertEquals("", shown(ed));
			assertEquals(1, dp.getCustomControlItems(DataProvider.MEDIA_TYPE_AUDIO).size());
		} finally {
			pc.stop();
		}
	}

	@Test
	public void anEmptyLabelOrCommandIsRefused() throws Exception {
		UserPanelEditor ed = openFromPreferences();
		try {
			// An empty label is refused with a toast and the dialog stays open. The next attempt
			// reuses that same dialog with a label but an empty command.
			add(ed, "", "{TAB}", 1, 1);
			assertEquals(ed.getString(R.string.txtLabelMustBeSet), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog().isShowing());
			fillAndOk("Tab", "", 1, 1);
			assertEquals(ed.getString(R.string.txtCommandMustBeSet), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog().isShowing());
			// Neither refused attempt stored an item.
			assertEquals(0, new DataProvider(ed).getCustomControlItems(DataProvider.MEDIA_TYPE_JOYPAD).size());
		} finally {
			pc.stop();
		}
	}
}
