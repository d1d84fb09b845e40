/*
 * Turns hardware key presses into volume commands sent to the remote computer. The volume up and
 * down keys act only when the override preference is on, and the search key mutes only when its
 * own preference is on. A handled key shows VolumeChangeDialog with a matching message, gives the
 * dialog this handler and sends the VolumeCommand through the NetworkSender passed to the
 * constructor.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.view.KeyEvent;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.VolumeCommand;
import com.selnovel.remotecontrol.dialogs.VolumeChangeDialog;
import com.selnovel.remotecontrol.network.NetworkSender;

public class VolumeChangeHandler {

	NetworkSender mNetworkSender = null;
	Context mContext = null;
	PropertyProvider mPropertyProvider = null;
	
	public VolumeChangeHandler(Context context, NetworkSender networkSender)
	{
		mContext = context;
		mPropertyProvider = PropertyProvider.getProvider(mContext);
		mNetworkSender = networkSender;
	}
	
	public boolean handleVolumeChange(int keyCode)
	{
		// A new command is made on every call; each key sets Method or volume on it.
		VolumeCommand vc = new VolumeCommand(mContext);
		boolean send = false;
		int msg = 0;

		// Both preferences are read on every key press and default to false, so a change takes
		// effect on the next press.
		boolean searchButton = mPropertyProvider.getBoolean(R.string.PROPERTY_SEARCH_BUTTON_MUTE, false);
		boolean volButtons = mPropertyProvider.getBoolean(R.string.PROPERTY_OVERRIDE_VOLUME_BUTTONS, false);
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if(volButtons)
				{
					msg = VolumeChangeDialog.VOLUME_UP;
					vc.Method = "+";
					send = true;
				}
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if(volButtons)
				{
					vc.Method = "-";
					msg = VolumeChangeDialog.VOLUME_DOWN;
					send = true;
				}
				break;
				
			case KeyEvent.KEYCODE_SEARCH:
				if(searchButton)
				{
					msg = VolumeChangeDialog.VOLUME_MUTE;
					// Mute sets volume to 0 instead of setting Method.
					vc.volume=0;
					send = true;
				}
				break;
		}
		
		if(send)
		{
			VolumeChangeDialog vcd = VolumeChangeDialog.getDialog(mContext);
			vcd.setVolumeChangeHandler(this);
			vcd.setInfo(msg);
			vcd.show();
			mNetworkSender.sendVoidCommand(vc);			
		}
		
		// True only when a command was sent; other keys and disabled preferences return false.
		return send;
	}
}
