/*
 * Shows the saved computers, lets the user scan for new ones over Wi-Fi or Bluetooth, and adds or
 * deletes entries from the name, address and MAC fields. The activity builds the views and sends
 * each menu action to the inner controller. The controller reads the communication property to
 * choose the scan path and the address checks. Scans run on a worker thread behind a progress
 * dialog and post their result back through mContentView. Tapping a row copies it into the fields,
 * and add and delete read those fields back through getComputer.
 */
package com.selnovel.remotecontrol.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.RemoteControl;
import com.selnovel.remotecontrol.adapters.CompListAdapter;
import com.selnovel.remotecontrol.commands.AreYouAliveCommand;
import com.selnovel.remotecontrol.network.BluetoothSender;
import com.selnovel.remotecontrol.network.NetworkSender;
import com.selnovel.remotecontrol.network.UDPNetworkSender;
import com.selnovel.remotecontrol.utils.ComputerApplicationLoader;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.MobileSettingsProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.util.List;

public class ComputerList extends TemplateActivity {

	ComputerListController mController = null;
	View mContentView = null;
	ListView mListViewData = null;
	/**
	 * Set to true after a scan fills the list, and back to false whenever the saved computers are
	 * shown again.
	 */
	boolean mScannedItems = false;
	TextView mEditTextName = null;
	TextView mEditTextIP = null;
	TextView mEditTextMACs = null;
	/**
	 * Kept so the inner controller and its worker threads can use the activity as a Context for
	 * dialogs and toasts.
	 */
	ComputerList mSelf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		mController = new ComputerListController();
		mContentView = getLayoutInflater().inflate(R.layout.computer_list,
				null);
		mListViewData = (ListView) mContentView.findViewById(R.id.lvData);
		mListViewData.setOnItemClickListener(listViewListener);
		mEditTextName = (TextView) mContentView.findViewById(R.id.etName);
		mEditTextIP = (TextView) mContentView.findViewById(R.id.etIP);
		mEditTextMACs = (TextView) mContentView.findViewById(R.id.etMACs);
		setContentView(mContentView);
		// The saved computers are shown at once; a later scan only swaps the adapter on the same
		// ListView.
		mController.handleShowComputers(mListViewData);
	}

	/** ListView Click Listener **/
	private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
		// Copies the tapped row into the three fields, so a later add or delete works on that
		// computer.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Computer comp = (Computer) parent.getItemAtPosition(position);
			mEditTextName.setText(comp.Name);
			mEditTextIP.setText(comp.NetworkAddress);
			mEditTextMACs.setText(comp.MACs);
		}
	};

	/** Create Options Menu **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.complistmenu, menu);
		return true;
	}

	/** Menu Click Handles **/
	public boolean onOptionsItemSelected(MenuItem item) {
		// Validation failures from getComputer and handleAdd are thrown as exceptions with
		// readable messages and shown as a toast here. For add and delete, the throw also skips
		// the list refresh, so the list stays as it was.
		try {
			switch (item.getItemId()) {
			case R.id.muScan:
				handleScan();
				break;
			case R.id.muShowSavedComputers:
				mController.handleShowComputers(mListViewData);
				mScannedItems = false;
				break;
			case R.id.muAdd:
				mController.handleAdd();
				mController.handleShowComputers(mListViewData);
				mScannedItems = false;
				break;
			case R.id.muDelete:
				mController.handleDelete();
				mController.handleShowComputers(mListViewData);
				mScannedItems = false;
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Returns true even after a caught exception, so the menu event still counts as handled.
		return true;
	}

	private void handleScan() {
		try {
			mController.handleScan(mListViewData);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public class ComputerListController {

		/**
		 * "TCP" and "TCP/UDP" both scan the network, "Bluetooth" scans Bluetooth, and any other
		 * value does nothing.
		 */
		public void handleScan(final ListView lvData) {
			String proto = mPropertyProvider
					.getString(R.string.PROPERTY_IP_COMMUNICATION);
			if (proto.equals("TCP") || proto.equals("TCP/UDP"))
			{
				handleWifiScan(lvData);
			} else if (proto.equals("Bluetooth")) {
				handleBluetoothScan(lvData);
			}
		}

		public void handleWifiScan(final ListView lvData) {
			final Context context = mSelf;
			boolean isWifiConnected = ((RemoteControl)getApplicationContext()).isWifiConnected();
			if (!isWifiConnected) {
				Toast.makeText(mSelf,
						getString(R.string.txtWifiIsNotConnected),
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is opened on the UI thread before the worker starts, and only the
				// posted runnable dismisses it.
				final ProgressDialog pd = ProgressDialog.show(context, context.getString(R.string.lblWorking), context.getString(R.string.lblLoading), true);
				Thread t = new Thread(new Runnable() {
					public void run() {
						NetworkSender ns = UDPNetworkSender.getNetworkSender(context);
						//first try
						List<Computer> subResult = ns.scan(context);
						// Example: if the first scan returns 0 computers, the thread waits 500 ms
						// and scans once more, and that second result is shown even if it is empty
						// too.
						if (subResult.size() == 0) {//no computers found, try again
							try {
								Thread.sleep(500);
							} catch (Exception e) { }
							subResult = ns.scan(context);
						}
						final List<Computer> scanResult = subResult;						
						// The adapter has to be set on the UI thread, so the result is handed over
						// through a post on the content view.
						mContentView.post(new Runnable() {
							public void run() {
								pd.dismiss();
								mScannedItems = true;
								CompListAdapter cla = new CompListAdapter(
										getBaseContext(),
										R.layout.row_computers,
										scanResult);
								lvData.setAdapter(cla);
							}
						});
					}
				});
				t.start();
			}
		}
		
		public void handleBluetoothScan(final ListView lvData)
		{
			final Context context = mSelf;
			boolean isBlueEnabled = MobileSettingsProvider.isBluetoothOn(context);
			if(!isBlueEnabled)
			{
				Toast.makeText(context, getString(R.string.txtBluetoothIsDisabled),Toast.LENGTH_SHORT).show();
				return;
			}
			final ProgressDialog pd = ProgressDialog.show(context, context.getString(R.string.lblWorking), context.getString(R.string.lblLoading), true);
			Thread t = new Thread(new Runnable() {
				public void run() {
					// Both the success path and the failure path post a dismiss; without that, the
					// indeterminate dialog would stay open.
					try { 
						BluetoothSender bs = BluetoothSender.getNetworkSender(context);
						final List<Computer> scanResult = bs.scan(context);
						mContentView.post(new Runnable() {
							public void run() {
								pd.dismiss();
								mScannedItems = true;
								// An empty result keeps the previous adapter and only shows a
								// toast, unlike the Wi-Fi path, which sets an empty list.
								if(scanResult.size() > 0)
								{
									CompListAdapter cla = new CompListAdapter(
											getBaseContext(),
											R.layout.row_computers,
											scanResult);
									lvData.setAdapter(cla);
								}else
									Toast.makeText(context, getString(R.string.txtNoBTFound),Toast.LENGTH_SHORT).show();
							}
						});								
					}catch (final Exception e) {
						mContentView.post(new Runnable() {
							public void run() {							
								pd.dismiss();
								Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
							}
						});					
					}
				}
			});
			t.start();
		}

		/**
		 * Deletes the computer built from the form fields, so the same validation as for add
		 * applies before anything is removed.
		 */
		public void handleDelete() throws Exception {
			Context c = getBaseContext();
			Computer comp = getComputer();
			DataProvider dp = new DataProvider(c);
			dp.deleteComputer(comp);

			PropertyProvider pp = PropertyProvider.getProvider(c);
			String currentPc = pp
					.getString(R.string.PROPERTY_COMPUTER);
			// If the deleted computer was the selected one, the selection property is cleared so
			// that no removed address stays current.
			if (comp.NetworkAddress.equals(currentPc)) {
				String s = null;
				pp.setProperty(R.string.PROPERTY_COMPUTER, s);
			}
		}

		/**
		 * Name and address must be non-empty; the MACs field is optional but is validated when it
		 * is filled in.
		 */
		private Computer getComputer() throws Exception {
			Context c = getBaseContext();
			Computer comp = new Computer();
			comp.Name = mEditTextName.getText().toString();
			if (comp.Name.length() == 0)
				throw new Exception(c.getString(R.string.txtNameMustBeSet));
			comp.NetworkAddress = mEditTextIP.getText().toString();
			if (comp.NetworkAddress.length() == 0)
				throw new Exception(c.getString(R.string.txtIPMustBeSet));
			comp.MACs = mEditTextMACs.getText().toString();
			if (comp.MACs.length() > 0) {
				if (!checkMacs(comp))
					throw new Exception(
							c.getString(R.string.txtIncorrectMacAddress));
			}
			return comp;
		}

		public void handleAdd() throws Exception {
			Context c = getBaseContext();
			Computer comp = getComputer();
			String comm = mPropertyProvider
					.getString(R.string.PROPERTY_IP_COMMUNICATION);

			// The communication property decides both the stored network type and the address
			// check. A Bluetooth address must pass the MAC check, "TCP" needs IPv4, and any other
			// value also needs IPv4 but is stored as TCP/UDP.
			if (comm.equals("Bluetooth")) {
				comp.NetworkType = Computer.NETWORK_TYPE_BLUETOOTH;
				if (comp.NetworkAddress.length() > 0 && !StringUtils.checkMacAddress(comp.NetworkAddress))
					throw new Exception(c.getString(R.string.txtWrongBTAddress));
			}else if (comm.equals("TCP")) {
				comp.NetworkType = Computer.NETWORK_TYPE_TCP;
				if (!StringUtils.checkIPv4Address(comp.NetworkAddress))
					throw new Exception(c.getString(R.string.txtWrongIPv4Address));
			}else {
				if (!StringUtils.checkIPv4Address(comp.NetworkAddress))
					throw new Exception(c.getString(R.string.txtWrongIPv4Address));
				comp.NetworkType = Computer.NETWORK_TYPE_TCP_UDP;
			}

			DataProvider dp = new DataProvider(c);
			// The count is read before the insert, so 0 means this is the first saved computer.
			int knownCompsSize = dp.getComputers().size();
			dp.addComputer(comp);

			String msg = c.getString(R.string.txtValueSaved, comp.Name);
			// The first computer becomes the selected one, and its applications are loaded in the
			// background. Otherwise the message gets a reminder appended instead.
			if (knownCompsSize == 0) {
				PropertyProvider pp = PropertyProvider
						.getProvider(c);
				pp.setProperty(
						R.string.PROPERTY_COMPUTER,
						comp.NetworkAddress);
				Thread t = new Thread(new Runnable() {
					public void run() {
						// in case of Bluetooth wait until the machine responds
						if (isBluetooth()) {
							
							NetworkSender ns = NetworkSender.getSureNetworkSender(c);
							// A bonded device is polled 6 times with a 500 ms pause between polls;
							// any other bond state is polled 50 times with a 20 ms pause. Each
							// poll sends an alive command with argument 500, and the loop stops at
							// the first non-empty reply.
							int tryNum = comp.BluetoothBondState == BluetoothDevice.BOND_BONDED ? 6 : 50;// 12
																				// bonded
							int sleep = comp.BluetoothBondState == BluetoothDevice.BOND_BONDED ? 500 : 20;
							for (int i = 0; i < tryNum; i++) {

								// try to check machine status
								String result = ns
										.sendRequestCommandString(
												new AreYouAliveCommand(
														c),
												500);
								if (result.length() > 0)
									break;
								try {
									Thread.sleep(sleep);
								} catch (InterruptedException e) {
								}

								// After the final failed poll there is an extra 5000 ms wait, so a
								// slow device still gets time before the applications are
								// requested.
								if (i == tryNum - 1) {
									try {
										Thread.sleep(5000);// long sleep after
															// the last
															// unsuccessful try
									} catch (InterruptedException e) {
									}
								}
							}
						}

						// Applications are requested even if the alive loop never got a reply; an
						// empty result produces a posted toast.
						ComputerApplicationLoader cal = new ComputerApplicationLoader(
								getBaseContext());
						Applications apps = cal.loadData(comp, true);
						if (apps.apps.size() == 0) {
							final String msg = getBaseContext()
									.getString(
											R.string.txtUnableToReceiveApps);
							mContentView.post(new Runnable() {
								public void run() {
									Toast.makeText(getBaseContext(),
											msg,
											Toast.LENGTH_SHORT)
											.show();
								}
							});

						}
					}
				});
				t.start();
			} else
				msg += getBaseContext().getString(
						R.string.txtDontForgetReloadApp);

			// The toast appears right away, while the worker thread may still be polling or
			// loading.
			Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
		}

		/**
		 * Returns false when the property is missing, instead of failing on null.
		 */
		private boolean isBluetooth() {
			String protocol = mPropertyProvider
					.getString(R.string.PROPERTY_IP_COMMUNICATION);
			return protocol != null
					&& protocol.equals("Bluetooth");

		}

		/**
		 * Every part split on ';' must pass the MAC check. For example, "A;B" with an invalid B
		 * gives false, because the &= keeps any false.
		 */
		private boolean checkMacs(Computer comp) {
			boolean result = true;
			String[] macs = comp.MACs.split(";");
			for (String mac : macs) {
				result &= StringUtils.checkMacAddress(mac);
			}
			return result;
		}

		/**
		 * Rebinds the list to the saved computers, then checks each address against its network
		 * type. A Bluetooth address must be a valid MAC, and any other address must be a valid
		 * IPv4 address.
		 */
		public void handleShowComputers(ListView mListViewData) {
			DataProvider dp = new DataProvider(getBaseContext());
			List<Computer> data = dp.getComputers();
			CompListAdapter cla = new CompListAdapter(getBaseContext(),
					R.layout.row_computers, data);
			mListViewData.setAdapter(cla);
			StringBuilder sb = new StringBuilder();
			Context c = getBaseContext();
			String tpl = c.getString(R.string.txtDeviceHasAddress);
			for (Computer comp : data) {
				if (comp.NetworkType == Computer.NETWORK_TYPE_BLUETOOTH) {
					if (!StringUtils.checkMacAddress(comp.NetworkAddress))
						sb.append(String.format(tpl, comp.Name));
				} else {
					if (!StringUtils.checkIPv4Address(comp.NetworkAddress))
						sb.append(String.format(tpl, comp.Name));
				}
			}
			// One long toast lists every computer that failed the check; nothing is shown when all
			// addresses pass.
			if (sb.length() > 0)
				Toast.makeText(c, sb.toString().trim(), Toast.LENGTH_LONG)
						.show();
		}
	}
}
