/*
 * Tests MainActivity's launch work: database creation and seeding on the first run, default panel
 * settings, the wizard launch, the locale, and the trial check. The trial tests store a first-use
 * time in the past and then check which activities are started.
 */
package com.selnovel.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 1: launch, first start and the trial's end */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The Robolectric application, which each test starts with fresh settings and a fresh
	 * database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the first column of the first row. It is only for single-value count queries. The
	 * cursor is closed by try-with-resources.
	 */
	private int count(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void firstRunCreatesTablesFillsSourcesStoresPanelsAndOpensWizardOnce() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		SQLiteDatabase db = new DataProvider(context).getReadableDatabase();
		// All six tables must exist after one launch.
		assertEquals(6, count(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN "
				+ "('MediaSources','Computers','Applications','CustomLayout','ScheduledEvents','IRCommands')"));
		// Kept so the second launch can be checked for duplicated rows.
		int sources = count(db, "SELECT count(*) FROM MediaSources");
		// Three media sources are seeded in total across the Audio, Video and Picture types.
		assertEquals(3, new DataProvider(context).getMediaSources(DataProvider.getClassTypeValue("Audio")).size()
				+ new DataProvider(context).getMediaSources(DataProvider.getClassTypeValue("Video")).size()
				+ new DataProvider(context).getMediaSources(DataProvider.getClassTypeValue("Picture")).size());
		PropertyProvider pp = PropertyProvider.getProvider(context);
		assertEquals("btnHeaderLayout:true;btnHeaderUser:true", pp.getString(R.string.PROPERTY_AUDIO_PANEL_ITEMS));
		assertEquals("btnHeaderUser:true", pp.getString(R.string.PROPERTY_JOYPAD_PANEL_ITEMS));
		for (int id : new int[] { R.string.PROPERTY_MEDIACENTER_PANEL_ITEMS, R.string.PROPERTY_PICTURE_PANEL_ITEMS,
				R.string.PROPERTY_TV_PANEL_ITEMS, R.string.PROPERTY_VIDEO_PANEL_ITEMS }) {
			// Only the end is fixed for these panels, so any items before btnHeaderUser:true are
			// allowed.
			assertTrue(pp.getString(id).endsWith("btnHeaderUser:true"));
		}
		assertEquals(FirstStartActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a second start does not fill the tables again
		Robolectric.buildActivity(MainActivity.class).setup();
		// An unchanged MediaSources count shows that seeding runs only once.
		assertEquals(sources, count(db, "SELECT count(*) FROM MediaSources"));
	}

	@Test
	@Config(qualifiers = "fr")
	public void withoutALocaleOverrideThePhonesLanguageStays() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The "fr" qualifier sets the device language. Without an override, the activity keeps it.
		assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void afterTheTrialWithoutCodeUnlockIsOpenedForAResult() {
		// Three days in milliseconds is 259,200,000. The L keeps the arithmetic in long.
		PropertyProvider.getProvider(context).setProperty(R.string.PROPERTY_FIRST_TIME,
				System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(context.getString(R.string.txtSryTimeExceed), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult unlock = shadowOf(a).getNextStartedActivityForResult();
		// The wizard and UnlockActivity may be started in either order, so the second started
		// intent is taken when the first is not UnlockActivity.
		if (!unlock.intent.getComponent().getClassName().equals(UnlockActivity.class.getName())) {
			unlock = shadowOf(a).getNextStartedActivityForResult(); // the wizard follows it
		}
		assertEquals(UnlockActivity.class.getName(), unlock.intent.getComponent().getClassName());
		// UnlockActivity must be started for a result with CHECK_ID, so MainActivity can react to
		// the unlock.
		assertEquals(RC.Constants.CHECK_ID, unlock.requestCode);
	}

	@Test
	public void withinTheTrialNoUnlockIsOpened() {
		PropertyProvider.getProvider(context).setProperty(R.string.PROPERTY_FIRST_TIME,
				System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FirstStartActivity.class.getName(), next.getComponent().getClassName());
		// The wizard is the only activity started. No unlock follows.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
