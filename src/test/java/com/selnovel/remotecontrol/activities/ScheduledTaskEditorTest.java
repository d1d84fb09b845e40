/*
 * Robolectric tests of the scheduled-task list in ScheduledTaskEditor and of
 * ScheduledTaskItemEditor, the form it starts for a result. Each test begins in open, which stores
 * one computer and captures the list view. itemEditor takes the started-for-result intent, keeps
 * it in started and builds the form from it. ok clicks OK and hands the form's result code back to
 * the list activity, which then shows the saved task. fill drives the form's SSID, time pickers
 * and day picker, and row reads a freshly built row view so the asserts see the adapter's current
 * data.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.click;
import static com.selnovel.remotecontrol.TestSupport.context;
import static com.selnovel.remotecontrol.TestSupport.contextMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.adapters.ScheduledTaskAdapter;
import com.selnovel.remotecontrol.controls.MultiChoiceSpinner;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;
import com.selnovel.remotecontrol.utils.dataobjects.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 23: scheduled tasks through ScheduledTaskEditor and ScheduledTaskItemEditor */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTaskEditorTest {

	private ScheduledTaskEditor editor;
	private ListView list;
	private Intent started;

	@Before
	public void open() {
		// Tasks are read back by this computer's address, so tasks() must query the same address.
		TestSupport.addComputer("PC", "10.86.37.1", "AA:BB:CC:DD:EE:FF");
		editor = Robolectric.buildActivity(ScheduledTaskEditor.class).setup().get();
		list = (ListView) editor.findViewById(R.id.lvData);
	}

	private List<ScheduledTask> tasks() {
		return new DataProvider(editor).getScheduledTasks("10.86.37.1", false);
	}

	private ScheduledTaskItemEditor itemEditor() {
		// Reading the request consumes it. started is kept because ok later passes it to
		// receiveResult to match the original request.
		started = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(ScheduledTaskItemEditor.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ScheduledTaskItemEditor.class, started).setup().get();
	}

	/**
	 * Start minutes are always 0 and end minutes 30, so start 8 with end 22 shows as 8:00 AM -
	 * 10:30 PM. Each day index reopens the MultiChoiceSpinner dialog, toggles that item and
	 * presses button -3 (BUTTON_NEUTRAL) to close it. A day that is already ticked therefore gets
	 * unticked.
	 */
	private void fill(ScheduledTaskItemEditor item, String ssid, int start, int end, int... days) {
		((EditText) item.findViewById(R.id.etHomeSSID)).setText(ssid);
		((TimePicker) item.findViewById(R.id.tpStart)).setCurrentHour(start);
		((TimePicker) item.findViewById(R.id.tpStart)).setCurrentMinute(0);
		((TimePicker) item.findViewById(R.id.tpEnd)).setCurrentHour(end);
		((TimePicker) item.findViewById(R.id.tpEnd)).setCurrentMinute(30);
		for (int d : days) {
			item.findViewById(R.id.spDays).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, d, d);
			ShadowAlertDialog.getLatestAlertDialog().getButton(-3).performClick();
		}
	}

	private void ok(ScheduledTaskItemEditor item) {
		click(item, "OK");
		// isFinishing shows the form accepted its input. The result is then delivered by hand,
		// because activities built separately by Robolectric do not pass results to each other.
		assertTrue(item.isFinishing());
		shadowOf(editor).receiveResult(started, shadowOf(item).getResultCode(), null);
	}

	/** A row's text view (or check box, as "true"/"false") */
	private String row(int position, int id) {
		// A null convertView makes the adapter inflate a new row, so the read does not depend on
		// the ListView's own layout pass.
		View v = list.getAdapter().getView(position, null, list).findViewById(id);
		return v instanceof CheckBox ? "" + ((CheckBox) v).isChecked() : ((TextView) v).getText().toString();
	}

	@Test
	public void addEditCopyDeleteAndToggleShowInTheList() {
		click(editor, "Add");
		ScheduledTaskItemEditor item = itemEditor();
		// Day indices 1 and 3 appear as Mon, Wed. A new task is labelled Wake on LAN and starts
		// enabled.
		fill(item, "HomeNet", 8, 22, 1, 3);
		ok(item);
		assertEquals("Wake on LAN", row(0, R.id.tvLabel));
		assertEquals("Mon, Wed", row(0, R.id.tvDays));
		assertEquals("8:00 AM - 10:30 PM", row(0, R.id.tvHours));
		assertEquals("true", row(0, R.id.chkEnabled));

		// tap toggles enabled
		shadowOf(Looper.getMainLooper()).idle();
		// A plain tap on a row flips its enabled flag in both the row and the stored task.
		shadowOf(list).performItemClick(0);
		assertEquals("false", row(0, R.id.chkEnabled));
		assertFalse(tasks().get(0).IsEnabled);

		// edit: the stored task is loaded (days included) and saved changed
		contextMenu(list, 0, 0);
		// Context action 0 opened the editor with the stored task loaded. Further down, action 2
		// copies a task and action 1 deletes one.
		item = itemEditor();
		assertEquals("HomeNet", ((EditText) item.findViewById(R.id.etHomeSSID)).getText().toString());
		assertEquals("Monday, Wednesday", ((MultiChoiceSpinner) item.findViewById(R.id.spDays)).getSelectedItem());
		// Because fill toggles days, adding day 5 to the loaded Monday and Wednesday gives Mon,
		// Wed, Fri. The edit replaces the task, so the count stays at 1.
		fill(item, "Office", 9, 10, 5);
		ok(item);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Mon, Wed, Fri", row(0, R.id.tvDays));
		assertEquals("9:00 AM - 10:30 AM", row(0, R.id.tvHours));
		assertEquals("Office", tasks().get(0).HomeSSID);

		// copy, then delete the first
		contextMenu(list, 0, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(row(0, R.id.tvHours), row(1, R.id.tvHours));
		// Deleting the first row toasts done and removes it from both the adapter and the stored
		// tasks, which leaves just the copy.
		contextMenu(list, 0, 1);
		assertEquals(context().getString(R.string.lblDone), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, tasks().size());
	}

	@Test
	public void theItemEditorRefusesEmptySsidStartAfterEndAndNoDay() {
		click(editor, "Add");
		ScheduledTaskItemEditor item = itemEditor();
		// One form is reused for every case, so day toggles carry over. Case one ticks day 1, case
		// two adds none, and case three taps day 1 again, leaving no day ticked. Each case
		// therefore breaks exactly one rule, in order: empty SSID, start 11:00 after end 9:30,
		// then no day.
		Object[][] cases = { { "", 8, 9, new int[] { 1 }, R.string.txtTypeYourHomeWifiSSID },
				{ "HomeNet", 11, 9, new int[0], R.string.txtStartTimeMustBeBeforeEndTime },
				{ "HomeNet", 8, 9, new int[] { 1 }, R.string.txtNoDaySelected } }; // the tap unticks day 1
		for (Object[] c : cases) {
			fill(item, (String) c[0], (Integer) c[1], (Integer) c[2], (int[]) c[3]);
			click(item, "OK");
			assertEquals(context().getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
			// A refused OK leaves the form open. After the loop, the list store is checked to be
			// still empty.
			assertFalse(item.isFinishing());
		}
		assertEquals(0, tasks().size());
	}

	@Test
	public void anAdapterFilledThroughAddDrawsItsRows() {
		// Built directly and filled through add rather than from stored tasks. A task with only a
		// start time still draws, and its hours show just the start.
		ScheduledTaskAdapter a = new ScheduledTaskAdapter(editor, R.layout.row_scheduledtask);
		ScheduledTask t = new ScheduledTask();
		t.TimeStart = new Time(8, 0);
		a.add(t);
		list.setAdapter(a);
		assertEquals("8:00 AM", row(0, R.id.tvHours));
	}
}
