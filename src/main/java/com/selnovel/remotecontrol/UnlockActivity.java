/*
 * Lets the user unlock the full version with a purchase code tied to the device's first account
 * name. onCreate closes the screen if a code is already stored; otherwise it inflates the layout,
 * and init shows the account name or finishes when there is none. The unlock button hides the
 * keyboard and calls UnlockController.unlock, which runs RegCheck on a worker thread and stretches
 * the wait to at least five seconds. It then derives the expected code from the account name (the
 * sorted hex digits of its characters, hashed with MD5 and grouped), compares it with the input,
 * reports on the UI thread and stores the code on success.
 */
package com.selnovel.remotecontrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.RegCheck;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnlockActivity extends Activity {
	private View mContentView = null;
	private TextView mImeiTextView = null;
	private EditText mCodeEditText = null;
	private PropertyProvider mPropertyProvider = null;
	/**
	 * Set by init and read by the worker thread and getCode, so unlock depends on init having
	 * found an account.
	 */
	String mMail = null;
	private UnlockController mController = null;
	private Button mButtonUnlock = null;
	private View mDemoLayout = null;
	private View mFullVersionLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mPropertyProvider = PropertyProvider.getProvider(this);
		
		String code = mPropertyProvider.getString(R.string.PROPERTY_PURCHASE_CODE);
		
		if(code != null && code.length() != 0){
			Toast.makeText(this, getString(R.string.lblAlreadyUnlocked), Toast.LENGTH_LONG).show();
			finish();			
		}
		
		mController = new UnlockController();
		
		mContentView = getLayoutInflater().inflate(R.layout.unlock, null);
		mImeiTextView = (TextView) mContentView.findViewById(R.id.txtMail);
		mCodeEditText = (EditText) mContentView.findViewById(R.id.txtCode);
		mButtonUnlock = (Button)mContentView.findViewById(R.id.btnUnlock);
		mFullVersionLayout = mContentView.findViewById(R.id.llFullVersion);
		
		
		
		setContentView(mContentView);
		init();
	}
	
	/**
	 * unlock returns at once while the check continues on its own thread; the progress dialog
	 * cannot be cancelled until the result is posted back.
	 */
	private class UnlockController{
		
		private void unlock() {
			//create progressdialog
			
			final ProgressDialog pd = ProgressDialog.show(UnlockActivity.this, "", getString(R.string.lblWorking), true, false);
			// Upper-cased because the expected code is built from upper-cased hex, so lowercase
			// input still matches.
			final String codeUser = mCodeEditText.getText().toString().toUpperCase();
			pd.setCancelable(false);
			
			final Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean result = false;
					
					try {
						long start = System.currentTimeMillis();
						RegCheck rc = new RegCheck(getBaseContext());
						int check = rc.checkRegistration(mMail);
						long stop = System.currentTimeMillis();
						
						// Stores the check's end time as a long, whatever the outcome.
						mPropertyProvider.setProperty(R.string.PROPERTY_LAST_TIME_CODE_CHECK, stop);
						
						long diff = stop - start;
						// Stretches the total wait to 5000 ms: a check that took 1200 ms sleeps
						// 3800 more. An interrupt skips the rest and leaves result false.
						if(diff < 5000){
							Thread.sleep(5000 - diff);
						}
						
						// Check results 2 and 3 reject any code without comparing; every other
						// value goes on to the local comparison.
						if(check == 3 || check == 2){
							result = false;
						}else{					
							String codeOk = getCodeResult(getHash(getCode()));
							result = codeOk.equals(codeUser);
						}
					} catch (InterruptedException e) { }
					
					
					final String text = result ? getString(R.string.txtThxForPurchase) : getString(R.string.txtSorryWrongCode);
					final boolean succeeded = result;
					
					// The toast and the view changes must run on the UI thread, so the worker only
					// posts them.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
							pd.dismiss();
							if(succeeded){
								mCodeEditText.setVisibility(View.GONE);
								mButtonUnlock.setEnabled(false);
							}							
						}
					});
					
					// Once stored, onCreate treats later visits as already unlocked; this write
					// runs on the worker, possibly before the posted UI update.
					if(result){
						mPropertyProvider.setProperty(R.string.PROPERTY_PURCHASE_CODE, codeUser);
					}
					
				}
			});
			t.start();			
		}
		
		/**
		 * Takes the first 25 characters of the upper-cased hash as five blocks of five joined by
		 * hyphens, giving 29 characters in the form XXXXX-XXXXX-XXXXX-XXXXX-XXXXX; the input needs
		 * at least 25 characters.
		 */
		private String getCodeResult(String s) {
			String s1 = s.toUpperCase();
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < 5; i++){
				int q = i * 5;
				sb.append(s1.substring(q , q + 5)+"-");
			}
			return sb.substring(0 , sb.length() -1);
		}
		
		
	}
	
	private void init() {
		//get mail
		mMail = ((RemoteControl)getApplicationContext()).getMainEmail();
		
		if(mMail == null){
			Toast.makeText(this, getString(R.string.txtUnableToDetectYourPrimaryAccountPlsSetIt), Toast.LENGTH_LONG)
			.show();			
			finish();
		}else{
			mImeiTextView.setText(mMail);
		}
	}

	/**
	 * gets code from mail
	 */
	private String getCode(){
		// Each character becomes its unpadded hex code, e.g. 'a' (97) gives "61" and '@' (64)
		// gives "40"; all digits are pooled and sorted, so the result depends only on which digits
		// occur, not on their order.
		List<Character> result = new ArrayList<Character>();

		for(char c : mMail.toCharArray()){
			String s = Integer.toHexString(c);
			for(char cs : s.toCharArray()){
				result.add(cs);
			}
		}
		
		char[] c = new char[result.size()];
		for(int i = 0;i < c.length; i++ ){
			c[i] = result.get(i);
		}
		
		Arrays.sort(c);		
		StringBuilder sb = new StringBuilder();
		for(char x : c){
			sb.append(x);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Gets MD5 of string
	 * @param s
	 * @return
	 */
	public String getHash(String s){
		try{
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] input = s.getBytes();
            digest.update(input, 0, input.length);
            // Signum 1 keeps the number non-negative; toString(16) drops leading zeros, so the
            // loop pads the result back to 32 hex characters.
            String md5 = new BigInteger(1, digest.digest()).toString(16);
            while(md5.length() < 32){
            	md5 = "0" + md5;
            }
            return md5;
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
	}
	
	/**
	 * Callback on unlock
	 * @param source
	 */
	public void btnUnlockClick(View source){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before the progress dialog appears; an exception here or
			// from unlock is shown as a toast.
			imm.hideSoftInputFromWindow(mCodeEditText.getWindowToken(), 0);
			
			mController.unlock();
			
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}	    	  
	}
	
	/**
	 * Callback on purchase click
	 * @param source
	 */
	public void btnPurchaseClick(View source){
		// Opens the app's store page with ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW);
		String url = String.format("https://market.android.com/details?id=com.selnovel.remotecontrol", mMail);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
}
