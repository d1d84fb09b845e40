package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Job 5: ApplicationBrowser lists, reloads from the PC and sets the default application */
@RunWith(RobolectricTestRunner.class)
public class ApplicationBrowserTest {

	/**
	 * Builds the child view straight from the adapter, so the row need not be on screen; the view
	 * is assumed to be a TextView.
	 */
	private static String child(ExpandableListView lv, int group, int child) {
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		return ((TextView) ad.getChildView(group, child, false, null, lv)).getText().toString();
	}

	@Test
	public void listsStoredReloadsFromThePcAndSetsTheDefault() throws Exception {
		PcStandIn pc = TestSupport.startPc();
		try {
			TestSupport.addComputer("PC", "127.0.0.1", "");
			ApplicationItem old = new ApplicationItem();
			old.name = "Old Player";
			Applications stored = new Applications();
			stored.ipAddress = "127.0.0.1";
			stored.apps = Collections.singletonMap("Audio", Collections.singletonList(old));
			DataProvider dp = new DataProvider(TestSupport.context());
			dp.addApplications(stored);

			ApplicationBrowser a = Robolectric.buildActivity(ApplicationBrowser.class).setup().get();
			ExpandableListView lv = a.findViewById(R.id.lvData);
			// The adapter is set asynchronously after the screen starts, so the test waits for it
			// before counting groups.
			TestSupport.idleUntil(() -> lv.getExpandableListAdapter() != null);
			assertEquals(1, lv.getExpandableListAdapter().getGroupCount());
			assertEquals("Old Player", child(lv, 0, 0));

			((ViewGroup) lv.getParent()).getChildAt(1).performClick(); // Reload
			// The Reload control was taken as the second child of the list's parent, so a layout
			// change that moves it breaks the lookup.
			TestSupport.idleUntil(() -> lv.getExpandableListAdapter().getGroupCount() == 6);
			// This is checked only after the list has changed, by which time the command must
			// already have arrived.
			assertNotNull(pc.await("GetApplicationsCommand", 0));
			assertEquals("Music Player", child(lv, 0, 0));
			// A default application is labelled with its name followed by the default label in
			// parentheses; Movie Player in group 4 is shown as the default after the reload.
			assertEquals("Movie Player (" + a.getString(R.string.lblDefault) + ")", child(lv, 4, 0));

			// long press on "Radio Tuner", then "set as default"; again on the row, now the default: it stays
			for (int twice = 0; twice < 2; twice++) {
				// Expanding Audio makes visible child 2 its second application row (header at 0,
				// Music Player at 1, Radio Tuner at 2).
				lv.expandGroup(0);
				TestSupport.idleUntil(() -> lv.getChildCount() > 2);
				lv.getChildAt(2).performLongClick();
				// Item 0 of the long-press menu is used as set-as-default.
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
				assertEquals("Radio Tuner", dp.getDefaultApplication("127.0.0.1", "Audio"));
				// The row label refreshes after the store changes, so the test waits for it.
				TestSupport.idleUntil(() -> child(lv, 0, 1).equals("Radio Tuner (" + a.getString(R.string.lblDefault) + ")"));
			}
		} finally {
			pc.stop();
		}
	}
}
