/*
 * Hub screen of system tools: most buttons open other activities, while the monitor and
 * Wake-on-LAN buttons send commands directly. A short click on Wake-on-LAN sends packets to every
 * MAC stored for the computer currently selected in preferences, and a long click opens a dialog
 * to type one MAC by hand. Both Wake-on-LAN paths are refused with a toast when the communication
 * preference is "Bluetooth". Monitor on and off go through a two-button dialog whose listeners
 * pass an operation name to sendCommand.
 */
package com.selnovel.remotecontrol.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.SystemCommand;
import com.selnovel.remotecontrol.dialogs.EditTextDialog;
import com.selnovel.remotecontrol.network.UDPNetworkSender;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.DialogProvider;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.io.IOException;

/** Basic class for System Tools */
public class SystemTools extends TemplateActivity
{

	private ImageButton mWOLButton = null;
	/**
	 * The activity itself, kept so the anonymous listeners can reach it for toasts and strings.
	 */
	private Context mContext = null;
	private View mContentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContentView = getLayoutInflater().inflate(R.layout.systemtools, null);
		setContentView(mContentView);
		mWOLButton = (ImageButton) findViewById(R.id.btnWakeOnLAN);
		// A long click opens manual MAC entry instead of the stored-MAC path of the short click.
		mWOLButton.setOnLongClickListener(mWOLLongClickListener);
		mContext = this;

	}

	public void btnWakeOnLANClick(View source)
	{
		try
		{
			// Wake-on-LAN goes through UDPNetworkSender, so it is refused when the link preference
			// is "Bluetooth".
			if (mPropertyProvider.getString(R.string.PROPERTY_IP_COMMUNICATION).equals("Bluetooth"))
			{
				Toast.makeText(mContext, mContext.getString(R.string.txtNotSupportedWithBluetooth), Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				handleSendWakeOnLan();
				// This toast appears only when handleSendWakeOnLan returned without throwing; an
				// IOException or any other failure shows its message instead.
				Toast.makeText(this, getString(R.string.lblDone), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void btnMonitorClick(View source)
	{
		try
		{
			handleMonitorClick();
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** Show Monitor Dialog */
	private void handleMonitorClick()
	{
		// The dialog has no message text; the first button turns the monitor on and the second
		// turns it off.
		Dialog d = DialogProvider.getSimple2ButtonDialog(this, getString(R.string.lblMonitor), null,
				getString(R.string.lblTurnOn), turnOnMonitorListener, getString(R.string.lblTurnOff),
				turnOffMonitorListener);
		d.show();
	}

	/** On Turn on monitor Listener */
	private android.content.DialogInterface.OnClickListener turnOnMonitorListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The operation name is passed as-is to SystemCommand.Operation through sendCommand.
			sendCommand("MonitorTurnOn");
			dialog.dismiss();
		}
	};

	/** On Turn OFF monitor Listener */
	private android.content.DialogInterface.OnClickListener turnOffMonitorListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			sendCommand("MonitorTurnOff");
			dialog.dismiss();
		}
	};

	/** Manual Wake On Lan */
	private View.OnLongClickListener mWOLLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			Context c = SystemTools.this.mContext;
			if (mPropertyProvider.getString(R.string.PROPERTY_IP_COMMUNICATION).equals("Bluetooth"))
			{
				Toast.makeText(mContext, mContext.getString(R.string.txtNotSupportedWithBluetooth), Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				String header = c.getString(R.string.lblWakeOnLan);
				String textLabel = c.getString(R.string.lblMACsAddress);
				String okButton = c.getString(R.string.lblOK);
				String cancelButton = c.getString(R.string.lblCancel);
				EditTextDialog dialog = DialogProvider.getEditTextDialog(c, header, textLabel, okButton, cancelButton);
				dialog.setOnPositiveButtonClickListener(mWakeOnLanClickListener);
				dialog.show();
			}
			// Returning true consumes the long click, so the short-click handler does not also
			// run.
			return true; // consume
		}

	};

	private EditTextDialog.OnPositiveButtonClickListener mWakeOnLanClickListener = new EditTextDialog.OnPositiveButtonClickListener()
	{

		@Override
		public void onPositiveButtonClickListener(View source, Dialog sourceDialog, CharSequence value)
		{
			String mac = value.toString();
			// check mac
			if (StringUtils.checkMacAddress(mac))
			{
				try
				{
					UDPNetworkSender udp = UDPNetworkSender.getNetworkSender(mContext);
					udp.sendWakeOnLanPacket(mac);
				}
				catch (Exception ex)
				{
					Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, mContext.getString(R.string.txtIncorrectMacAddress), Toast.LENGTH_SHORT).show();
			}
		}

	};

	/** Send Wake on lan commands for all stored macs in database */
	private void handleSendWakeOnLan() throws IOException
	{
		UDPNetworkSender udp = UDPNetworkSender.getNetworkSender(this);
		// get macs
		DataProvider dp = new DataProvider(this);
		// MACs come from the Computer record keyed by the computer IP preference; when there is no
		// such record, nothing is sent.
		String ipAddress = mPropertyProvider.getString(R.string.PROPERTY_COMPUTER);
		Computer c = dp.getComputer(ipAddress);
		if (c != null)
		{
			// The stored MACs field holds addresses separated by ";", so a record with two
			// addresses sends two packets, one per address.
			String[] macs = c.MACs.split(";");
			for (String mac : macs)
			{
				udp.sendWakeOnLanPacket(mac);
			}
		}
	}

	public void btnTaskManagerClick(View source)
	{
		startIntent(ProcessManager.class);
	}

	public void btnKeyboardClick(View source)
	{
		startIntent(KeyboardEmulator.class);
	}

	public void btnDesktopViewClick(View source)
	{
		startIntent(DesktopViewer.class);
	}

	public void btnSysManagerClick(View source)
	{
		startIntent(SystemManager.class);
	}

	public void btnJoyPadClick(View source)
	{
		startIntent(JoyPad.class);
	}

	public void btnIrControlClick(View source)
	{
		startIntent(IRControl.class);
	}

	public void sendCommand(String command)
	{
		// Builds a command carrying only an operation name, such as "MonitorTurnOn", and hands it
		// to sendVoidCommand of the inherited sender.
		SystemCommand sc = new SystemCommand(mContext);
		sc.Operation = command;
		mNetworkSender.sendVoidCommand(sc);
	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.mainoptionmenu, menu);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the preferences item is handled here; other ids go to the base class.
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.muPreferences:
				handleShowPreferences();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	public void handleShowPreferences()
	{
		Intent i = new Intent(getBaseContext(), RemotePreference.class);
		startActivity(i);
	}
}
