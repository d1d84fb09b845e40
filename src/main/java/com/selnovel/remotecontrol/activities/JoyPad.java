/*
 * Shows a joypad screen whose buttons send keyboard key codes to the remote side. onCreate wires
 * every button in the inflated layout to btnCommandClick and gives the built-in player panel a map
 * from direction names to key strings. The header buttons switch the content area between a newly
 * built default panel and a user-defined panel for the joypad type.
 */
package com.selnovel.remotecontrol.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.commands.KeyboardCommand;
import com.selnovel.remotecontrol.controls.ICommandButton;
import com.selnovel.remotecontrol.controls.PlayerControlPanel;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.UserPanelFactory;

import java.util.HashMap;

public class JoyPad extends ControlActivity{

	private LayoutInflater mInflater = null;
	private ViewGroup mContentHolder = null;
	private View mUserPanel = null;
	private View mContentView = null;
	/**
	 * Maps the direction labels Left, Right, Up, Down and Center to key strings from resources,
	 * with Center going to the return key; it is filled once in onCreate and shared by every
	 * panel.
	 */
	private HashMap<String,String> mTranslationMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInflater = getLayoutInflater();
		mContentView = mInflater.inflate( R.layout.joypad, null);
		setContentView(mContentView);
		
		setButtonsListeners((ViewGroup)mContentView, btnCommandClick );	

		mContentHolder = (ViewGroup)findViewById(R.id.contentHolder); 
		
		

		initHeaderPanel();
		// The map has to exist before the lines below hand it to the player panel found in the
		// layout.
		fillTranslationMap();
		PlayerControlPanel pcp = (PlayerControlPanel)mContentHolder.findViewById(R.id.playerControlPanel);
		pcp.setTranslationMap(mTranslationMap);
	}
	
	private void fillTranslationMap(){
		mTranslationMap = new HashMap<String, String>();
		mTranslationMap.put("Left", getString(R.string.KEY_LEFT));
		mTranslationMap.put("Right", getString(R.string.KEY_RIGHT));
		mTranslationMap.put("Up", getString(R.string.KEY_UP));
		mTranslationMap.put("Down", getString(R.string.KEY_DOWN));
		mTranslationMap.put("Center", getString(R.string.KEY_RETURN));
	}
	
	private void sendCommand(ICommandButton btn){
		// Commands are built here as KeyboardCommand objects rather than through getCommand, which
		// returns null for this screen.
		KeyboardCommand kbc = new KeyboardCommand(this);		
		kbc.KeyCode = btn.getCommand();
		mNetworkSender.sendVoidCommand(kbc);
	}
	
	public void btnDefClick(View source){
		PlayerControlPanel pcp = new PlayerControlPanel(this, R.layout.joypad_content);
		pcp.setTranslationMap(mTranslationMap);
		setContent( pcp , btnCommandClick);
	}
	
	public void btnUserClick(View source){
		// The user panel is built on first use and the same view is reused on later clicks.
		if(mUserPanel == null){
			mUserPanel = new UserPanelFactory(JoyPad.this).getUserCustomPanel(DataProvider.MEDIA_TYPE_JOYPAD);
		}
		setContent( mUserPanel  , btnCommandClick);
	}
	
	public View.OnClickListener btnCommandClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// A view that is not an ICommandButton throws a ClassCastException, which is
				// caught and shown as a toast.
				ICommandButton cb = (ICommandButton) v;				 
				 sendCommand(cb);
			} catch (Exception e) {
				Toast.makeText(JoyPad.this.getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			} 
		}
	};
	
	@Override
	public String getAppClassType() {
		return DataProvider.getClassTypeName(DataProvider.MEDIA_TYPE_JOYPAD);
	}

	@Override
	protected int getHeaderButtonsProperty() {
		return R.string.PROPERTY_JOYPAD_PANEL_ITEMS;
	}

	@Override
	public ApplicationCommand getCommand() {
		return null;
	}

	@Override
	protected ViewGroup getUserDefinedContentHolder() {
		return mContentHolder;
	}

	@Override
	public View getContentView() {
		return mContentView;
	}
}
