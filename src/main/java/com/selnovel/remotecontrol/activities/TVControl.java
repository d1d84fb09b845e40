/*
 * Remote control screen for a television. Each command button sends a TelevisionCommand whose
 * Method is the button's command name, with the four arrows and centre mapped to volume, channel
 * and info actions. Other buttons switch the content holder between the default player panel, a
 * number pad, recording controls and a user-defined panel that is built once and then reused. The
 * overrides supply the command type, header property, content holder and root view for the base
 * ControlActivity.
 */
package com.selnovel.remotecontrol.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.TelevisionCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.controls.PlayerControlPanel;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.UserPanelFactory;

public class TVControl extends ControlActivity
{

	ViewGroup mContentView = null;
	ViewGroup mContentHolder = null;
	LayoutInflater mInflater = null;
	View mUserPanel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContentView = (ViewGroup) getLayoutInflater().inflate(R.layout.television, null);
		setContentView(mContentView);
		init();
	}

	private void init()
	{
		mInflater = getLayoutInflater();
		setButtonsListeners(mContentView, btnCommandClick);
		mContentHolder = (ViewGroup) findViewById(R.id.contentHolder);
		initHeaderPanel();
	}

	public View.OnClickListener btnCommandClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// The cast requires every view given this listener to implement ICommandButton; a
				// failed cast or a failed send is reported through showSendError.
				ICommandButton cb = (ICommandButton) v;
				// getCommand in this class always returns a TelevisionCommand, so this cast holds.
				TelevisionCommand tvc = (TelevisionCommand) getCommand();
				tvc.Method = translateCommand(cb.getCommand());
				mNetworkSender.sendVoidCommand(tvc);
			}
			catch (Exception e)
			{
				showSendError(e);
			}
		}
	};

	/**
	 * Maps the arrow pad to TV actions: "Up" becomes "ChangeChannelUp" and "Left" becomes
	 * "ChangeVolumeDown"; any other name is sent unchanged.
	 */
	private String translateCommand(String command)
	{
		String result = command;
		if (command.equals("Left"))
		{
			result = "ChangeVolumeDown";
		}
		else if (command.equals("Up"))
		{
			result = "ChangeChannelUp";
		}
		else if (command.equals("Right"))
		{
			result = "ChangeVolumeUp";
		}
		else if (command.equals("Down"))
		{
			result = "ChangeChannelDown";
		}
		else if (command.equals("Center"))
		{
			result = "ShowInfo";
		}
		return result;
	}

	@Override
	public String getAppClassType()
	{
		// The id MEDIA_TYPE_TELEVISION must match the one in btnUserClick, so the class type and the user panel
		// refer to the same application.
		return DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_TELEVISION);
	}

	public void btnDefClick(View source)
	{
		setContent(new PlayerControlPanel(this), btnCommandClick);
	}

	public void btnNumClick(View source)
	{
		setContent(mInflater.inflate(R.layout.television_numbers, null), btnCommandClick);
	}

	public void btnRecClick(View source)
	{
		setContent(mInflater.inflate(R.layout.television_recording, null), btnCommandClick);
	}

	public void btnUserClick(View source)
	{
		// The user panel is built on first use and then kept, so later clicks reuse the same view.
		if (mUserPanel == null)
		{
			mUserPanel = new UserPanelFactory(this).getUserCustomPanel(DataProvider.MEDIA_TYPE_TELEVISION);
		}
		setContent(mUserPanel, btnCommandClick);
	}

	@Override
	protected int getHeaderButtonsProperty()
	{
		return R.string.PROPERTY_TV_PANEL_ITEMS;
	}

	@Override
	protected ViewGroup getUserDefinedContentHolder()
	{
		return mContentHolder;
	}

	@Override
	public ApplicationCommand getCommand()
	{
		// Each call makes a new command bound to the current application name.
		return new TelevisionCommand(getBaseContext(), getApplicationName());
	}

	@Override
	public View getContentView()
	{
		return mContentView;
	}
}
