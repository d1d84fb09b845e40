package com.selnovel.remotecontrol.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.RemoteControl;
import com.selnovel.remotecontrol.commands.AreYouAliveCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.network.NetworkSender;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.MobileSettingsProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.VolumeChangeHandler;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.util.List;

/**
 * Template activity, represents father of all other activities in this app Contains functionality code common for all
 * activities
 * 
 */
public abstract class TemplateActivity extends Activity {

	/**
	 * Value "DefaultApp" for intent parameter
	 */
	public static final String START_PARAM_DEFAULT_APP = "DefaultApp";

	/**
	 * String key for intent parameter
	 */
	public static final String START_METHOD_COMMAND = "StartMethodCommand";

	// global variables
	// class PropertyProvider
	protected PropertyProvider mPropertyProvider = null;
	// class NetworkSender
	protected NetworkSender mNetworkSender = null;
	private VolumeChangeHandler mVolumeChangeHandler = null;

	// Views in CostumTitle
	private TextView mLabelComputerName = null;

	private OnlineCheckHandler mOnlineCheckHandler = null;
	private DataProvider mDataProvider = new DataProvider(this);

	// ImageView icon with network type
	private ImageView mIconNetworkType = null;

	// holding icon of current network type
	private int mCurrentIconNetType = 0;
	// Label title
	private TextView mLabel = null;

	/**
	 * Called when activity is started
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set. Subclasses call setContentView
		// after super.onCreate, so requesting the custom title here comes before initCustomTitle
		// uses it.
		super.onCreate(savedInstanceState);
		// if title is enabled...
		if (isCustomTitleEnabled()) {
			// ...ask for window feature
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		mNetworkSender = NetworkSender.getDefaultNetworkSender(this);
		mVolumeChangeHandler = new VolumeChangeHandler(this, mNetworkSender);
		mPropertyProvider = PropertyProvider.getProvider(this);
		// The repeat value is in seconds, and the handler multiplies it by 1000. The default 0
		// means one check per start with no repeat. For example, 5 gives a check every 5000 ms.
		int onlinetime = mPropertyProvider.getInt(R.string.PROPERTY_CHECK_ONLINE_REPEAT_VALUE, 0);
		mOnlineCheckHandler = new OnlineCheckHandler(onlinetime, this);
	}

	/**
	 * Init for special labels, etc...
	 */
	private void initCustomTitle() {
		// if title is enabled...
		if (isCustomTitleEnabled()) {
			// ...set this layout
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

			// find views
			mLabelComputerName = (TextView) findViewById(R.id.tvRightLabel);
			mLabel = (TextView) findViewById(R.id.tvLabel);

			// The layout may lack tvLabel, so the title is copied only when the view exists.
			if (mLabel != null) {
				// set value from activity
				mLabel.setText(getTitle());
			}

			// find view which is holding icon for network type
			mIconNetworkType = (ImageView) findViewById(R.id.icNetworkType);

			// set that icon
			handleSetIconNetType();
			// set computer name label
			handleSetComputerNameLabel();
			// start online handler
			mOnlineCheckHandler.start();
		}
	}

	/**
	 * Set title of an activity
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// mLabel is assigned only in initCustomTitle, once setContentView has run with the custom
		// title enabled; until then, or without it, the title is kept for initCustomTitle.
		if (mLabel != null) {
			mLabel.setText(title);
		}
	}

	/**
	 * Set title of an activity
	 */
	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	/**
	 * Return necessary icon for network type
	 * 
	 * @return icon as resource
	 */
	private int getNetworkTypeIcon() {
		int result;
		// get network type from property
		String netType = mPropertyProvider.getString(R.string.PROPERTY_IP_COMMUNICATION, "TCP/UDP");
		// The mobile-data setting defaults to true, meaning only WiFi or Bluetooth counts as a
		// usable link.
		boolean noMobData = mPropertyProvider.getBoolean(R.string.PROPERTY_NO_MOBILE_DATA, true);
		// network type is TCP/UDP
		if (netType.equals("TCP") || netType.equals("TCP/UDP")) {
			// so we must test WiFi connection
			boolean isWifiOn = ((RemoteControl) getApplicationContext()).isWifiConnected();
			// The phone icon appears only when WiFi is off and mobile data is allowed. With
			// noMobData true, the WiFi icon shows even while WiFi is down.
			result = !isWifiOn && !noMobData ? android.R.drawable.stat_sys_phone_call : R.drawable.ic_wifi;
		}
		else if (netType.equals("Bluetooth")) {
			// use bluetooth connection
			boolean isBluetoothOn = MobileSettingsProvider.isBluetoothOn(this);
			result = !isBluetoothOn && !noMobData ? android.R.drawable.stat_sys_phone_call : R.drawable.ic_bluetooth;
		}
		else {
			// set somehow overlay icon
			result = android.R.drawable.ic_notification_overlay;
		}
		return result;
	}

