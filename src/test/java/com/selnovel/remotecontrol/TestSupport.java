package com.selnovel.remotecontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selnovel.pcstandin.PcStandIn;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the tests share: the PC stand-in on loopback over TCP, a saved computer, waiting on the main looper */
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
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
