package com.selnovel.remotecontrol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: the PC stand-in on loopback over TCP, a saved computer, waiting on the main looper, a user's taps */
public final class TestSupport {

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static PropertyProvider settings() {
		return PropertyProvider.getProvider(context());
	}

	/** Starts the stand-in on 127.0.0.1 and points the app at it over "TCP" */
	public static PcStandIn startPc() throws Exception {
		PcStandIn pc = new PcStandIn();
		pc.start(0);
		settings().setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP");
		settings().setProperty(R.string.PROPERTY_COMPUTER, "127.0.0.1");
		settings().setProperty(context().getString(R.string.PROPERTY_IP_PORT), pc.port());
		// Broadcast traffic is pointed at loopback through a JVM system property; nothing here
		// clears it, so it stays set for later tests in the same JVM.
		System.setProperty("remotecontrol.broadcast", "127.0.0.1");
		return pc;
	}

	/** Saves a computer as ComputerList does and selects it */
	public static Computer addComputer(String name, String address, String macs) {
		Computer c = new Computer();
		c.Name = name;
		c.NetworkAddress = address;
		c.MACs = macs;
		new DataProvider(context()).addComputer(c);
		settings().setProperty(R.string.PROPERTY_COMPUTER, address);
		return c;
	}

	/** Runs the main looper until the condition holds, at most 10 s */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			// idle() runs only what is already queued on the main looper, and the short sleep lets
			// other threads post more before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The phone's Wi-Fi is connected or not (TemplateActivity.startIntent checks it) */
	public static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** The shown view under root whose text or content description is label */
	public static View find(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches ignoring case and also matches part of the text, so the loop
		// below keeps only an exact match; the first exact one in tree order wins.
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View v : found) {
			// && binds tighter than ||, so a view passes either on the exact text of a TextView or
			// on an exact content description.
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())
					|| label.equals(v.getContentDescription())) {
				return v;
			}
		}
		throw new AssertionError("no view " + label);
	}

	/** Clicks the view with that text (or content description), then lets posted panels swap in */
	public static void click(Activity a, String label) {
		find(a.getWindow().getDecorView(), label).performClick();
		// Advancing 100 ms of looper time, rather than a plain idle(), also runs delayed posts, so
		// panels that a click swaps in are there for the next find.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the screen the intent names */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit; the
		// unchecked cast means a wrong T only fails where the caller uses the result.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** Clicks the button with that label and starts the screen it asks for */
	public static <T extends Activity> T open(Activity from, String buttonLabel) throws Exception {
		click(from, buttonLabel);
		// getNextStartedActivity gives null when the click started nothing, and start then fails
		// on getComponent.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** With Wi-Fi on, shows the screen from, clicks its button with that label and starts the screen it asks for */
	public static <T extends Activity> T open(Class<? extends Activity> from, String buttonLabel) throws Exception {
		wifi(true);
		return open(Robolectric.buildActivity(from).setup().get(), buttonLabel);
	}

	/** The first command of that name the stand-in received (waits up to 5 s), as JSON; then clears what it received */
	public static JSONObject received(PcStandIn pc, String command) throws Exception {
		// Each entry is the command name, one space, then JSON, which is why the JSON starts at
		// command.length() + 1; for "GetInfoCommand" that is index 15.
		String entry = pc.await(command + " ", 5000);
		assertNotNull(command, entry);
		// Clearing after each read is what lets the next call find the next command instead of
		// this one again.
		pc.clear();
		return new JSONObject(entry.substring(command.length() + 1));
	}

	/** Long press on the list's row, then the context menu's item */
	public static void contextMenu(ListView list, int position, int item) {
		// Idle first so the rows are laid out; getChildAt counts the visible child views, not
		// adapter positions.
		shadowOf(Looper.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(position));
		// The context menu shows up as the latest alert dialog, and item is its index in that
		// menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item with that title in the latest list dialog (a context menu or a choice) */
	public static void pick(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Entries are compared through toString of the adapter items and must match the title
		// exactly; if none does, the test fails.
		ListAdapter items = (ListAdapter) shadowOf(d).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(title)) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		}
		fail("no item " + title);
	}

	/** Types the text into the latest dialog's field and presses its OK */
	public static void typeAndOk(String text) {
		// The latest dialog must contain etValue and btnOk, otherwise the cast or the click fails
		// on null.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etValue)).setText(text);
		d.findViewById(R.id.btnOk).performClick();
	}
}
