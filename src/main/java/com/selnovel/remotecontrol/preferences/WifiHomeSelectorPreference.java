/*
 * Preference for choosing the home Wi-Fi network name in an auto-complete field. Binding the
 * dialog fills the field's suggestions with the names WifiInfoProvider reports as visible and
 * pre-fills the stored home name. Dropdowns are dismissed so the list does not open by itself. A
 * positive close stores the typed text under the preference key.
 */
package com.selnovel.remotecontrol.preferences;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.network.WifiInfoProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;

import java.util.List;

public class WifiHomeSelectorPreference extends AutoCompleteTextPreference {

	private WifiInfoProvider mWifiProvider = null;
	private AutoCompleteTextView mTextView = null;
	private PropertyProvider mPropertyProvider = null;

	public WifiHomeSelectorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WifiHomeSelectorPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after the superclass constructor, so getContext() is already available.
	 */
	private void init() {
		mWifiProvider = new WifiInfoProvider(getContext());
		mPropertyProvider = PropertyProvider.getProvider(getContext());
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		mTextView = getAutoCompleteTextView();

		List<String> data = mWifiProvider.getVisibleWifiNetworks();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, data);
		mTextView.setAdapter(adapter);

		// Reads under the PROPERTY_HOME_WIFI_SSID resource key, while onDialogClosed writes under
		// getKey(). Leaving the field unchanged on null keeps whatever the layout provides.
		String homeSSID = mPropertyProvider.getString(
				R.string.PROPERTY_HOME_WIFI_SSID, null);
		if (homeSSID != null) {
			mTextView.setText(homeSSID);
		}
		// setText on an AutoCompleteTextView starts filtering and can pop up the suggestion list.
		mTextView.dismissDropDown();
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// A second dismissal 50 ms after the dialog appears covers a dropdown opened once the
		// window is shown.
		mTextView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTextView.dismissDropDown();
			}
		}, 50);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Any text is stored, including names not in the visible-network list or an empty string.
		if (positiveResult) {
			mPropertyProvider.setProperty(getKey(), mTextView.getText()
					.toString());
		}
	}
}
