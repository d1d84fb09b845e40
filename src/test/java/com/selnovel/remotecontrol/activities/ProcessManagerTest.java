/*
 * Drives the task manager from SystemTools against a PcStandIn that runs the requested processes
 * on the machine running the tests, so a started command appears in the list with a process ID
 * checked through ProcessHandle. listShowing waits until both the adapter and the drawn rows reach
 * the expected count. The first test follows one process through Run, reload, activate, a
 * cancelled kill and a confirmed kill; the second checks how typed input is split into file and
 * parameters; the third draws a row through the adapter.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.contextMenu;
import static com.selnovel.remotecontrol.TestSupport.received;
import static com.selnovel.remotecontrol.TestSupport.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.adapters.ProcessListAdapter;
import com.selnovel.remotecontrol.utils.dataobjects.ProcessInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 19: SystemTools → ProcessManager against the stand-in */
@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest {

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

	private static ListView listShowing(Activity a, int rows) {
		ListView lv = ((ProcessManager) a).getListView();
		// All three conditions are needed: an adapter, its item count and the drawn child views,
		// so getChildAt works once this returns.
		TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
		return lv;
	}

	@Test
	public void startListActivateAndKillAProcess() throws Exception {
		Activity a = TestSupport.open(SystemTools.class, "Task manager");
		assertEquals(ProcessManager.class, a.getClass());
		// Opening the screen sends a Get at once, and the list then shows no rows.
		assertTrue(pc.await("ProcessCommand", 5000).contains("\"Method\":\"Get\""));
		listShowing(a, 0);

		pc.clear();
		shadowOf(a).clickMenuItem(R.id.muStartCustom);
		// "sleep 30" splits into File "sleep" and Parameters "30".
		typeAndOk("sleep 30");
		JSONObject run = received(pc, "ProcessCommand");
		assertEquals("Run", run.getString("Method"));
		assertEquals("sleep", run.getString("File"));
		assertEquals("30", run.getString("Parameters"));

		shadowOf(a).clickMenuItem(R.id.muReload);
		ListView lv = listShowing(a, 1);
		View row = lv.getChildAt(0);
		assertEquals("sleep", ((TextView) row.findViewById(R.id.pmrow_Name)).getText().toString());
		String id = ((TextView) row.findViewById(R.id.pmrow_ID)).getText().toString();
		// The row's ID must belong to a live process on this machine.
		assertTrue(ProcessHandle.of(Long.parseLong(id)).get().isAlive());

		pc.clear();
		// Context menu item 1 on row 0 activates the process; item 0 asks to kill it.
		contextMenu(lv, 0, 1);
		JSONObject act = received(pc, "ProcessCommand");
		assertEquals("ActivateProcess", act.getString("Method"));
		assertEquals(Long.parseLong(id), act.getLong("ID"));

		pc.clear();
		contextMenu(lv, 0, 0);
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the confirmation sends nothing, so the cleared log stays empty.
		assertTrue(pc.received().isEmpty());
		contextMenu(lv, 0, 0);
		sure = (AlertDialog) ShadowDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject kill = received(pc, "ProcessCommand");
		assertEquals("Kill", kill.getString("Method"));
		assertEquals(Long.parseLong(id), kill.getLong("ID"));
		// After the confirmed kill the list reloads to no rows, and the process is either gone or
		// no longer alive.
		listShowing(a, 0);
		assertTrue(ProcessHandle.of(Long.parseLong(id)).map(p -> !p.isAlive()).orElse(true));
	}

	@Test
	public void theFirstWordIsTheFileTheRestItsParametersAndEmptyInputStartsNothing() throws Exception {
		// Built directly; it still reaches the PcStandIn through the computer added in setUp.
		Activity a = Robolectric.buildActivity(ProcessManager.class).setup().get();
		listShowing(a, 0);
		// Empty input starts nothing, so three entries give two Run commands; for "true -a  -b "
		// the first word is the file, and the rest keeps its inner double space but loses the
		// trailing one.
		for (String typed : new String[] { "", "true", "true -a  -b " }) {
			shadowOf(a).clickMenuItem(R.id.muStartCustom);
			typeAndOk(typed);
		}
		TestSupport.idleUntil(() -> pc.received().stream().filter(s -> s.contains("\"Run\"")).count() == 2);
		List<JSONObject> runs = new ArrayList<>();
		for (String s : pc.received())
			if (s.contains("\"Run\""))
				runs.add(new JSONObject(s.substring(s.indexOf('{'))));
		assertEquals(2, runs.size());
		assertEquals("true", runs.get(0).getString("File"));
		// A single word yields no Parameters key at all.
		assertTrue(!runs.get(0).has("Parameters"));
		assertEquals("true", runs.get(1).getString("File"));
		assertEquals("-a  -b", runs.get(1).getString("Parameters"));
	}

	@Test
	public void anAdapterFilledThroughAddDrawsItsRows() {
		// A null convertView and parent make getView inflate a fresh row, which must show the ID
		// as text.
		ProcessListAdapter a = new ProcessListAdapter(TestSupport.context(), R.layout.row_processmanager);
		ProcessInfo p = new ProcessInfo();
		p.ID = 42;
		a.add(p);
		assertEquals("42", ((TextView) a.getView(0, null, null).findViewById(R.id.pmrow_ID)).getText().toString());
	}
}
