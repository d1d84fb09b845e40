package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 11: SystemTools → JoyPad, the arrows and Center go out as key codes */
@RunWith(RobolectricTestRunner.class)
public class JoyPadTest {

	/** Wi-Fi up, the stand-in running and a computer selected, as a user has it */
	static PcStandIn pcReady() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PcStandIn pc = TestSupport.startPc();
		TestSupport.addComputer("PC", "127.0.0.1", "");
		return pc;
	}

	/** The view whose text or content description is label */
	static View find(View v, String label) {
		if (label.equals(v.getContentDescription())
				|| v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void click(Activity a, String label) {
		find(a.getWindow().getDecorView(), label).performClick();
	}

	/** Clicks the button and opens the screen it starts */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, String label, Class<T> screen) {
		click(from, label);
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** The next command of that name the stand-in received, as JSON */
	public static JSONObject received(PcStandIn pc, String command) throws Exception {
		String e = pc.await(command + " ", 5000);
		pc.clear();
		return new JSONObject(e.substring(e.indexOf(' ') + 1));
	}

	@Test
	public void arrowsAndCenterSendKeyCodes() throws Exception {
		PcStandIn pc = pcReady();
		try {
			SystemTools tools = Robolectric.buildActivity(SystemTools.class).setup().get();
			JoyPad pad = open(tools, "Joypad", JoyPad.class);
			String[][] keys = { { "Left", "{LEFT}" }, { "Right", "{RIGHT}" }, { "Up", "{UP}" }, { "Down", "{DOWN}" },
					{ "Center", "{ENTER}" } };
			for (String[] k : keys) {
				click(pad, k[0]);
				assertEquals(k[1], received(pc, "KeyboardCommand").getString("KeyCode"));
			}
		} finally {
			pc.stop();
		}
	}
}
