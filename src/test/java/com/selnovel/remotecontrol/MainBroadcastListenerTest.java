package com.selnovel.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;
import com.selnovel.remotecontrol.utils.dataobjects.Time;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;

/** Jobs 24 (Wake on Wi-Fi) and 25 (SMS to PC): broadcasts to MainBroadcastListener as the system sends them */
@RunWith(RobolectricTestRunner.class)
public class MainBroadcastListenerTest {

	private PcStandIn pc;

	@After
	public void stopPc() {
		pc.stop();
	}

	@Test
	public void homeWifiWakesTheTaskComputerAndTheNotificationOpensTheApp() throws Exception {
		startWakeOnLanPc();
		// Two MAC addresses separated by a semicolon. Each must get its own Wake-on-LAN.
		TestSupport.addComputer("Desk", "127.0.0.6", "00:11:22:33:44:55;66:77:88:99:AA:BB");
		// Enabled for today from 0:00 to 23:59, so it matches at any hour the test runs.
		addTask("HomeNet", today(), 0, 23, true);

		connectWifi("HomeNet");

		// await returns null if nothing matching arrives within 5000 ms.
		assertTrue(pc.await("WakeOnLan 00:11:22:33:44:55", 5000) != null);
		assertTrue(pc.await("WakeOnLan 66:77:88:99:AA:BB", 5000) != null);
		NotificationManager nm = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted from a worker thread, so the test polls until id 123 appears.
		TestSupport.idleUntil(() -> shadowOf(nm).getNotification(123) != null); // posted from the receiver's worker
		Notification n = shadowOf(nm).getNotification(123);
		assertEquals("Wake on lan sent", n.tickerText);

		// The notification's intent starts MainService. Robolectric only records the start, so the
		// service is then built and run by hand.
		n.contentIntent.send();
		Application app = (Application) TestSupport.context();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		MainService s = Robolectric.buildService(MainService.class, service).create().startCommand(0, 1).get();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The service must stop itself after launching MainActivity.
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void tasksForAnotherSsidDayOrHourOrDisabledSendNothing() throws Exception {
		startWakeOnLanPc();
		TestSupport.addComputer("Desk", "127.0.0.6", "00:11:22:33:44:55");
		// The current hour, used to build a window that excludes now. For example at 23 the window
		// is 1:00 to 1:59.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Each task fails exactly one condition: another SSID, tomorrow ((today + 1) % 7, so
		// Saturday 6 gives Sunday 0), the wrong hour, or disabled.
		addTask("Neighbour", today(), 0, 23, true);
		addTask("HomeNet", (today() + 1) % 7, 0, 23, true);
		addTask("HomeNet", today(), (hour + 2) % 24, (hour + 2) % 24, true);
		addTask("HomeNet", today(), 0, 23, false);

		connectWifi("HomeNet");

		// One second with no WakeOnLan, and no notification, shows that none of the tasks fired.
		assertNull(pc.await("WakeOnLan", 1000));
		assertEquals(0, shadowOf((NotificationManager) TestSupport.context()
				.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void smsGoesToThePcWithTheContactsName() throws Exception {
		pc = TestSupport.startPc();
		TestSupport.settings().setProperty(R.string.PROPERTY_NOTIFICATIONS_SMS, true);
		// Stands in for the phone's contacts, so the name lookup returns Jane Roe.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());

		// Two parts check that the listener joins multipart text in order.
		receiveSms("+15551234567", "Running late, ", "see you at 8"); // a long one, in two parts

		JSONObject o = TestSupport.received(pc, "SMSNotificationCommand");
		assertEquals("Jane Roe", o.getString("Name"));
		assertEquals("+15551234567", o.getString("Phone"));
		assertEquals("Running late, see you at 8", o.getString("Message"));
		// the name is looked up, and the command sent, on a worker thread: the receiver's (main) thread never waits on the network
		assertNotSame(Looper.getMainLooper().getThread(), Contacts.askedOn);
	}

	@Test
	public void smsWithTheSettingOffSendsNothing() throws Exception {
		pc = TestSupport.startPc();
		TestSupport.settings().setProperty(R.string.PROPERTY_NOTIFICATIONS_SMS, false);

		receiveSms("+15551234567", "Running late");

		// With the setting off, nothing arrives within a second.
		assertNull(pc.await("SMSNotificationCommand", 1000));
	}

	private void startWakeOnLanPc() throws Exception {
		pc = new PcStandIn();
		pc.start("127.0.0.6", 0);
		pc.startWakeOnLan(7);
		System.setProperty("remotecontrol.broadcast", "127.0.0.6");
	}

	private static int today() {
		// Date.getDay counts 0 for Sunday up to 6 for Saturday.
		return Calendar.getInstance().getTime().getDay();
	}

	/** Stores a task as ScheduledTaskItemEditor does (Wi-Fi connected, Wake on LAN) for the selected computer */
	private static void addTask(String ssid, int day, int fromHour, int toHour, boolean enabled) {
		ScheduledTask t = new ScheduledTask();
		// The task is tied to the selected computer's IP from settings.
		t.ComputerIP = TestSupport.settings().getString(R.string.PROPERTY_COMPUTER);
		t.HomeSSID = ssid;
		t.TimeStart = new Time(fromHour, 0);
		// Minute 59 makes the end hour fully included.
		t.TimeEnd = new Time(toHour, 59);
		t.enableDay(day);
		t.IsEnabled = enabled;
		new DataProvider(TestSupport.context()).addScheduledTask(t);
	}

	private static void connectWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID goes into the shadow connection info, where the listener can read it after the
		// broadcast.
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) TestSupport.context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		TestSupport.context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// Idling the main looper delivers the broadcast before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** SMS-DELIVER PDUs (no SMSC, international sender, UCS-2 text), one a part, in the "pdus" extra */
	private static void receiveSms(String number, String... parts) throws Exception {
		Object[] pdus = new Object[parts.length];
		for (int p = 0; p < parts.length; p++) {
			// the parts of a long message carry a user data header: reference, count, number
			String udh = parts.length > 1 ? String.format("0500032A%02X%02X", parts.length, p + 1) : "";
			// The first bytes differ depending on whether a header follows.
			StringBuilder hex = new StringBuilder(udh.isEmpty() ? "0004" : "0044");
			// The + is dropped. An odd digit count is padded with F, so "+15551234567" gives 11
			// digits plus F.
			String digits = number.substring(1) + (number.length() % 2 == 0 ? "F" : "");
			// The length byte counts digits without the pad, 11 becoming "0B".
			hex.append(String.format("%02X91", number.length() - 1));
			for (int i = 0; i < digits.length(); i += 2) {
				// Digits are swapped in pairs, so "15" is written as "51".
				hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
			}
			hex.append("0008").append("42215121000000");
			byte[] ud = parts[p].getBytes("UTF-16BE");
			// The user data length counts header bytes plus text bytes. For example "Running late,
			// " is 14 characters, 28 bytes plus a 6-byte header, giving 34 ("22").
			hex.append(String.format("%02X", udh.length() / 2 + ud.length)).append(udh);
			for (byte b : ud) {
				hex.append(String.format("%02X", b));
			}
			byte[] pdu = new byte[hex.length() / 2];
			// Converts each pair of hex characters into one byte.
			for (int i = 0; i < pdu.length; i++) {
				pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			pdus[p] = pdu;
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The listener reads the parts in order from the pdus extra.
		sms.putExtra("pdus", pdus);
		TestSupport.context().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts: one person, found by PhoneLookup */
	public static class Contacts extends ContentProvider {
		static Thread askedOn;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Recorded so the SMS test can see which thread ran the name lookup.
			askedOn = Thread.currentThread();
			MatrixCursor c = new MatrixCursor(projection);
			// getLastPathSegment decodes the segment, so the encoded number compares equal to
			// "+15551234567". Any other number gets an empty cursor.
			if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
					&& "+15551234567".equals(uri.getLastPathSegment())) {
				// A single value, because the lookup asks only for the display name column.
				c.addRow(new Object[] { "Jane Roe" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready, so queries reach it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
