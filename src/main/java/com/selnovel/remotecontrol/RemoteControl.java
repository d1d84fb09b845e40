/*
 * Application-wide state for the remote control app: it wraps the crash handler of the thread
 * running onCreate, listens for preference changes, and answers device queries (network, account,
 * launcher lookup, resource ids by name). Activities report pause and resume here. A pause posts a
 * delayed message to an inner Handler and any resume cancels it, so the Bluetooth sender is
 * disposed and the stop listener runs only after about ten seconds with no resumed activity. The
 * protocol and computer preference handlers write each other's keys, keeping the stored address
 * and the chosen transport consistent.
 */
package com.selnovel.remotecontrol;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.selnovel.remotecontrol.network.BluetoothSender;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.EDebug;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.lang.reflect.Field;
import java.util.List;

public class RemoteControl extends Application implements OnSharedPreferenceChangeListener{
	public static final String ANDROID_XMLNS = "http://schemas.android.com/apk/res/android";
	public static final String PACKAGE_NAME = "com.selnovel.remotecontrol";
	/**
	 * Delay in milliseconds between an activity pause and the stop message: 10 * 1000 = 10000 ms,
	 * so a resume within ten seconds keeps the app running.
	 */
	private static final int WAIT_TO_APP_STOP_EVENT = 10 * 1000;
	
	/**
	 * Cached nested id class of the generated R, filled lazily by initRidReference; if that lookup
	 * fails it stays null and getResourceId returns 0.
	 */
	private static Class R_id = null;
	/** Listener what handles application close */
	private OnApplicationStopListener mStopListener = null;
	/** App stop handler what is used for determining when to call application stop */
	private AppStopHandler mStopHandler = new AppStopHandler();
	/** Property provider */
	private PropertyProvider mPropertyProvider = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();	
		
		// Captured before the wrapper is installed so the wrapper can log first and then hand the
		// crash on to the previous handler, keeping the usual crash handling.
		final Thread.UncaughtExceptionHandler uhd = Thread.getDefaultUncaughtExceptionHandler();
		
