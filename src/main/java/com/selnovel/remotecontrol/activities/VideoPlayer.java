/*
 * Screen that lets the user pick a video media source from a spinner and send player commands for
 * it over the network. onCreate inflates the layout and calls init, which wires the command
 * buttons, finds the spinner and the content holder, builds the header panel and then fills the
 * spinner from DataProvider with a blank first entry. The header buttons swap the panel shown in
 * the content holder through setContent, and each panel is wired to btnCommandClick. That listener
 * builds a new VideoPlayerCommand per click, renames direction commands for DVD menus, attaches
 * the selected source's URI to "Start" and sends the command through mNetworkSender.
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
import com.selnovel.remotecontrol.commands.VideoPlayerCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.controls.PlayerControlPanel;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.UserPanelFactory;
import com.selnovel.remotecontrol.utils.dataobjects.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends ControlActivity  {
	private static int LIST_ITEMS_LAYOUT = android.R.layout.simple_spinner_item;
	private Spinner mSpinnerMediaSource = null;
	private ViewGroup mContentView = null;
	private ViewGroup mContentHolder = null;
	private LayoutInflater mInflater = null;
	private View mUserPanel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Inflated with a null parent and kept in mContentView, so that getContentView and
		// setButtonsListeners work on the same view tree that is shown.
		mContentView = (ViewGroup)getLayoutInflater().inflate( R.layout.videoplayer, null );
		setContentView( mContentView );
		init();
	}
	
	private void init(){
		mInflater = getLayoutInflater();		
		setButtonsListeners( mContentView, btnCommandClick );
	    mSpinnerMediaSource = (Spinner)findViewById( R.id.spinnerMediaSource );
				
		//CONTENT PLACEHOLDER
	    mContentHolder = (ViewGroup)findViewById( R.id.contentHolder );		
	    
	    // Runs after mContentHolder is set, because getUserDefinedContentHolder returns that
	    // field.
	    initHeaderPanel();	    
	    
		fillSpinner();
	}
	
	/**
	 * The list always starts with a blank MediaSource at index 0, so the spinner holds at least
	 * one entry. If loading throws, the message is shown as a long toast and the blank entry is
	 * still added in finally.
	 */
	private void fillSpinner(){
		List<MediaSource> list = null;
		DataProvider dp = new DataProvider( getBaseContext() );		
		MediaSource empty = new MediaSource();
		try {
			list = dp.getMediaSources( DataProvider.MEDIA_TYPE_VIDEO );
		} catch (Exception e) {			 
			 Toast.makeText( getBaseContext(), e.getMessage(), Toast.LENGTH_LONG ).show();
		}finally{
			if( list == null ){
				list = new ArrayList<MediaSource>();
			}
			// With two stored sources, the spinner shows three entries, with the blank one first
			// and selected by default.
			list.add( 0, empty );
		}
		
		ArrayAdapter<MediaSource> ms = 
			new ArrayAdapter<MediaSource>( 
					getBaseContext(), 
					LIST_ITEMS_LAYOUT, 
					list );
		ms.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		mSpinnerMediaSource.setAdapter( ms );
	}
	
	@Override
	public String getAppClassType() {	
		// Uses the same MEDIA_TYPE_VIDEO as fillSpinner and btnUserClick.
		return DataProvider.getClassTypeName( DataProvider.MEDIA_TYPE_VIDEO );
	}

	public void btnDefClick( View source ){
		setContent( new PlayerControlPanel( this, R.layout.playercontrol_type2 ), btnCommandClick );
	}
	
	public void btnVideoClick( View source ){
		setContent( mInflater.inflate( R.layout.videoplayer_video, null ), btnCommandClick );
	}
	
	public void btnAudioClick( View source ){
		setContent( mInflater.inflate( R.layout.videoplayer_audio, null ), btnCommandClick );
	}
	
	public void btnSubtitlesClick( View source ){
		setContent( mInflater.inflate( R.layout.videoplayer_subtitles, null ), btnCommandClick );
	}
	
	public void btnDVDClick( View source ){
		setContent( mInflater.inflate( R.layout.videoplayer_dvd, null ), btnCommandClick );
	}

	/**
	 * The custom panel is built on the first click and reused on later clicks, so it keeps
	 * whatever state it holds between switches.
	 */
	public void btnUserClick( View source ){
		if( mUserPanel == null ){
			mUserPanel = new UserPanelFactory( this ).getUserCustomPanel( DataProvider.MEDIA_TYPE_VIDEO );
		}
		setContent( mUserPanel, btnCommandClick );
	}
	
	/**
	 * Shared by every panel. Each clicked view must implement ICommandButton, otherwise the cast
	 * throws and showSendError reports it in the same way as a send failure.
	 */
	public View.OnClickListener btnCommandClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try{
				ICommandButton cb = (ICommandButton)v;
				// getCommand returns a new VideoPlayerCommand each time, so Method and
				// MethodParameter from one click never carry over to the next.
				VideoPlayerCommand vpc = (VideoPlayerCommand) getCommand();
				vpc.Method = translateCommand( cb.getCommand() );
				if( vpc.Method.equals( "Start" ) ){
					// Only "Start" carries a parameter: the URI of the selected source, which is
					// the blank entry until the user picks another.
					MediaSource ms = (MediaSource)mSpinnerMediaSource.getSelectedItem();
					vpc.MethodParameter = ms.URI; 
				}				
				mNetworkSender.sendVoidCommand( vpc );
			}catch( Exception e ){
				showSendError( e );
			}
		}
		
	};
	
	/**
	 * Maps the four directions and "Center" to DVD menu commands, so "Up" becomes "DVDMenuUp" and
	 * "Center" becomes "DVDMenuEnter". Any other name, such as "Start", passes through unchanged.
	 */
	private String translateCommand( String command ){
		String result = command;
		if( command.equals( "Left" ) ){
			result = "DVDMenuLeft";
		}else if( command.equals( "Right" ) ){
			result = "DVDMenuRight";
		}else if ( command.equals( "Up") ){
			result = "DVDMenuUp";
		}else if ( command.equals( "Down" ) ){
			result = "DVDMenuDown";
		}else if( command.equals( "Center") ){
			result = "DVDMenuEnter";
		}
		return result;
	}
	
	@Override
	protected ViewGroup getUserDefinedContentHolder() {		
		return mContentHolder;
	}

	@Override
	protected int getHeaderButtonsProperty() {		
		return R.string.PROPERTY_VIDEO_PANEL_ITEMS;
	}

	@Override
	public ApplicationCommand getCommand() {
		return new VideoPlayerCommand( getBaseContext(), getApplicationName() );
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

}
