/*
 * Opens every activity under Robolectric after seeding the state that the screens need: a TCP
 * protocol, a selected computer stored in the database, a port, and the wizard turned off. Each
 * activity is built through setup, and the names of those that finish or lack a content view are
 * collected. Asserting on the whole list reports every failing screen in one run.
 */
package com.selnovel.remotecontrol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnovel.remotecontrol.activities.*;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest opens, with a computer selected, as the app opens it */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

	@Test
	public void everyScreenOpens() {
		Context context = RuntimeEnvironment.getApplication();
		PropertyProvider pp = PropertyProvider.getProvider(context);
		// The selected computer is the IP of the computer added below, so screens that look it up
		// find a stored row.
		pp.setProperty(R.string.PROPERTY_IP_COMMUNICATION, "TCP");
		pp.setProperty(R.string.PROPERTY_COMPUTER, "127.0.0.1");
		Computer pc = new Computer();
		pc.Name = "PC";
		pc.NetworkAddress = "127.0.0.1";
		new DataProvider(context).addComputer(pc);
		// The port is written through the string-key overload, because the int setter takes only a
		// key.
		pp.setProperty(context.getString(R.string.PROPERTY_IP_PORT), 9);
		// Without this, MainActivity would start the first-start wizard.
		pp.setProperty(R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
		List<String> closed = new ArrayList<>();
		Class<?>[] screens = { MainActivity.class, FirstStartActivity.class, ApplicationBrowser.class,
				AudioPlayer.class, ComputerList.class, DesktopViewer.class, FileManager.class, IRControl.class,
				JoyPad.class, KeyboardEmulator.class, MediaCenter.class, MediaSourcesEditor.class,
				PicturesViewer.class, ProcessManager.class, RemotePreference.class, ScheduledTaskEditor.class,
				ScheduledTaskItemEditor.class, SystemManager.class, SystemTools.class, TVControl.class,
				UserPanelEditor.class, VideoPlayer.class, VolumeControlActivity.class };
		for (Class<?> screen : screens) {
			Intent i = new Intent(context, screen);
			if (screen == UserPanelEditor.class) {
				// UserPanelEditor is given the panel name Audio as its data.
				i.setData(Uri.parse("Audio"));
			}
			if (screen == FirstStartActivity.class) {
				// FirstStartActivity is given a layout id in its extra, as the app supplies one.
				i.putExtra(RC.Constants.FIRST_START_LAYOUT_ID, R.layout.firststart);
			}
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen, i).setup().get();
			// isFinishing catches screens that close themselves during creation. A missing content
			// view catches screens that never set one.
			if (a.isFinishing() || a.findViewById(android.R.id.content) == null) {
				closed.add(screen.getSimpleName());
			}
		}
		// Comparing against an empty list prints the names of all failing screens.
		assertEquals(new ArrayList<String>(), closed);
	}
}
