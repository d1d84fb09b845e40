/*
 * Robolectric tests that reach the RemotePreference screen through MainActivity's menu and check
 * what each preference lists, what it writes to the settings and which editor it starts. Every
 * test must call open first, since it builds the activity held in prefs that pref, tap, choose and
 * ok all read from. Computers stored before open are the ones the computer list shows. Dialogs are
 * driven through tap, which clicks a preference, drains the main looper and takes the latest alert
 * dialog. ok and choose then drain the looper again, so the listeners' writes to settings are
 * visible to the asserts that follow.
 */
package com.selnovel.remotecontrol.activities;

import static com.selnovel.remotecontrol.TestSupport.context;
import static com.selnovel.remotecontrol.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.selnovel.remotecontrol.MainActivity;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 26: preferences, opened from MainActivity's menu */
@RunWith(RobolectricTestRunner.class)
public class RemotePreferenceTest {

	private RemotePreference prefs;

	private void open() {
		// Set before MainActivity is built, so its setup already sees the first-start screen
		// turned off.
		settings().setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.muPreferences);
		// The intent MainActivity queued for the menu click is replayed into a real build, so the
		// preference screen gets whatever MainActivity put into it.
		Intent i = shadowOf(main).getNextStartedActivity();
		prefs = Robolectric.buildActivity(RemotePreference.class, i).setup().get();
	}

	private Preference pref(int key) {
		return prefs.findPreference(context().getString(key));
	}

	/** Taps the preference and returns the dialog it shows */
	private AlertDialog tap(int key) {
		// performClick needs the owning PreferenceScreen. The looper is idled so posted work
		// finishes before the dialog is fetched. If the click shows no dialog, the result is
		// whichever alert dialog was shown last.
		pref(key).performClick(prefs.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int key, int index) {
		// clickOnItem picks by index in the preference's entry order, so the index notes in the
		// tests (TCP 0, Bluetooth 2, English 1) depend on that order.
		shadowOf(tap(key)).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Uses DataProvider directly instead of TestSupport.addComputer so the network type can be set
	 * to Bluetooth; the MAC becomes the computer's stored address.
	 */
	private void addLaptop() {
		Computer c = new Computer();
		c.Name = "Laptop";
		c.NetworkAddress = "00:11:22:33:44:55";
		c.NetworkType = Computer.NETWORK_TYPE_BLUETOOTH;
		new DataProvider(context()).addComputer(c);
	}

	@Test
	public void listsComputersStoresTypedSettingsAndOpensEachEditor() {
		TestSupport.addComputer("Desk", "10.86.37.1", null);
		addLaptop();
		open();
		ListPreference computers = (ListPreference) pref(R.string.PROPERTY_COMPUTER);
		// Each entry joins name and address with a newline, while the entry values are the bare
		// addresses. Both come in insertion order, so Desk, added first, is listed first.
		assertEquals("[Desk\n10.86.37.1, Laptop\n00:11:22:33:44:55]", Arrays.toString(computers.getEntries()));
		assertEquals("[10.86.37.1, 00:11:22:33:44:55]", Arrays.toString(computers.getEntryValues()));

		// number pickers store ints the senders read
		int[] keys = { R.string.PROPERTY_IP_PORT, R.string.PROPERTY_CHECK_ONLINE_REPEAT_VALUE, R.string.PROPERTY_VIBRATE_LENGTH };
		for (int key : keys) {
			// Each picker opens with its current value. Typing 200 and pressing Up gives 201,
			// which shows that Up adds one and that the result is stored as an int.
			AlertDialog d = tap(key);
			((EditText) d.findViewById(R.id.etNumberPickerValue)).setText("200");
			d.findViewById(R.id.btnUp).performClick();
			ok(d);
			assertEquals(201, settings().getInt(key, 0));
		}
		// check boxes store booleans
		pref(R.string.PROPERTY_VIBRATE_ON_COMMAND_SEND).performClick(prefs.getPreferenceScreen());
		// A single click turns vibrate-on-send from off to on, so it starts unchecked. The
		// no-mobile-data box is never clicked, so it must already be true by default.
		assertTrue(settings().getBoolean(R.string.PROPERTY_VIBRATE_ON_COMMAND_SEND, false));
		assertTrue(settings().getBoolean(R.string.PROPERTY_NO_MOBILE_DATA, false));

		// each link opens its editor, user panels with their class type
		StringBuilder opened = new StringBuilder();
		// Only top-level preferences that carry an intent are clicked, in screen order, so the
		// expected string follows the order of the links on the screen.
		for (int p = 0; p < prefs.getPreferenceScreen().getPreferenceCount(); p++) {
			Preference link = prefs.getPreferenceScreen().getPreference(p);
			if (link.getIntent() != null) {
				link.performClick(prefs.getPreferenceScreen());
				Intent i = shadowOf(prefs).getNextStartedActivity();
				// The short class name is relative to the app package, and ".activities" is
				// stripped from it. The data string is null for the plain editors and carries the
				// panel type for each UserPanelEditor.
				opened.append(i.getComponent().getShortClassName().replace(".activities", "")).append(' ').append(i.getDataString()).append(';');
			}
		}
		assertEquals(".ComputerList null;.ApplicationBrowser null;.MediaSourcesEditor null;.ScheduledTaskEditor null;"
				+ ".UserPanelEditor Television;.UserPanelEditor Video;.UserPanelEditor Audio;.UserPanelEditor Picture;"
				+ ".UserPanelEditor MediaCenter;.UserPanelEditor JoyPad;.UnlockActivity null;", opened.toString());
	}

	@Test
	public void theNumberPickerRefusesAValueOutOfItsRange() {
		open();
		AlertDialog d = tap(R.string.PROPERTY_IP_PORT);
		// The port picker opens showing its default value.
		assertEquals("8637", ((EditText) d.findViewById(R.id.etNumberPickerValue)).getText().toString());
		((EditText) d.findViewById(R.id.etNumberPickerValue)).setText("65536");
		// 65536 is one past the maximum of 65535, so OK is refused with a toast that names the
		// range. The -1 fallback proves that nothing was written under the port key.
		ok(d);
		assertEquals("Invalid value. min 1, max 65535", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, settings().getInt(context().getString(R.string.PROPERTY_IP_PORT), -1));
	}

	@Test
	public void protocolComputerAndLocaleChangesAreFollowed() {
		addLaptop();
		TestSupport.addComputer("Desk", "10.86.37.1", null);
		open();
		// Switching to Bluetooth replaces the stored computer and toasts a request to select one.
		choose(R.string.PROPERTY_IP_COMMUNICATION, 2); // Bluetooth
		assertEquals("Bluetooth", settings().getString(R.string.PROPERTY_IP_COMMUNICATION));
		assertEquals("00:00:00:00:00:00", settings().getString(R.string.PROPERTY_COMPUTER));
		assertEquals(context().getString(R.string.txtSelectComputer), ShadowToast.getTextOfLatestToast());

		// Going back to TCP resets the stored computer to the loopback address rather than
		// restoring an earlier choice.
		choose(R.string.PROPERTY_IP_COMMUNICATION, 0); // TCP
		assertEquals("127.0.0.1", settings().getString(R.string.PROPERTY_COMPUTER));
		// Picking a computer whose network type is Bluetooth switches the protocol setting with
		// it, so the two settings never disagree.
		choose(R.string.PROPERTY_COMPUTER, 1); // Laptop, a Bluetooth computer
		assertEquals("00:11:22:33:44:55", settings().getString(R.string.PROPERTY_COMPUTER));
		assertEquals("Bluetooth", settings().getString(R.string.PROPERTY_IP_COMMUNICATION));

		// changing the locale restarts the app
		Application app = (Application) context();
		// Cleared first so that the next started activity read from the application is the restart
		// caused by the locale change.
		shadowOf(app).clearNextStartedActivities();
		choose(R.string.PROPERTY_LOCALE_OVERRIDE, 1); // English
		assertEquals("en", settings().getString(R.string.PROPERTY_LOCALE_OVERRIDE));
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void homeWifiOffersVisibleNetworksAndStoresTheChoice() {
		List<ScanResult> scan = new ArrayList<>();
		// The empty SSID sits between the two named ones. The adapter then offers two items with
		// Cafe at index 1, so empty SSIDs are dropped and scan order is kept.
		for (String ssid : new String[] { "HomeNet", "", "Cafe" }) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			scan.add(r);
		}
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		open();
		AlertDialog d = tap(R.string.PROPERTY_HOME_WIFI_SSID);
		AutoCompleteTextView field = (AutoCompleteTextView) d.findViewById(R.id.etValue);
		ListAdapter offered = field.getAdapter();
		assertEquals(2, offered.getCount());
		assertEquals("Cafe", offered.getItem(1));
		// Whatever text the field holds when OK is pressed is what gets stored as the home Wi-Fi
		// SSID.
		field.setText((String) offered.getItem(0));
		ok(d);
		assertEquals("HomeNet", settings().getString(R.string.PROPERTY_HOME_WIFI_SSID));
	}
}
