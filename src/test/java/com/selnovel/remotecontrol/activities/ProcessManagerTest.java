package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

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

	/** Opens a screen through the SystemTools button with that text, as a user does */
	static Activity openFromSystemTools(String button) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity tools = Robolectric.buildActivity(SystemTools.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		tools.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent i = shadowOf(tools).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> c = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void typeAndOk(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etValue)).setText(text);
		d.findViewById(R.id.btnOk).performClick();
	}

	private static ListView listShowing(Activity a, int rows) {
		ListView lv = ((ProcessManager) a).getListView();
		TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
		return lv;
	}

	private static void contextItem(ListView lv, int row, int item) {
		lv.showContextMenuForChild(lv.getChildAt(row));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
	}

	static JSONObject sent(PcStandIn pc) throws Exception {
		String s = pc.await("ProcessCommand", 5000);
		return new JSONObject(s.substring(s.indexOf('{')));
	}

	@Test
	public void startListActivateAndKillAProcess() throws Exception {
		Activity a = openFromSystemTools("Task manager");
		assertEquals(ProcessManager.class, a.getClass());
		assertTrue(pc.await("ProcessCommand", 5000).contains("\"Method\":\"Get\""));
		listShowing(a, 0);

		pc.clear();
		shadowOf(a).clickMenuItem(R.id.muStartCustom);
		typeAndOk("sleep 30");
		JSONObject run = sent(pc);
		assertEquals("Run", run.getString("Method"));
		assertEquals("sleep", run.getString("File"));
		assertEquals("30", run.getString("Parameters"));

		shadowOf(a).clickMenuItem(R.id.muReload);
		ListView lv = listShowing(a, 1);
		View row = lv.getChildAt(0);
		assertEquals("sleep", ((TextView) row.findViewById(R.id.pmrow_Name)).getText().toString());
		String id = ((TextView) row.findViewById(R.id.pmrow_ID)).getText().toString();
		assertTrue(ProcessHandle.of(Long.parseLong(id)).get().isAlive());

		pc.clear();
		contextItem(lv, 0, 1);
		JSONObject act = sent(pc);
		assertEquals("ActivateProcess", act.getString("Method"));
		assertEquals(Long.parseLong(id), act.getLong("ID"));

		pc.clear();
		contextItem(lv, 0, 0);
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pc.received().isEmpty());
		contextItem(lv, 0, 0);
		sure = (AlertDialog) ShadowDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject kill = sent(pc);
		assertEquals("Kill", kill.getString("Method"));
		assertEquals(Long.parseLong(id), kill.getLong("ID"));
		listShowing(a, 0);
		assertTrue(ProcessHandle.of(Long.parseLong(id)).map(p -> !p.isAlive()).orElse(true));
	}

	@Test
	public void theFirstWordIsTheFileTheRestItsParametersAndEmptyInputStartsNothing() throws Exception {
		Activity a = Robolectric.buildActivity(ProcessManager.class).setup().get();
		listShowing(a, 0);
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
		assertTrue(!runs.get(0).has("Parameters"));
		assertEquals("true", runs.get(1).getString("File"));
		assertEquals("-a  -b", runs.get(1).getString("Parameters"));
	}
}
