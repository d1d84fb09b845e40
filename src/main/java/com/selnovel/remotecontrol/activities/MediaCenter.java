/*
 * Controls a media center application on the remote side and branches into the audio, video,
 * picture and television screens. Button clicks become MediaCenterCommand objects named after the
 * button, with Center sent as Enter. Depending on the chkRunActivity checkbox, each media-type
 * button either opens the local screen for that type, passing the matching application name in a
 * bundle, or asks the remote media center to open that section. The application list for the
 * current network address is loaded once in init and used to find those matching names.
 */
package com.selnovel.remotecontrol.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.MediaCenterCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.UserPanelFactory;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;

import java.util.List;

public class MediaCenter extends ControlActivity{

	private View mContentView = null;
	private ViewGroup mContentHolder = null;
	private LayoutInflater mInflater = null;
	private View mUserPanel = null;
	/**
	 * Application lists for the current network address, grouped by class type name and read by
	 * getMediaCenterAppName.
	 */
	private Applications mApps = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		mInflater = getLayoutInflater();
		mContentView = mInflater.inflate( R.layout.mediacenter, null);
		setContentView(mContentView);

		mContentHolder = (ViewGroup)mContentView.findViewById(R.id.contentHolder); 

		initHeaderPanel();
		setButtonsListeners((ViewGroup)mContentView, btnCommandClick );	
		
		//load applications for changing media center
		DataProvider dp = new DataProvider(this);
		mApps = dp.getApplications(mNetworkSender.getNetworkAddress());
	
		
	}	

	public void btnDefClick(View source){
		setContent(mInflater.inflate(R.layout.mediacenter_base, null), btnCommandClick);
	}

	public void btnSpecClick(View source){
		// The spec layout is set without a command click listener.
		setContent( mInflater.inflate( R.layout.mediacenter_spec , null) , null);
	}

	public void btnKeyClick(View source){
		startIntent(KeyboardEmulator.class);
	}

	public void btnUserClick(View source){

		// The user panel is rebuilt on every click.
		mUserPanel = new UserPanelFactory(MediaCenter.this).getUserCustomPanel(DataProvider.MEDIA_TYPE_MEDIACENTER);

		setContent( mUserPanel  , btnCommandClick);
	}

	public void btnAudioPlayerClick(View source){
		int mediaType = DataProvider.MEDIA_TYPE_AUDIO;
		if(getStartSpecializedIntent())
			startBundleIntent(AudioPlayer.class,mediaType);
		else
			handleSendOpenSpecMediaCenter(mediaType);
	}

	public void btnTvClick(View source){
		int mediaType = DataProvider.MEDIA_TYPE_TELEVISION;
		if(getStartSpecializedIntent())
			startBundleIntent(TVControl.class,mediaType);		
		else
			handleSendOpenSpecMediaCenter(mediaType);
	}

	public void btnVideoPlayerClick(View source){
		int mediaType = DataProvider.MEDIA_TYPE_VIDEO;
		if(getStartSpecializedIntent())
			startBundleIntent(VideoPlayer.class,mediaType);
		else
			handleSendOpenSpecMediaCenter(mediaType);		
	}

	public void btnPicturesClick(View source){
		int mediaType = DataProvider.MEDIA_TYPE_PICTURES;
		if(getStartSpecializedIntent())
			startBundleIntent(PicturesViewer.class,mediaType);			
		else
			handleSendOpenSpecMediaCenter(mediaType);		
	}

	/**
	 * Checked means open the local screen for the type; unchecked means send an open command to
	 * the remote media center.
	 */
	private boolean getStartSpecializedIntent(){
		 CheckBox chk = (CheckBox)findViewById(R.id.chkRunActivity);
		 return chk.isChecked();
	}
	
	private void handleSendOpenSpecMediaCenter(int mediaType)
	{
		try{
			MediaCenterCommand mce = (MediaCenterCommand)getCommand();
			String method = null;
			// Only the four types passed by the button handlers are mapped; any other type leaves
			// method null.
			switch(mediaType){
			case DataProvider.MEDIA_TYPE_AUDIO:
				method = "OpenAudio";
				break;
			case DataProvider.MEDIA_TYPE_VIDEO:
				method = "OpenVideo";
				break;
			case DataProvider.MEDIA_TYPE_PICTURES:
				method = "OpenPicture";
				break;
			case DataProvider.MEDIA_TYPE_TELEVISION:
				method = "OpenTelevision";
				break;
			}
			mce.Method = method;
			mNetworkSender.sendVoidCommand(mce);
		}catch(Exception e){
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void startBundleIntent(Class<? extends Activity> c, int mediaType){
		try{
			String name = getMediaCenterAppName(mediaType);
			Bundle b = new Bundle();
			// The target screen receives the matched application name under DefaultApp, or null
			// when none matched.
			b.putString("DefaultApp", name);
			startIntent(c,b);
		}catch(Exception e){
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Finds the first application of the given media type whose name starts with the selected
	 * media center's name. For a selection named Center and an audio list of Player, Center Audio,
	 * it returns Center Audio. No selection throws an IllegalArgumentException, which
	 * startBundleIntent shows as a toast.
	 */
	private String getMediaCenterAppName(int mediaType){
		String result = null;
		List<ApplicationItem> apps = mApps.apps.get(DataProvider.getClassTypeName(mediaType));
		String appMediaCenterName = getApplicationName();
		if(appMediaCenterName == null){
			throw new IllegalArgumentException(getBaseContext().getString(R.string.txtAppIsNotSelected));				
		}
		// A class that the PC lists no application for has no name to match.
		if(apps == null){
			return result;
		}
		for(ApplicationItem app : apps){
			// When several names share the prefix, list order decides and the first one wins.
			if(app.name.startsWith(appMediaCenterName)){
				result = app.name;
				break;
			}

		}
		return result;
	}
	
	private String translateCommand(String command){
		String result = command;
		if(command.equals("Center")){
			result = "Enter";
		}		
		return result;
	}
	
	private void sendCommand(ICommandButton cb){
		MediaCenterCommand mcc = (MediaCenterCommand)getCommand();
		// Button commands pass through translateCommand, so Center goes out as Enter and every
		// other name goes out unchanged.
		mcc.Method = translateCommand(cb.getCommand());
		mNetworkSender.sendVoidCommand(mcc);
	}

	public View.OnClickListener btnCommandClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				ICommandButton cb = (ICommandButton) v;				 
				 sendCommand(cb);			
			} catch (Exception e) {
				MediaCenter.this.showSendError(e);
			} 
		}
	};
	
	@Override
	public String getAppClassType() {
		return DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_MEDIACENTER);
	}

	@Override
	protected int getHeaderButtonsProperty() {
		return R.string.PROPERTY_MEDIACENTER_PANEL_ITEMS;
	}

	@Override
	protected ViewGroup getUserDefinedContentHolder() {
		return mContentHolder;
	}

	@Override
	public ApplicationCommand getCommand() {
		// A new command is built on each call, bound to the currently selected application name.
		return new MediaCenterCommand(getBaseContext(), getApplicationName());
	}


	@Override
	public View getContentView() {
		return mContentView;
	}
}
