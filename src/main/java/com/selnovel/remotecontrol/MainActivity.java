/*
 * Main menu of the app: its buttons open the feature screens and the options menu opens
 * preferences. onCreate applies the stored language override and, in demo builds, may start the
 * weekly online registration check on a worker thread. Every resume runs checkFirstStart, which
 * handles three things. It sends an expired demo without a purchase code to UnlockActivity, whose
 * result onActivityResult handles. It seeds the panel item properties once. It opens
 * FirstStartActivity while that screen's flag is set. All of this state lives in the
 * PropertyProvider.
 */
package com.selnovel.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.selnovel.remotecontrol.RC.Constants;
import com.selnovel.remotecontrol.activities.AudioPlayer;
import com.selnovel.remotecontrol.activities.FileManager;
import com.selnovel.remotecontrol.activities.MediaCenter;
import com.selnovel.remotecontrol.activities.PicturesViewer;
import com.selnovel.remotecontrol.activities.RemotePreference;
import com.selnovel.remotecontrol.activities.SystemTools;
import com.selnovel.remotecontrol.activities.TVControl;
import com.selnovel.remotecontrol.activities.TemplateActivity;
import com.selnovel.remotecontrol.activities.VideoPlayer;
import com.selnovel.remotecontrol.activities.VolumeControlActivity;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.RegCheck;

import java.util.Locale;

public class MainActivity extends TemplateActivity {

	TabHost mTabHost = null;
	private Context mContext = null;

