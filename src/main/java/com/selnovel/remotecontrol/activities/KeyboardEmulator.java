/*
 * Shows an on-screen keyboard whose layout the user switches between language, arrow, function,
 * number, media and special boards. At start the main RCKeyboardView is linked to a second, bottom
 * keyboard view. Each switch replaces the main board and hides that bottom view.
 */
package com.selnovel.remotecontrol.activities;

import android.content.pm.ActivityInfo;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.controls.RCKeyboardView;

public class KeyboardEmulator extends TemplateActivity{

	RCKeyboardView mKeyboardView = null; //main board view
	KeyboardView mContextKeyboardView = null; //bottom board (aka selection board)
	private View mContentView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		
		mContentView = getLayoutInflater().inflate(R.layout.keyboardemulator, null);
		setContentView(mContentView);
		
		// The orientation is fixed to landscape for every board this screen shows.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		mKeyboardView = (RCKeyboardView)findViewById(R.id.keyboardView);
		mContextKeyboardView = (KeyboardView)findViewById(R.id.contextKeyboardView);
		// Both views have to be looked up first, as the main view receives the bottom one here.
		mKeyboardView.setContextKeyboardView(mContextKeyboardView);

	}
	
	
	
	@Override
	public boolean isCustomTitleEnabled() {
		return false;
	}
	
	public void btnDefaultClick(View source){
		handleChangeKeyboard(R.xml.keyboard_lang);
	}
	public void btnArrowsClick(View source){
		handleChangeKeyboard(R.xml.keyboard_arrows);
	}
	public void btnFsClick(View source){
		handleChangeKeyboard(R.xml.keyboard_fs);
	}
	public void btnNumClick(View source){
		handleChangeKeyboard(R.xml.keyboard_num);
	}
	public void btnMediaClick(View source){
		handleChangeKeyboard(R.xml.keyboard_media);
	}
	
	public void btnSpecialClick(View source){
		handleChangeKeyboard(R.xml.keyboard_special);		
	}
	
	private void handleChangeKeyboard(int keyboard){
		try{
			// RCKeyboard is an inner class, so it is created through the main view instance; if
			// loading the XML board throws, the current board stays and the message is shown as a
			// toast.
			RCKeyboardView.RCKeyboard k = mKeyboardView.new RCKeyboard(getBaseContext(), keyboard);
			mKeyboardView.setKeyboard(k);
			mContextKeyboardView.setVisibility(KeyboardView.INVISIBLE);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
}
