/*
 * Gives one shared access point to the default SharedPreferences. It is bound to the application
 * context, and settings are keyed by the text of their R.string resource. getString(int) alone
 * falls back to a same-named field of RC.Defaults; the other getters take the default from the
 * caller. Every write is committed at once.
 */
package com.selnovel.remotecontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.RC;

import java.lang.reflect.Field;

/**
 * The app's settings in the default SharedPreferences. A setting's key is the text of its
 * R.string.PROPERTY_* resource.
 */
public class PropertyProvider {

	/**
	 * The single instance, replaced whenever a different application context arrives.
	 */
	private static PropertyProvider sProvider = null;

	private Context mContext = null;
	private SharedPreferences mPreferences = null;

	private PropertyProvider(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** One provider per application */
	public static synchronized PropertyProvider getProvider(Context context) {
		Context app = context.getApplicationContext();
		// Rebuilt when the application context changes, for example a fresh application in each
		// test. Otherwise it would keep stale preferences.
		if (sProvider == null || sProvider.mContext != app) {
			sProvider = new PropertyProvider(app);
		}
		return sProvider;
	}

	private String key(int id) {
		return mContext.getString(id);
	}

	/** Unset settings fall back to the RC.Defaults field of the same name */
	public String getString(int id) {
		// Stored value first. If unset, the RC.Defaults field named like the resource entry, such
		// as PROPERTY_COMPUTER, is used. If there is no such field or the reflection fails, the
		// result stays null.
		String value = getString(key(id));
		if (value == null) {
			try {
				// String.valueOf turns a non-string default, such as an int field 5, into "5". A
				// field holding null gives the text "null".
				value = String.valueOf(RC.Defaults.class.getField(
						mContext.getResources().getResourceEntryName(id)).get(null));
			} catch (Exception e) {
			}
		}
		return value;
	}

	public String getString(int id, String defValue) {
		return mPreferences.getString(key(id), defValue);
	}

	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public int getInt(int id, int defValue) {
		return getInt(key(id), defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getLong(int id, long defValue) {
		return mPreferences.getLong(key(id), defValue);
	}

	public boolean getBoolean(int id, boolean defValue) {
		return mPreferences.getBoolean(key(id), defValue);
	}

	/** A null value removes the setting */
	public void setProperty(int id, String value) {
		setProperty(key(id), value);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so the value is on disk before the call returns.
		mPreferences.edit().putString(key, value).commit();
	}

	public void setProperty(int id, boolean value) {
		mPreferences.edit().putBoolean(key(id), value).commit();
	}

	public void setProperty(int id, long value) {
		mPreferences.edit().putLong(key(id), value).commit();
	}

	public void setProperty(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Returns the R.string.PROPERTY_* id whose text is key, 0 when none
	 */
	public int transformToId(String key) {
		// Scans every R.string field and resolves its text. The cost grows with the number of
		// strings, and the first PROPERTY_ match wins. Any reflection error gives 0.
		try {
			for (Field f : R.string.class.getFields()) {
				if (f.getName().startsWith("PROPERTY_") && key(f.getInt(null)).equals(key)) {
					return f.getInt(null);
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}
}