	View mContentView = null;
	PropertyProvider mPropertyProvider = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mPropertyProvider = PropertyProvider.getProvider(mContext);
		// Runs before the layout is inflated, so the layout's strings come from the chosen
		// language.
		setLocale();
		super.onCreate(savedInstanceState);
		mContentView = getLayoutInflater().inflate(R.layout.mainactivity, null);
		setContentView(mContentView);
		checkCodeOnWeb();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the unlock screen started in checkFirstStart uses this request code. If no purchase
		// code was stored there, the whole process exits.
		if (requestCode == Constants.CHECK_ID) {
			String code = mPropertyProvider
					.getString(R.string.PROPERTY_PURCHASE_CODE);
			if (code == null || code.length() == 0) {
				System.exit(0);
			}
		}
	}

	/**
	 * Checks if time elapsed - if it returns true, app should exit
	 * 
	 * @return time elapsed?
	 */
	public boolean checkTime() {
		// The first call stores the current time as the trial start, and later calls measure from
		// it. For example, with TEST_TIME at 172,800,000 ms (2 days), a start at t returns true
		// once now > t + 172,800,000.
		long firstTime = mPropertyProvider.getLong(R.string.PROPERTY_FIRST_TIME, 0L);
		long now = System.currentTimeMillis();
		boolean result = false;
		if (firstTime == 0) {
			firstTime = System.currentTimeMillis();
			mPropertyProvider.setProperty(R.string.PROPERTY_FIRST_TIME, firstTime);
		}

		// A clock set earlier than the stored start leaves the result false.
		if (now >= firstTime) {
			if (now > firstTime + Constants.TEST_TIME) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Checks the registration on a background thread once the last check is
	 * older than a week; a confirmed registration postpones the next check, a
	 * rejected one clears the purchase code
	 */
	private void checkCodeOnWeb() {
		if (Constants.DEMO) {
			try {
				long checkTime = mPropertyProvider.getLong(R.string.PROPERTY_LAST_TIME_CODE_CHECK, 0L);
				long now = System.currentTimeMillis();

				// Runs only when an earlier check time is stored and more than WEEK_TIME
				// (604,800,000 ms) has passed since then.
				if (checkTime > 0 && now > checkTime
						+ Constants.WEEK_TIME) {
					// The registration request is made on a worker thread so the network call
					// stays off the main thread.
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								RegCheck rc = new RegCheck(mContext);
								RemoteControl appContext = (RemoteControl) mContext
										.getApplicationContext();
								String mail = appContext.getMainEmail();
								int result = rc.checkRegistration(mail);
								// Result 1 stores now plus a week, so the next check comes after
								// two weeks: it needs now > stored + WEEK_TIME. Results 2 and 3
								// clear the purchase code and fall through to store now. Any other
								// value only stores now. An exception stores nothing, so the next
								// create tries again.
								switch (result) {
								case 1:
									mPropertyProvider.setProperty(
											R.string.PROPERTY_LAST_TIME_CODE_CHECK,
											now + Constants.WEEK_TIME);
									// Returning skips the write below, which would replace the
									// postponed time with now.
									return;
								case 2:
								case 3:
									mPropertyProvider.setProperty(
											R.string.PROPERTY_PURCHASE_CODE,
											"");
									break;
								}
								mPropertyProvider
										.setProperty(
												R.string.PROPERTY_LAST_TIME_CODE_CHECK,
												now);

							} catch (Exception e) {
							}
						}
					});
					t.start();
				}
			} catch (Exception e) {
			}
		}
	}

	private void checkFirstStart() {
		final Context c = mContext;
		String code = mPropertyProvider
				.getString(R.string.PROPERTY_PURCHASE_CODE);
		if (code == null || code.length() == 0) {
			// checkTime() is evaluated before the DEMO test, so it stamps the trial start time
			// even in the full version.
			if (checkTime() && Constants.DEMO) {
				Toast.makeText(
						this,
						getString(R.string.txtSryTimeExceed),
						Toast.LENGTH_LONG).show();
				Intent i = new Intent(getBaseContext(), UnlockActivity.class);
				// The result comes back to onActivityResult with CHECK_ID.
				startActivityForResult(i, Constants.CHECK_ID);
			}
		} else {
			setTitle(R.string.app_name);
		}

		boolean firstStart = mPropertyProvider.getBoolean(
				R.string.PROPERTY_DB_INIT, true);
		// The flag defaults to true, so seeding happens once and the flag is cleared at the end.
		if (firstStart) {
			DataProvider dp = new DataProvider(c);
			Resources res = mContext.getResources();
			dp.initData();

			// Entries come in pairs: an array resource holding item keys, then the property key
			// that stores them.
			int[] userPanel = new int[] { R.array.AudioPlayerMenuItemsValues,
					R.string.PROPERTY_AUDIO_PANEL_ITEMS,
					R.array.JoypadMenuItemsValues,
					R.string.PROPERTY_JOYPAD_PANEL_ITEMS,
					R.array.MediacenterMenuItemsValues,
					R.string.PROPERTY_MEDIACENTER_PANEL_ITEMS,
					R.array.PictureViewerMenuItemsValues,
					R.string.PROPERTY_PICTURE_PANEL_ITEMS,
					R.array.TVMenuItemsValues, R.string.PROPERTY_TV_PANEL_ITEMS,
					R.array.VideoPlayerMenuItemsValues,
					R.string.PROPERTY_VIDEO_PANEL_ITEMS };

			// i advances twice per pass, so the array length must stay even.
			for (int i = 0; i < userPanel.length;) {
				int id = userPanel[i++];
				int propId = userPanel[i++];
				String[] arr = res.getStringArray(id);
				StringBuilder sb = new StringBuilder();
				for (String key : arr) {
					// For keys A and B this builds "A:true;B:true;", and the substring below trims
					// it to "A:true;B:true". Each array must be non-empty, because an empty one
					// makes substring(0, -1) throw.
					sb.append(String.format("%s%s%s%s", key, ":", true, ";"));
				}
				String property = sb.substring(0, sb.length() - 1);
				mPropertyProvider.setProperty(propId, property);
			}

			// Set for first start false to init - not to init again
			mPropertyProvider.setProperty(R.string.PROPERTY_DB_INIT, false);
		}

		boolean showFirstStart = mPropertyProvider.getBoolean(
				R.string.PROPERTY_SHOW_FIRST_START_ACTIVITY, true);
		// 2 is kept when the package info lookup fails.
		int versionCode = 2;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (Exception e) {
		}
		// Because this runs on every resume, the first-start screen reopens each time this
		// activity returns to the front until its button clears the flag.
		if (showFirstStart) {
			Intent i = new Intent(this, FirstStartActivity.class);
			i.putExtra(Constants.FIRST_START_LAYOUT_ID, R.layout.firststart);
			i.putExtra(Constants.APP_VERSION_CODE, versionCode);
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((RemoteControl) getApplicationContext()).onActivityResume(this);
		// Running this in onResume repeats the checks after returning from the first-start or
		// unlock screen.
		checkFirstStart();
	}

	public void btnAudioPlayerClick(View source) {
		startIntent(AudioPlayer.class);
	}

	public void btnVolumeClick(View source) {
		startIntent(VolumeControlActivity.class);
	}

	public void btnTvClick(View source) {
		startIntent(TVControl.class);
	}

	public void btnVideoPlayerClick(View source) {
		startIntent(VideoPlayer.class);
	}

	public void btnFileManagerClick(View source) {
		startIntent(FileManager.class);
	}

	public void btnPicturesClick(View source) {
		startIntent(PicturesViewer.class);
	}

	public void handleShowPreferences() {
		Intent i = new Intent(getBaseContext(), RemotePreference.class);
		startActivity(i);
	}

	public void btnMediaCenterClick(View source) {
		startIntent(MediaCenter.class);
	}

	public void btnSysToolsClick(View source) {
		startIntent(SystemTools.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainoptionmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only the preferences item is handled here; other items go to the base class.
		switch (item.getItemId()) {
		case R.id.muPreferences:
			handleShowPreferences();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void setLocale() {
		Context context = getBaseContext();
		String localeValue = mPropertyProvider.getString(
				R.string.PROPERTY_LOCALE_OVERRIDE, "");
		// no override ("", the Default entry) keeps the phone's own language
		Locale locale = localeValue.length() == 0 ? Resources.getSystem().getConfiguration().locale : new Locale(localeValue);
		// Changes the default locale for the whole process, not just these resources.
		Locale.setDefault(locale);
		// A fresh Configuration carrying only the locale is applied to the base context's
		// resources.
		Configuration config = new Configuration();
		config.locale = locale;
		Resources res = context.getResources();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
