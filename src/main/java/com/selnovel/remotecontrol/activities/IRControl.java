/*
 * Drives an infrared remote control screen whose button panel is loaded by name. On start, and
 * whenever the user picks another remote control, that name's panel is loaded; a pick is first
 * saved as the default for the current address and class type. An XML layout file named after the
 * remote control is parsed on a worker thread, or a built-in panel is used when no such file
 * exists. The finished view is posted back to the UI thread. Every button in it sends a WinLIRC
 * command carrying the button's method and the current remote control name.
 */
package com.selnovel.remotecontrol.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.WinLIRCCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.IRControlFactory;
import com.selnovel.remotecontrol.utils.UserPanelFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class IRControl extends ControlActivity{

	ViewGroup mRootView = null;
	ViewGroup mButtonHeader = null;
	ViewGroup mContentHolder = null;
	UserPanelFactory mPanelFactory = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();		
	}

	private void init(){
		mPanelFactory  = new UserPanelFactory(IRControl.this);
		mRootView = (ViewGroup) getLayoutInflater().inflate(R.layout.ircontrol, null);
		mButtonHeader = (ViewGroup)mRootView.findViewById(R.id.buttonPanel);
		mContentHolder= (ViewGroup) mRootView.findViewById(R.id.contentHolder); 
		setContentView(mRootView);
		
		
		
		// The default is stored per network address and class type, so each host keeps its own
		// last remote control; with none stored, the content holder stays as inflated.
		String defRemCon = mDataProvider.getDefaultApplication(getIPAddress(), getAppClassType());
		if(defRemCon != null)
		{
			handleChangeRemoteControl(defRemCon);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.controlmenu_ir, menu);
		return true;
	}
	
	@Override
	public String getAppClassType() {
		return DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_WINLIRC);
	}


	@Override
	protected int getHeaderButtonsProperty() {
		return 0;
	}
	
	@Override
	public WinLIRCCommand getCommand() {
		return new WinLIRCCommand(IRControl.this,getApplicationName());
	}

	@Override
	protected ViewGroup getUserDefinedContentHolder() {
		return mContentHolder;
	}
	
	@Override
	public boolean isCustomTitleEnabled() {
		return true;
	}
	@Override
	public View getContentView() {
		return mRootView;
	}
	
	@Override
	protected void onChangeApplication(String remoteControlName) {
		try{
			// The name is set before loading because button clicks read it back through
			// getApplicationName.
			setApplicationName(remoteControlName);
			Toast.makeText(getBaseContext(), remoteControlName, Toast.LENGTH_SHORT).show();
			mDataProvider.setDefaultApplication(getIPAddress(), getAppClassType(), remoteControlName);

			handleChangeRemoteControl(remoteControlName);
		}catch(Exception e){
			Toast.makeText(IRControl.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void handleChangeRemoteControl(final String remoteControlName){
		String fileLoc = mPropertyProvider.getString(R.string.PROPERTY_STORAGE_LOCATION, "/sdcard/remotecontrol/");
		// A trailing slash is added when missing, so a location of /mnt/rc and a name of tv give
		// /mnt/rc/tv.xml.
		if(!fileLoc.endsWith("/"))	fileLoc += "/";
		final String fileLocation = fileLoc;
		
		
		// Reading and building the layout happens off the UI thread, so every view or toast change
		// is handed back through mContentHolder.post.
		Thread t = new Thread(new Runnable() {
			
			public void run() {

				View v = null;
				File f = new File(String.format(fileLocation + "%s.xml", remoteControlName));
				if(f.exists()){
					IRControlFactory irc = null;
					try {
						irc = new IRControlFactory(IRControl.this,f);
						v = irc.build();
					} catch (FileNotFoundException e) { } 

					// A null view while a factory exists means the build failed, and the factory's
					// error message is shown instead.
					if(v == null && irc != null){
						final String msg = irc.getError().getMessage();
						final Context context = IRControl.this;
						 mContentHolder.post(new Runnable() {
							public void run() {
								Toast.makeText(context, msg, Toast.LENGTH_LONG).show();									
							}
						});
					}
					
					
					
				}else{
					v = mPanelFactory.getIRPanel(remoteControlName);
				}
				final View result = v;
				
				IRControl.this.mContentHolder.post(new Runnable() {					
					public void run() {
						IRControl.this.setContent(result,btnCommandClick);
					}
				});
			}
		});
		t.start();
	}
	
	public View.OnClickListener btnCommandClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				ICommandButton cb = (ICommandButton) v;				 
				 WinLIRCCommand vpc =  getCommand();
				 // Each click builds a fresh command, so the method and remote control name
				 // reflect the pressed button and the selection at that moment.
				 vpc.Method = cb.getCommand();
				 vpc.RemoteControl = IRControl.this.getApplicationName();
				 mNetworkSender.sendVoidCommand(vpc);
				
			} catch (Exception e) {
				Toast.makeText(IRControl.this.getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			} 
		}
	};

	

	

	
}
