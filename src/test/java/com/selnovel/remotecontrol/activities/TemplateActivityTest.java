/*
 * Robolectric tests of the title bar and the shared menu that AudioPlayer shows as a
 * TemplateActivity. They cover the selected computer's name and network icon, the who-is-online
 * search, computer selection, and the recurring online check that colours the label's shadow. Each
 * test runs two PcStandIn servers on two loopback addresses sharing one port and stores a computer
 * for each. The servers answer over real sockets, so results are polled for rather than asserted
 * at once.
 */
package com.selnovel.remotecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 4: the title bar and the common menu of a TemplateActivity (here AudioPlayer) */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

	/** Like TestSupport.idleUntil, but lets the main looper's clock run so delayed checks come */
	private static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s of wall time; the final assert then fails with the condition still
		// false instead of looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each round moves the looper's clock 100 ms so delayed and repeating posts fire. The
			// short real sleep gives the socket threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(true, condition.getAsBoolean());
	}

	@Test
	public void titleWhoIsOnlineAndSelectComputer() throws Exception {
		PcStandIn pc = TestSupport.startPc(), zeta = new PcStandIn();
		try {
			zeta.start("127.0.0.2", pc.port());
			TestSupport.addComputer("Zeta", "127.0.0.2", "");
			TestSupport.addComputer("Alpha", "127.0.0.1", "");
			TestSupport.wifi(true);
			AudioPlayer a = Robolectric.buildActivity(AudioPlayer.class).setup().get();
			TextView label = a.findViewById(R.id.tvRightLabel);
			assertEquals("Alpha", label.getText().toString());
			ImageView icon = a.findViewById(R.id.icNetworkType);
			// The Wi-Fi icon follows from TestSupport.wifi(true) being set before the activity is
			// built.
			assertEquals(R.drawable.ic_wifi, shadowOf(icon.getDrawable()).getCreatedFromResId());

			shadowOf(a).clickMenuItem(R.id.muWhoIsOnline);
			// The search toasts a wait message at once. A later toast is expected to equal the
			// local host name once a computer answers.
			assertEquals(a.getString(R.string.txtWaitASecond), ShadowToast.getTextOfLatestToast());
			String name = InetAddress.getLocalHost().getHostName();
			TestSupport.idleUntil(() -> name.equals(ShadowToast.getTextOfLatestToast()));
			// With pc stopped, a second search is expected to end in the no-computer toast.
			pc.stop();
			shadowOf(a).clickMenuItem(R.id.muWhoIsOnline);
			TestSupport.idleUntil(() -> a.getString(R.string.txtNoComputerFound).equals(ShadowToast.getTextOfLatestToast()));

			shadowOf(a).clickMenuItem(R.id.muSelectComputer);
			// Item 1 is Zeta. Choosing it stores its address as the selected computer and relabels
			// the title.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			assertEquals("127.0.0.2", TestSupport.settings().getString(R.string.PROPERTY_COMPUTER));
			assertEquals("Zeta", label.getText().toString());
		} finally {
			pc.stop();
		}
	}

	@Test
	public void onlineCheckMarksTheComputerOnlineThenOffline() throws Exception {
		PcStandIn pc = TestSupport.startPc(), zeta = new PcStandIn();
		try {
			zeta.start("127.0.0.2", pc.port());
			TestSupport.addComputer("Zeta", "127.0.0.2", "");
			TestSupport.addComputer("Alpha", "127.0.0.1", "");
			// The repeat value of 1 is stored under the key string. Because runUntil advances the
			// looper clock, the check keeps recurring during the test.
			TestSupport.settings().setProperty(R.string.PROPERTY_CHECK_ONLINE, true);
			TestSupport.settings().setProperty(TestSupport.context().getString(R.string.PROPERTY_CHECK_ONLINE_REPEAT_VALUE), 1);
			TestSupport.wifi(true);
			AudioPlayer a = Robolectric.buildActivity(AudioPlayer.class).setup().get();
			TextView label = a.findViewById(R.id.tvRightLabel);
			// A shadow colour of #009900 marks the selected computer as online.
			runUntil(() -> label.getShadowColor() == Color.parseColor("#009900"));
			// the other computer, which answers too, is marked after the pick
			shadowOf(a).clickMenuItem(R.id.muSelectComputer);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			// Picking another computer clears the mark to 0 until that computer's own check
			// answers.
			assertEquals(0, label.getShadowColor());
			runUntil(() -> label.getShadowColor() == Color.parseColor("#009900"));
			zeta.stop();
			// Once zeta stops, a following check turns the shadow red.
			runUntil(() -> label.getShadowColor() == Color.RED);
		} finally {
			zeta.stop();
			pc.stop();
		}
	}
}