	/**
	 * set icon only of new icon is changed
	 */
	private void handleSetIconNetType() {
		int newIcon = getNetworkTypeIcon();
		// mCurrentIconNetType starts at 0, which no resource id has, so the first call always sets
		// the icon. When the view is missing nothing is recorded, so a later call retries.
		if (mCurrentIconNetType != newIcon && mIconNetworkType != null) {
			mIconNetworkType.setImageResource(newIcon);
			mCurrentIconNetType = newIcon;
		}
	}

	/**
	 * Set selected computer label
	 */
	private void handleSetComputerNameLabel() {
		// get selected computer
		Computer c = mDataProvider.getComputer(mPropertyProvider.getString(R.string.PROPERTY_COMPUTER));
		// if exist
		if (c != null) {
			// print name
			setTitleRightLabel(c.Name);
		}
		else {
			// set blank label
			setTitleRightLabel("");
		}
	}

	/**
	 * Set text to title label
	 * 
	 * @param value
	 *            text value
	 */
	private void setTitleRightLabel(CharSequence value) {
		if (mLabelComputerName != null) {
			mLabelComputerName.setText(value);
			// A new label text clears any online or offline shadow left from the previous
			// computer.
			mLabelComputerName.setShadowLayer(0, 0, 0, 0);
		}
	}

	/**
	 * Set computer online text shadow color
	 * 
	 * @param online
	 *            if current label represents online computer or not
	 */
	private void setTitleCompIsOnline(final boolean online) {
		if (mLabelComputerName != null) {
			// This is called from the check worker thread, so the view change is posted to the UI
			// thread.
			mLabelComputerName.post(new Runnable() {
				@Override
				public void run() {
					if (online) {
						// A green glow of radius 2 marks a computer that answered, and a thin red
						// shadow marks one that did not.
						mLabelComputerName.setShadowLayer(2, 0, 0, Color.parseColor("#009900"));
					}
					else {
						mLabelComputerName.setShadowLayer(0.15f, 0f, 0f, Color.RED);
					}
				}
			});
		}
	}

	/**
	 * Called when activity is active
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// start drops any pending check first, so resuming never runs two check chains.
		mOnlineCheckHandler.start();
		((RemoteControl) getApplicationContext()).onActivityResume(this);
		handleSetIconNetType();
		handleSetComputerNameLabel();
	}

	/**
	 * Called when activity is set to background or closing
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mOnlineCheckHandler.stop();
		((RemoteControl) getApplicationContext()).onActivityPause(this);
	}

	/**
	 * Return if activity has enabled custom title
	 */
	public boolean isCustomTitleEnabled() {
		// Subclasses override this to return false and skip the title request and initCustomTitle.
		return true;
	}

