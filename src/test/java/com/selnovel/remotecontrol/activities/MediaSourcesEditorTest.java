/*
 * Opens the media sources editor the way the preferences screen does, by clicking its preference
 * and starting the intent that click launched, then adds and deletes sources through the options
 * menu. type picks the media type and runs the looper so the list reloads, menu fills the name and
 * URI fields and clicks a menu item, and list renders the shown sources as Name=URI pairs. The
 * tests check per-type lists, that the Audio player offers a saved source, the refusal of
 * incomplete input, the error shown by a failed save, and the row adapter.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.adapters.MediaSourcesAdapter;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 22: media sources, opened from the preferences' link */
@RunWith(RobolectricTestRunner.class)
public class MediaSourcesEditorTest {

	private MediaSourcesEditor editor;

	private void open() {
		RemotePreference prefs = Robolectric.buildActivity(RemotePreference.class).setup().get();
		prefs.findPreference(context().getString(R.string.PROPERTY_OPEN_MEDIA_SOURCES))
				.performClick(prefs.getPreferenceScreen());
		// The click only records the intent, so the editor is built from it here.
		Intent i = shadowOf(prefs).getNextStartedActivity();
		editor = Robolectric.buildActivity(MediaSourcesEditor.class, i).setup().get();
	}

	private void type(int position) {
		((Spinner) editor.findViewById(R.id.spinnerMediaSource)).setSelection(position);
		// Idling runs the selection handling, so the list for the new type is loaded before list()
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id, String name, String uri) {
		((EditText) editor.findViewById(R.id.etName)).setText(name);
		((EditText) editor.findViewById(R.id.etURI)).setText(uri);
		shadowOf(editor).clickMenuItem(id);
	}

	private String list() {
		ListView lv = (ListView) editor.findViewById(R.id.lvData);
		StringBuilder sb = new StringBuilder();
		// Items are read from the adapter, so no layout pass is needed.
		for (int i = 0; i < lv.getCount(); i++) {
			MediaSource ms = (MediaSource) lv.getItemAtPosition(i);
			sb.append(ms.Name).append('=').append(ms.URI).append(';');
		}
		return sb.toString();
	}

	@Test
	public void addAndDeletePerTypeAndThePlayerOffersTheSource() {
		TestSupport.addComputer("PC", "10.86.37.1", null);
		open();
		// Spinner position 1 is Video and 0 is Audio, as the tests use them.
		type(1); // Video
		menu(R.id.muAdd, "Films", "\"D:\\Films\"");
		assertEquals("Films saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Films=\"D:\\Films\";", list());
		type(0); // Audio: the list follows the type
		assertEquals("", list());
		menu(R.id.muAdd, "Music", "\"C:\\Music\"");
		menu(R.id.muAdd, "Radio", "\"C:\\Radio\"");
		// The delete is matched on the name and URI typed into the fields.
		menu(R.id.muDelete, "Radio", "\"C:\\Radio\"");
		assertEquals("Radio deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("Music=\"C:\\Music\";", list());

		Spinner offered = (Spinner) Robolectric.buildActivity(AudioPlayer.class).setup().get()
				.findViewById(R.id.spinnerMediaSource);
		// The Audio player's spinner has two entries and the saved source is at position 1, after
		// one other entry.
		assertEquals(2, offered.getCount());
		assertEquals("\"C:\\Music\"", ((MediaSource) offered.getItemAtPosition(1)).URI);
	}

	@Test
	public void aMissingNameOrUriIsRefused() {
		open();
		String refused = context().getString(R.string.txtIncompleteInputParameters);
		menu(R.id.muAdd, "", "\"C:\\Music\"");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// The toast record is reset, so the second assertion cannot pass on the first refusal's
		// toast.
		ShadowToast.reset();
		menu(R.id.muDelete, "Music", "");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// Neither refused call saved anything.
		assertEquals("", list());
	}

	@Test
	public void aFailedSaveIsShown() {
		open();
		// Dropping the table makes the next insert fail, and the toast carries the database's
		// error text.
		new DataProvider(context()).getWritableDatabase().execSQL("DROP TABLE MediaSources");
		menu(R.id.muAdd, "Music", "\"C:\\Music\"");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("no such table: MediaSources"));
	}

	@Test
	public void anAdapterFilledThroughAddDrawsItsRows() {
		MediaSourcesAdapter a = new MediaSourcesAdapter(context(), R.layout.row_mediasourceseditor);
		MediaSource ms = new MediaSource();
		ms.Name = "Films";
		a.add(ms);
		// A null convertView and parent make getView inflate a fresh row.
		assertEquals("Films", ((TextView) a.getView(0, null, null).findViewById(R.id.msrow_Name)).getText().toString());
	}
}
