/*
 * Shows a first-run screen where the user picks Wi-Fi or Bluetooth as the link to the PC, then
 * opens the computer list. onCreate takes its layout from the launching intent, and only the
 * default first-start layout gets its radio group wired and one of its version labels hidden. The
 * chosen radio id is kept in a field that both the change listener and the browse button pass
 * through checkChangeConnectionType. That method stores the connection type only when the chosen
 * link is actually available on the phone.
 */
package com.selnovel.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.selnovel.remotecontrol.RC.Constants;
import com.selnovel.remotecontrol.activities.ComputerList;
import com.selnovel.remotecontrol.utils.MobileSettingsProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;

public class FirstStartActivity extends Activity {

	private RadioGroup mConnectionType = null;
	private PropertyProvider mPropertyProvider = null;
	/**
	 * Starts as Wi-Fi, so pressing the browse button before touching the radio group checks Wi-Fi.
	 */
	private int mConnectionTypeSelectedId = R.id.radioWifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = R.layout.firststart;
		// A launch without extras makes getExtras() return null; the exception is swallowed and
		// the default first-start layout stays.
		try {
			layoutId = getIntent().getExtras().getInt(
					Constants.FIRST_START_LAYOUT_ID);
		} catch (Exception e) {
		}
		mPropertyProvider = PropertyProvider.getProvider(this);
		setContentView(layoutId);
		// handleFirstStartInit looks up views by id in the default layout, so it runs only for
		// that layout.
		if (layoutId == R.layout.firststart) {
			handleFirstStartInit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so in the full version the warning comes back each time while the
		// demo is still installed.
		checkInstalledDemo();
	}

	private void checkInstalledDemo() {
		if (!Constants.DEMO) {
			RemoteControl rc = ((RemoteControl) getApplicationContext());
			if (rc.isDemoInstalled()) {
				Toast.makeText(getBaseContext(), R.string.txtDemoDetected,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void handleFirstStartInit() {

		mConnectionType = (RadioGroup) findViewById(R.id.radioConnectionType);
		mConnectionType.setOnCheckedChangeListener(mRadioChangeListener);

		View v;
		// Uses the same package-name test as Constants.DEMO: the full version hides the demo
		// label, the demo hides the paid label.
		if (R.class.getPackage().getName().contains("paid")) {
			v = findViewById(R.id.lblDemoInfo);
		} else {
			v = findViewById(R.id.lblPaidInfo);
		}
		v.setVisibility(View.GONE);
	}

	public void btnOpenPCBrowser_click(View source) {
		// If the link is unavailable, the check has already shown a toast and this screen stays
		// open. Calling finish() before starting the list keeps this screen off the back stack.
		if (checkChangeConnectionType(true)) {
			mPropertyProvider.setProperty(
					R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, false);
			finish();
			Intent i = new Intent(this, ComputerList.class);
			startActivity(i);
		}
	}

	public void btnOpenWeb_click(View source) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString(R.string.txtWebAddress)));
		startActivity(i);
	}

	private OnCheckedChangeListener mRadioChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mConnectionTypeSelectedId = checkedId;
			// Checking on every change gives instant feedback. Picking Bluetooth while it is off
			// shows the warning and leaves the stored type unchanged.
			checkChangeConnectionType(true);
		}
	};

	/**
	 * check if connection is OK, with setProperty true does Property for
	 * connection type
	 * 
	 * @return true if connection is OK
	 */
	private boolean checkChangeConnectionType(boolean setProperty) {
		boolean result = false;
		// Any other id falls to default and returns false without a toast.
		switch (mConnectionTypeSelectedId) {
		case R.id.radioWifi:
			RemoteControl rc = (RemoteControl) getApplicationContext();
			if (!rc.isWifiConnected()) {
				Toast.makeText(this, getString(R.string.txtWifiIsNotConnected),
						Toast.LENGTH_SHORT).show();
			} else {
				if (setProperty) {
					mPropertyProvider.setProperty(
							R.string.PROPERTY_IP_COMMUNICATION,
							Constants.NET_TCP_UDP);
				}
				result = true;
			}
			break;
		case R.id.radioBT:
			if (!MobileSettingsProvider.isBluetoothOn(this)) {
				Toast.makeText(this,
						getString(R.string.txtBluetoothIsDisabled),
						Toast.LENGTH_SHORT).show();
			} else {
				if (setProperty) {
					mPropertyProvider.setProperty(
							R.string.PROPERTY_IP_COMMUNICATION,
							Constants.NET_TYPE_BLUETOOTH);
				}
				result = true;
			}
			break;
		default:
			break;
		}
		return result;
	}
}