		// Set only on the thread that runs onCreate, not as the process-wide default.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				EDebug.handleUncaughtError(t, e, getBaseContext());
				uhd.uncaughtException(t, e);
			}
		});
		
		mPropertyProvider = PropertyProvider.getProvider(getBaseContext());
		// From here on onSharedPreferenceChanged runs for every preference write, including the
		// writes this class makes in handleChangeComputer and handleChangeProtocol.
		mPropertyProvider.registerOnSharedPreferenceChangeListener(this);
	}
	
	
	/***
	 * obtain imei from system
	 * @return
	 */
	public String getIMEI(){
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	@SuppressWarnings("deprecation")
	/**
	 * is wifi available and connected
	 * @return
	 */
	public boolean isWifiConnected() {
	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
	    return mWifi.isConnected();
	}
	
	/***
	 * is there an active network
	 * @return
	 */
	public boolean isNetworkAvailable(){
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     
	     // Any active network counts, whether or not it is connected; only a null result means
	     // none.
	     return netInfo != null;
	}

	/**
	 * Get Id from R for given name.
	 */
	public int getResourceId(String name){		
		
		// Resolved once on first use; later calls reuse the cached class.
		if(R_id == null){
			initRidReference();
		}
		
		int id = 0;
		if(R_id != null){
			Field f;
			try {
				// Reads the static int field of that name by reflection; an unknown name throws,
				// is printed and leaves id at 0.
				f = R_id.getDeclaredField(name);
				id =  f.getInt(R_id);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return id;
	}

	
	/**
	 * obtain main email address 
	 * @return
	 */
	public String getMainEmail() {
	    Account[] accounts = AccountManager.get(this).getAccounts();
	    String result = null;
	    // Takes the first account of any type; returns null when the device has no accounts.
	    if(accounts.length > 0){
	    	Account a = accounts[0];
	    	result = a.name;
	    }
	    return result;
	}
	
	/**
	 * Init class from generated id values in our package R class
	 */
	private static void initRidReference(){
	    try
	    {
	        String packageName = R.class.getPackage().getName();
	        // Loads R by name and scans its nested classes, caching the first whose binary name
	        // ends in "$id"; any failure is swallowed and leaves R_id null.
	        Class[] incl = Class.forName(packageName + ".R").getDeclaredClasses();
	        
	        for (Class<?> c : incl)
	        {
	            if (c.getName().endsWith("$id"))
	            {
	            	R_id = c;
	            	return;
	            }
	        }
	    }catch(Exception e){ }
	}
	
	interface OnApplicationStopListener{
		void onApplicationStop();
	}
	
	public void setOnApplicationStopListener(OnApplicationStopListener l){
		mStopListener = l;
	}
	
	public void onActivityPause(Activity a){
		// Schedules the stop rather than stopping now, so moving from one activity to the next
		// (pause, then resume) tears nothing down.
		mStopHandler.sendEmptyMessageDelayed(AppStopHandler.APP_CLOSING, WAIT_TO_APP_STOP_EVENT);
	}
	
	public void onActivityResume(Activity a){
		// Cancels a stop message still pending from an earlier pause.
		mStopHandler.removeMessages(AppStopHandler.APP_CLOSING);
	}
	
	/** Starts bluetooth connecting when the main activity resumes */
	public void onActivityResume(MainActivity a){
		// Only the "Bluetooth" protocol value starts connecting; for TCP values only the pending
		// stop is cancelled.
		String connectionType = PropertyProvider.getProvider(this).getString(R.string.PROPERTY_IP_COMMUNICATION);
		if(connectionType.equals("Bluetooth")){
			BluetoothSender.getNetworkSender(this).startConnecting();
		}
		mStopHandler.removeMessages(AppStopHandler.APP_CLOSING);
	}
	
	
	private void handleAppStop() {
		// The Bluetooth sender is disposed before the listener is told; an exception from either
		// is swallowed, so a failing dispose also skips the listener.
		try {
			BluetoothSender.dispose();
			if(mStopListener != null)mStopListener.onApplicationStop();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Inner handler built with the no-argument constructor, so it is bound to the looper of the
	 * thread that constructs the Application.
	 */
	public class AppStopHandler extends Handler{
		public final static int APP_CLOSING = -1737206101;
		
		@Override
		public void handleMessage(Message msg) {
			
			// Only the stop message is acted on; anything else gets the default Handler behaviour.
			if(msg.what == APP_CLOSING){
				handleAppStop();
			}else{
				super.handleMessage(msg);
			}
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Maps the changed key back to its string resource id so it can be compared with R.string
		// constants; keys matching none of the three cases are ignored.
		int propertyId =  mPropertyProvider.transformToId(key);
		switch (propertyId) {
		case R.string.PROPERTY_IP_COMMUNICATION:
			handleChangeProtocol(sharedPreferences.getString(key, null));
			break;
		case R.string.PROPERTY_COMPUTER:
			handleChangeComputer(sharedPreferences.getString(key, null));
			break;
		case R.string.PROPERTY_LOCALE_OVERRIDE:
			handleOverrideLocale(sharedPreferences.getString(key, null));
			break;
		}
		
	}


	/**
	 * Sets the protocol to match the saved computer's network type. That write fires
	 * onSharedPreferenceChanged again, which runs handleChangeProtocol with the new value. A null
	 * address or an unknown computer changes nothing.
	 */
	private void handleChangeComputer(String networkAddress) {
		if(networkAddress != null){
			DataProvider dp = new DataProvider(getBaseContext());
			Computer c = dp.getComputer(networkAddress);
			if(c != null){
				switch (c.NetworkType) {
				case Computer.NETWORK_TYPE_TCP:
					mPropertyProvider.setProperty(R.string.PROPERTY_IP_COMMUNICATION,"TCP");
					break;
				case Computer.NETWORK_TYPE_TCP_UDP:
					mPropertyProvider.setProperty(R.string.PROPERTY_IP_COMMUNICATION,"TCP/UDP");
					break;
				case Computer.NETWORK_TYPE_BLUETOOTH:
					mPropertyProvider.setProperty(R.string.PROPERTY_IP_COMMUNICATION,"Bluetooth");
					//handle bluetooth connection
					BluetoothSender bs = BluetoothSender.getNetworkSender(getBaseContext());
					// After switching to a Bluetooth computer, any existing Bluetooth connection
					// is dropped.
					bs.disconnect();	
					
					break;
				}
			}
		}
	}


	/**
	 * Handle when the network protocol was changed
	 */
	private void handleChangeProtocol(String protocol) {
		// Keeps the address format in line with the protocol. A TCP protocol with a MAC-style
		// address, or Bluetooth with a non-MAC address, has its address replaced by a fixed value
		// of the other format, and the user is asked to pick a computer. That write in turn fires
		// handleChangeComputer.
		if(protocol != null){
			String netAddress = mPropertyProvider.getString(R.string.PROPERTY_COMPUTER, null);
			if(netAddress != null){
				if(protocol.equals("TCP") || protocol.equals("TCP/UDP")){
					if(StringUtils.checkMacAddress(netAddress)){
						mPropertyProvider.setProperty(R.string.PROPERTY_COMPUTER,"127.0.0.1");
						Toast.makeText(this, getString(R.string.txtSelectComputer),Toast.LENGTH_LONG).show();
					}
				}else if(protocol.equals("Bluetooth")){
					if(!StringUtils.checkMacAddress(netAddress)){
						mPropertyProvider.setProperty(R.string.PROPERTY_COMPUTER,"00:00:00:00:00:00");
						Toast.makeText(this, getString(R.string.txtSelectComputer),Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}


	public boolean isDemoInstalled() {
		boolean result = false;
		// Lists launcher activities and reports true as soon as one belongs to PACKAGE_NAME.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = getBaseContext().getPackageManager().queryIntentActivities( mainIntent, 0);
		for (ResolveInfo ri : pkgAppsList) {
			if(ri.activityInfo.packageName.equals(PACKAGE_NAME)){
				result = true;
				break;
			}			
		}
		return result;
	}
	
	/**
	 * Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, clearing activities above
	 * it so the UI is rebuilt after the locale preference changes.
	 */
	private void handleOverrideLocale(String locale) {		
		Intent i = getBaseContext().getPackageManager()
		.getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);		
	}
}
