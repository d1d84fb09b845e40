/*
 * Volume screen that reads the current volume from the remote side once and then sends knob
 * changes back, at most one every 100 ms. onCreate inflates the layout, finds the VolumeControl
 * and starts a background thread running initVolumeValue. That thread requests a hash and, if it
 * has a "volume" entry, sets the knob on the UI thread. In every branch it then registers this
 * activity as the change listener. OnVolumeChange then sends throttled VolumeCommands, and the
 * remaining overrides return null or 0.
 */
package com.selnovel.remotecontrol.activities;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.GetVolumeCommand;
import com.selnovel.remotecontrol.commands.VolumeCommand;
import com.selnovel.remotecontrol.controls.VolumeControl;

import java.util.HashMap;

public class VolumeControlActivity extends ControlActivity implements VolumeControl.OnVolumeChangeListener {
	ImageView iv = null;
	Matrix matrix = null;
	TextView tv = null;
	VolumeControl mVolumeControl = null;
	private View mContentView = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		mContentView = getLayoutInflater().inflate( R.layout.volume, null );
		setContentView( mContentView );
		// init volume control
		mVolumeControl = (VolumeControl)findViewById( R.id.volumeControl );
		init();
	}
	
	private void init(){
		// The request in initVolumeValue waits on the network, so it runs on its own thread
		// instead of the UI thread.
		new Thread( initVolumeValue ).start();
	}
	
	private Runnable initVolumeValue = new Runnable() {		
		@Override
		public void run() {
			final VolumeControl vc = mVolumeControl;
			GetVolumeCommand gc = new GetVolumeCommand( getBaseContext() );
			HashMap<String, String> data = mNetworkSender.sendRequestCommandHash( gc );
			if( data != null ){
				String key = "volume";
				if( data.containsKey( key ) ){
					final int volume = Integer.parseInt( data.get( key ) );
					// setValue runs on the UI thread, through the activity: a post on the knob while
					// its window attaches can be lost. The listener is attached only after it, so the
					// initial value is not sent back as a change.
					runOnUiThread( new Runnable() {					
						@Override
						public void run() {
							vc.setValue( volume );
							vc.setOnVolumeChangeListener( VolumeControlActivity.this );
						}
					});
				}else{
					// Without a "volume" entry, the knob keeps its layout value and the listener
					// is still attached, so user changes are sent.
					vc.setOnVolumeChangeListener( VolumeControlActivity.this );
				}
			}else{
				vc.setOnVolumeChangeListener( VolumeControlActivity.this );
			}
		}
	};
	

	/**
	 * Starts at construction time, so a change made within the first 100 ms after the activity
	 * object is created is not sent.
	 */
	private long mLastCommand = System.currentTimeMillis();
	@Override
	public void OnVolumeChange( int value ) {
		VolumeCommand vc = new VolumeCommand( getBaseContext() );
		vc.volume = value;				
		long now = System.currentTimeMillis();
		// A change is sent only if at least 100 ms have passed since the last sent one. For
		// example, after a send at t=1000, changes at 1050 and 1099 are dropped and a change at
		// 1100 is sent. Dropped values are not queued for later.
		if( now >= mLastCommand + 100 ){
			mLastCommand = now;
			mNetworkSender.sendVoidCommand( vc );
		}
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

	@Override
	public String getAppClassType() {		
		return null;
	}

	@Override
	protected int getHeaderButtonsProperty() {
		return 0;
	}

	@Override
	protected ViewGroup getUserDefinedContentHolder() {
		return null;
	}

	@Override
	public ApplicationCommand getCommand() {
		return null;
	}
}
