/*
 * Remote control screen for an audio player: its buttons send commands through the inherited
 * network sender, and the Start command carries the URI of the media source chosen in the spinner.
 * The content area can be switched to the built-in player panel, a layout, or a user panel, and
 * setContent wires each one to the same click listener. On create, the spinner is filled with the
 * stored audio sources plus a blank first entry. The overrides give the base activity its class
 * type, content holder, header property and a command factory.
 */
package com.selnovel.remotecontrol.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.AudioPlayerCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.controls.PlayerControlPanel;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.UserPanelFactory;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer extends ControlActivity{
	
	/**
	 * Members
	 */
	private AudioPlayerController mController = null;
	/**
	 * Controls
	 */
	private ViewGroup mContentView = null;
	private ViewGroup mContentHolder = null;
	private Spinner   mSpinnerMediaSource = null;
	private View      mUserPanel = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created before init, whose fillSpinner call depends on it.
		mController = new AudioPlayerController();
		mContentView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.audioplayer, null);
		setContentView(mContentView);
		init();
	}

	public void btnDefClick(View source)
	{
		// The same MEDIA_TYPE_AUDIO is used for the user panel, the media sources and the class type name, so
		// these must stay in agreement.
		setContent(new PlayerControlPanel(this, R.layout.playercontrol_type2), btnCommandClick);
		
	}
	
	public void btnLayoutClick(View source)
	{
		setContent(mInflater.inflate(R.layout.audioplayer_layout,null), btnCommandClick);
	}
	
	public void btnUserClick(View source)
	{
		// The user panel is built on the first click and reused on later ones.
		if (mUserPanel == null) 
			mUserPanel = new UserPanelFactory(this).getUserCustomPanel(DataProvider.MEDIA_TYPE_AUDIO);
			
		setContent(mUserPanel, btnCommandClick);
	}
	
	public View.OnClickListener btnCommandClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			try
			{
				// A view that does not implement ICommandButton fails this cast; the error goes to
				// showSendError along with send failures.
				ICommandButton cb = (ICommandButton)v;
				mController.sendCommand(cb);	
			}
			catch(Exception ex)
			{
				showSendError(ex);
			}
		}
	};
	
	private void init()
	{
		mInflater = getLayoutInflater();
		// Buttons of the base layout get the same listener as the swappable panels.
		setButtonsListeners(mContentView,btnCommandClick);
		this.mSpinnerMediaSource =  (Spinner) findViewById(R.id.spinnerMediaSource);
		this.mContentHolder = (ViewGroup) findViewById(R.id.contentHolder);
		
		fillSpinner();
		initHeaderPanel();
	}
	
	private void fillSpinner()
	{
		try
		{
			mController.fillSpinner(mSpinnerMediaSource);
		}
		catch(Exception ex)
		{
			Toast.makeText(this, ex.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	
	public class AudioPlayerController
	{
		public void sendCommand(ICommandButton cb)
		{
			// A new command object is built on each click, so Method and MethodParameter never
			// carry over between clicks.
			AudioPlayerCommand apc = (AudioPlayerCommand)getCommand();
			apc.Method = cb.getCommand();
			// Only Start carries a parameter. If the blank first entry is selected, it sends
			// whatever URI a new MediaSource holds.
			if(apc.Method.equals("Start"))
			{
				MediaSource ms = (MediaSource) mSpinnerMediaSource.getSelectedItem();
				apc.MethodParameter = ms.URI;
			}
			mNetworkSender.sendVoidCommand(apc);	
		}
		
		public void fillSpinner(Spinner to)
		{
			List<MediaSource> list = null;
			DataProvider dp = new DataProvider(getBaseContext());
			
			MediaSource empty = new MediaSource();
			try
			{
				list = dp.getMediaSources(DataProvider.MEDIA_TYPE_AUDIO);
			}
			catch (Exception e) {
				// After the toast, the finally block still supplies a list, so the spinner always
				// gets an adapter.
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
			finally
			{
				if(list == null)list = new ArrayList<MediaSource>();
				// The blank source at index 0 means no source is chosen at first; two stored
				// sources give three entries.
				list.add(0,empty);	
			}
			
			
			ArrayAdapter<MediaSource> ms = 
					new ArrayAdapter<MediaSource>(getBaseContext(),
						android.R.layout.simple_spinner_item, list);

			ms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			to.setAdapter(ms);
		}
	}
	
	
	@Override
	public String getAppClassType() {
		// The same media type constant drives the spinner's sources and the user panel.
		return DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_AUDIO);
	}

	@Override
	protected ViewGroup getUserDefinedContentHolder() {
		
		return mContentHolder;
	}

	@Override
	protected int getHeaderButtonsProperty() {
		return R.string.PROPERTY_AUDIO_PANEL_ITEMS;
	}

	@Override
	public ApplicationCommand getCommand() {
		// Each call builds a new command bound to the current application name.
		return new AudioPlayerCommand(getBaseContext(),getApplicationName());
	}

	@Override
	public View getContentView() {
		
		return mContentView;
	}

}