	/**
	 * Sets content view and inits custom title
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initCustomTitle();
	}

	/**
	 * Sets content view and inits custom title
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initCustomTitle();
	}

	/**
	 * Sets content view and inits custom title
	 */
	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initCustomTitle();
	}

	/**
	 * Handles option menu items common for all child activities
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.muWhoIsOnline: {
				handleWhoIsOnline();
				break;
			}
			case R.id.muSelectComputer: {
				handleSelectComputer();
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Handles to change default button listener to new listener
	 * 
	 * @param vg
	 *            container where to search a buttons (recursive)
	 * @param btnCommandClick
	 *            new buttons listener
	 */

	protected void setButtonsListeners(ViewGroup vg, View.OnClickListener btnCommandClick) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			// Command buttons are tested before ViewGroup, so a button that is also a container is
			// not searched further. Non-clickable buttons keep their current listener.
			if (v instanceof ICommandButton) {
				ICommandButton b = (ICommandButton) v;
				// only enable buttons
				if (b.isClickable()) {
					b.setOnClickListener(btnCommandClick);
				}
			}
			else if (v instanceof ViewGroup) {
				ViewGroup innervg = (ViewGroup) v;
				setButtonsListeners(innervg, btnCommandClick);
			}
		}
	}

	/**
	 * Handles pressing of device hardware buttons
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle volume changes
		if (mVolumeChangeHandler.handleVolumeChange(keyCode)) {
			// Returning true consumes the key, so a volume key handled here is not also passed to
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts activity of a specific class, same as startActivity(Intent)
	 * 
	 * @param c
	 *            class of an activity
	 */
	protected void startIntent(Class<? extends Activity> c) {
		startIntent(c, null);
	}

	/**
	 * Starts activity of a specific class, same as startActivity(Intent) with specific mExtras
	 * 
	 * @param c
	 *            class of an activity
	 * @param aExtras
	 *            activity mExtras
	 */
	protected void startIntent(Class<? extends Activity> c, Bundle aExtras) {
		// get Application object
		RemoteControl rc = (RemoteControl) getApplicationContext();

		// get necessary parameters
		String computer = mPropertyProvider.getString(R.string.PROPERTY_COMPUTER);
		// The computer check is tested first. With no computer selected, the select-computer toast
		// shows whatever the connection state.
		boolean connection = checkConnection();
		// if parameters are ok...
		if (computer != null && computer.length() != 0) {
			if (connection) {
				// create intent
				Intent intent = new Intent(getBaseContext(), c);
				if (aExtras != null) {
					intent.putExtras(aExtras);
				}
				startActivity(intent);
			}
			else {
				Toast.makeText(rc, rc.getString(R.string.txtWifiNotConnectedOrBTDisabled), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(rc, rc.getString(R.string.txtSelectComputer), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Check conditions necessary to send commands. Check Tcp connection and Bluetooth connection
	 * 
	 * @return true if conditions are met
	 */
	private boolean checkConnection() {
		boolean result = false;
		RemoteControl rc = (RemoteControl) getApplicationContext();
		boolean isWifiConnected = rc.isWifiConnected();
		boolean isBluetoothOn = MobileSettingsProvider.isBluetoothOn(this);

		boolean noMobileData = mPropertyProvider.getBoolean(R.string.PROPERTY_NO_MOBILE_DATA, true);
		String proto = mPropertyProvider.getString(R.string.PROPERTY_IP_COMMUNICATION);

		// if mobile  data are not needed
		if (noMobileData) {
			// if TCP and WiFi
			if ((proto.equals("TCP") || proto.equals("TCP/UDP")) && isWifiConnected) {
				result = true;
			}
			else if (proto.equals("Bluetooth") && isBluetoothOn) {
				result = true;
			}
		}
		else {
			// mobile data are allowed
			result = true;
		}
		return result;
	}

	/**
	 * Scan all computers in current network
	 */
	protected void handleWhoIsOnline() {
		// print first toast, scanning takes a while
		Toast.makeText(this, getString(R.string.txtWaitASecond), Toast.LENGTH_SHORT).show();
		final TemplateActivity activity = this;
		// scan computers in separate thread
		Thread t = new Thread(new Runnable() {
			// The scan blocks, so it runs off the UI thread, and the result toast is posted back
			// through the decor view.
			public void run() {
				String result = "";
				try {
					// find all computers
					NetworkSender ns = NetworkSender.getDefaultNetworkSender(activity);
					List<Computer> comps = ns.scan(activity);
					// prepare output
					StringBuilder sb = new StringBuilder();
					for (Computer comp : comps) {
						sb.append(comp.Name + "\n");
					}

					// if some computer is found
					if (sb.length() > 0) {
						// cut last \n symbol
						result = sb.substring(0, sb.length() - 1);
					}
					// is no computer is found write message to result var
					if (result.length() == 0) {
						result = activity.getString(R.string.txtNoComputerFound);
					}
				}
				catch (Exception e) {
					// error message is shown on UI thread below
					result = e.getMessage();
				}

				// final message for UI thread
				final String msg = result;
				// post message output to UI thread
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		t.start();

	}

	/**
	 * Shows dialog with select computer option. Computers aren't scanned from network, they are taken from
	 * DataProvider
	 */
	private void handleSelectComputer() {
		try {
			DataProvider dp = new DataProvider(this);
			// get computer
			final List<Computer> data = dp.getComputers();
			// if there is no computer...
			if (data.size() == 0) {
				// An empty computer list is reported through the catch below as a toast instead of
				// an empty dialog.
				throw new Exception(getString(R.string.txtNoComputerDefined));
			}
			// create adapter
			ArrayAdapter<Computer> adapter = new ArrayAdapter<Computer>(this, android.R.layout.select_dialog_item, data);
			// create builder
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// set its title & adapter
			b.setTitle(getString(R.string.lblSelectComputer));
			b.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// click on list item
					Computer comp = data.get(which);
					// PROPERTY_COMPUTER holds the network address, and handleSetComputerNameLabel
					// later passes it to getComputer.
					mPropertyProvider.setProperty(R.string.PROPERTY_COMPUTER, comp.NetworkAddress);
					Toast.makeText(
							getBaseContext(),
							getString(R.string.txtNewSelectedComputer, comp.toString()),
							Toast.LENGTH_LONG).show();
					setTitleRightLabel(comp.Name);
					handleSetIconNetType();
					// This restarts checks for the new computer. start removes the pending check,
					// so only one chain runs.
					mOnlineCheckHandler.start();
				}
			});
			// set negative button
			b.setNegativeButton(getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// hide dialog
					dialog.dismiss();
				}
			});
			// create dialog
			AlertDialog d = b.create();
			// show
			d.show();
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private class OnlineCheckHandler extends Handler {
		/**
		 * These are the handler's own message codes. They only need to differ from each other.
		 */
		private static final int CHECK = 230714;
		private static final int STOP = 230715;
		/**
		 * This is passed as the timeout of each alive request.
		 */
		private static final int CMD_TIMEOUT = 1000;
		/**
		 * The constructor always replaces this value. It is the repeat interval in seconds, and 0
		 * or less disables repeats.
		 */
		private int mRepeatSeconds = 5;
		private AreYouAliveCommand mCommand = null;
		/**
		 * mLastCheck is null until the first reply after each start, so that result always
		 * updates the label shadow, which a new label text has cleared.
		 */
		private Boolean mLastCheck = null;

		public OnlineCheckHandler(int repeatSeconds, Context context) {
			mRepeatSeconds = repeatSeconds;
			mCommand = new AreYouAliveCommand(context);
		}

		public void start() {
			if (mPropertyProvider.getBoolean(R.string.PROPERTY_CHECK_ONLINE, false)) {
				mLastCheck = null;
				// a stop still queued from a pause just before would drop the check sent below
				removeMessages(STOP);
				removeMessages(CHECK);
				sendEmptyMessage(CHECK);
			}
		}

		public void stop() {
			// The stop request goes through the queue, so it runs on the handler thread after
			// messages already queued.
			sendEmptyMessage(STOP);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK) {
				handleCheck();
				if (mRepeatSeconds > 0) {
					// The next check is scheduled only after the current one is launched. A repeat
					// value of 0 or less ends the chain here.
					sendEmptyMessageDelayed(CHECK, mRepeatSeconds * 1000);
				}
			}
			else if (msg.what == STOP) {
				removeMessages(CHECK);
				// Besides the pending checks, this also drops any duplicate stop requests.
				removeMessages(STOP);
			}
			else {
				super.handleMessage(msg);
			}
		}

		private void handleCheck() {
			// Each tick starts a new thread, because the request blocks on the network.
			new Thread(new Runnable() {
				public void run() {
					try {

						boolean currentStatus = false;
						// check if it is neccessary to have mobile data
						boolean noMobData = mPropertyProvider.getBoolean(R.string.PROPERTY_NO_MOBILE_DATA, true);
						boolean wifi = ((RemoteControl) getApplicationContext()).isWifiConnected();
						boolean bluetooth = MobileSettingsProvider.isBluetoothOn(TemplateActivity.this);
						// No request is sent when mobile data is disallowed and neither WiFi nor
						// Bluetooth is on, so the shown status stays as it was.
						if (((wifi || bluetooth) && noMobData) || (!noMobData)) {
							byte[] result = mNetworkSender.sendRequestCommandByte(mCommand, CMD_TIMEOUT);
							// A null or empty reply counts as offline.
							currentStatus = (result != null && result.length > 0);
							if (mLastCheck == null || currentStatus != mLastCheck) {
								setTitleCompIsOnline(currentStatus);
								mLastCheck = currentStatus;
							}
						}
					}
					catch (Exception e) {
					}
				}
			}).start();
		}
	}
}
