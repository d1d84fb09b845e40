package com.selnovel.remotecontrol.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.PropertyProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Network informations helper class
 * 
 */
public class WifiInfoProvider
{

	/**
	 * Context
	 */
	private Context mContext = null;
	/**
	 * WIFI Manager
	 */
	private WifiManager mWifiManager = null;
	/**
	 * Property Privider
	 */
	private PropertyProvider mPropertyProvider = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public WifiInfoProvider(Context context)
	{
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mPropertyProvider = PropertyProvider.getProvider(context);
	}

	/**
	 * Method to check is WiFi is enabled (Default WIFI device)
	 * 
	 * @return
	 */
	public boolean isWifiEnabled()
	{
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * Mehtod to get SSID of connected netwrok
	 * 
	 * @return
	 */
	public String getSSID()
	{
		// Returned as WifiManager reports it, and isHomeSSID compares it unchanged. The stored
		// home SSID must therefore match that exact form, including any quotes the platform adds.
		WifiInfo wInfo = mWifiManager.getConnectionInfo();
		return wInfo.getSSID();
	}

	/**
	 * Method to get whether the connected network is the home network. The home SSID is taken from
	 * R.string.PROPERTY_HOME_WIFI_SSID
	 * 
	 * @return true/false
	 */
	public boolean isHomeSSID()
	{
		String ssid = this.getSSID();
		// The empty default matches only an empty SSID. A null SSID never matches.
		String homessid = mPropertyProvider.getString(R.string.PROPERTY_HOME_WIFI_SSID, "");
		return homessid.equals(ssid);
	}

	/**
	 * Method to get list of all Wifi scan results (also with empty names, etc.)
	 * 
	 * @return
	 */
	private List<ScanResult> getAllWifiNetworks()
	{
		// May be null, and both callers check for it.
		return mWifiManager.getScanResults();
	}

	/**
	 * Method to list all Wifi scan results, empty SSIDs are replaced by BSSID
	 * 
	 * @return List of wifi devices
	 */
	public List<String> getWifiNetworks()
	{
		List<ScanResult> wifi = this.getAllWifiNetworks();
		List<String> result = new ArrayList<String>();
		if (wifi != null)
		{
			for (ScanResult sr : wifi)
			{
				// Unnamed networks fall back to their BSSID so that every scan result gets a
				// label. Duplicates are kept.
				if (sr.SSID == null || sr.SSID.length() == 0)
				{
					result.add(sr.BSSID);
				}
				else
				{
					result.add(sr.SSID);
				}
			}
			return result;
		}
		else
		{
			return result;
		}
	}

	/**
	 * Method to list all named Wifi scan SSIDs
	 * 
	 * @return List of named wifi devices
	 */
	public List<String> getVisibleWifiNetworks()
	{
		List<ScanResult> wifi = this.getAllWifiNetworks();
		List<String> result = new ArrayList<String>();
		if (wifi != null)
		{
			for (ScanResult sr : wifi)
			{
				// Unnamed networks are dropped rather than labelled by BSSID.
				if (sr.SSID != null && sr.SSID.length() != 0)
				{
					result.add(sr.SSID);
				}
			}
			return result;
		}
		else
		{
			return result;
		}
	}
}
