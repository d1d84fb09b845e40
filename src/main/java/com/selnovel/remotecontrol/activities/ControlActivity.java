/*
 * Base activity for control screens that send application commands to the selected computer.
 * onCreate first resolves which application to target, then sends an optional start command taken
 * from the intent extras. Subclasses supply the class type, the command template, the content
 * views and the header-button property. An options menu lets the user pick another application of
 * the same class type, and that choice is saved as the default for this address. The class also
 * throttles send-error toasts and applies the keep-screen-on setting on each resume.
 */
package com.selnovel.remotecontrol.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.RemoteControl;
import com.selnovel.remotecontrol.commands.ApplicationCommand;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ApplicationItem;
import com.selnovel.remotecontrol.utils.dataobjects.Applications;

import java.util.List;

public abstract class ControlActivity extends TemplateActivity {

	private PropertyProvider mProperyProvider = null;
	private ControlActivityController mController = null;
	private String mApplicationName = null;
	private Context mContext = null;
	protected DataProvider mDataProvider = null;
	/**
	 * Time of the last shown send-error toast, with 0 meaning none has been shown yet.
	 */
	private long mLastSendError = 0;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mProperyProvider = PropertyProvider.getProvider(getBaseContext());
		mController = new ControlActivityController();
		mDataProvider = new DataProvider(mContext);
		// init must run first, because handleStartCommands builds its command from the application
		// name that init sets.
		init();
		handleStartCommands();
	}

	/** Initialize control activity with defined application name **/
	private void init() {
		// With no selected computer, the activity shows a message and finishes.
		try {
			String ip = getIPAddress();
			if (ip == null)
				throw new Exception(getString(R.string.txtSetCompFirst));

			String appType = getAppClassType();
			if (appType != null) {				
				Bundle b = getIntent().getExtras();
				String defApp = null;
				if(b != null)
					defApp = b.getString("DefaultApp");
				// A "DefaultApp" extra takes priority over the default saved for this address and
				// class type.
				if (defApp == null) { //no application passed in extras, use the saved default one
					defApp = mDataProvider.getDefaultApplication(ip, appType);
				}
				setApplicationName(defApp);
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * When the intent carries "StartMethodCommand", that method is sent once as a void command
	 * built from the subclass template.
	 */
	protected void handleStartCommands() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String method = b.getString("StartMethodCommand");
			if (method != null) { 
				ApplicationCommand apc = getCommand();
				apc.Method = method;
				mNetworkSender.sendVoidCommand(apc);
			}
		}
	}

	/** Initialize headerPanel **/
	protected void initHeaderPanel() {
		// The property has the form "id:visible;id:visible", and each id is resolved to a view and
		// shown or hidden. For example, "btnA:false;btnB:false" hides both buttons, and since 2 of
		// 2 are hidden, the default header button is hidden too.
		RemoteControl rc = ((RemoteControl) getApplicationContext());
		PropertyProvider pp = PropertyProvider.getProvider(this);
		String headerButtons = pp.getString(getHeaderButtonsProperty());
		if (headerButtons != null) {
			int hiddenCount = 0;
			String[] rows = headerButtons.split(";");
			for (String s : rows) {
				String[] dataItems = s.split(":");
				String btnIdName = dataItems[0];
				boolean visible = Boolean.parseBoolean(dataItems[1]);
				int resId = rc.getResourceId(btnIdName);
				View v = findViewById(resId);
				v.setVisibility(visible ? View.VISIBLE : View.GONE);
				if(!visible)
					hiddenCount++;
			}
			if (hiddenCount == rows.length)
				findViewById(R.id.btnHeaderDefault).setVisibility(View.GONE);
		}
	}

	/** Create Options Menu **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.controlmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case R.id.muSelectApplication:
			mController.handleOnSelectApplication(item);
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	/**
	 * Returns the address of the selected computer, or null if none has been set.
	 */
	protected String getIPAddress() {
		return mProperyProvider.getString(mContext.getString(R.string.PROPERTY_COMPUTER));
	}
	
	/** Application name getter **/
	public String getApplicationName() {
		return mApplicationName;
	}

	/** Application name setter **/
	public void setApplicationName(String mApplicationName) {
		this.mApplicationName = mApplicationName;
	}

	/**
	 * Return class type as a string. if return null, no application name is
	 * set
	 **/
	public abstract String getAppClassType();

	/**
	 * Return ApplicationCommand class with ApplicationName and ClassName
	 * setted.<br>
	 * Userdefinition, should not return null
	 **/
	public abstract ApplicationCommand getCommand();

	/**
	 * Called on application name change. Sets the new name, shows it and
	 * saves it as default application
	 **/
	protected void onChangeApplication(String readableName) {
		setApplicationName(readableName);
		Toast.makeText(getBaseContext(), readableName, Toast.LENGTH_SHORT).show();
		mDataProvider.setDefaultApplication(getIPAddress(), getAppClassType(), readableName);
	};

	/** Return holder for user defined content **/
	protected abstract ViewGroup getUserDefinedContentHolder();

	public abstract View getContentView();

	/**
	 * Should return id property that contains header view on/off actual status
	 * within application properties
	 **/
	protected abstract int getHeaderButtonsProperty();

	/**
	 * Shows at most one toast per 3000 ms. For example, an error at 1000 ms is shown; one at 2500
	 * ms is dropped, since 1000 + 3000 is not less than 2500; one at 4500 ms is shown.
	 */
	protected void showSendError(Exception e) {
		long currTime = System.currentTimeMillis();
		if (mLastSendError == 0 || mLastSendError + 3000 < currTime) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			mLastSendError = currTime;
		}
	}

	/**
	 * Clears the holder at once and adds v after 50 ms with the fade_up layout animation. v must
	 * be a LinearLayout. If it is null or has no children it is not added, and the holder stays empty.
	 */
	protected void setContent(final View v, final View.OnClickListener btnCommandClick) {
		final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.fade_up);
		final ViewGroup contentHolder = getUserDefinedContentHolder();
		contentHolder.removeAllViews();
		contentHolder.postDelayed(new Runnable() {
			public void run() {
				// The layout animation is set before the child is added, so the added view plays
				// the fade_up animation.
				contentHolder.setLayoutAnimation(controller);
				LinearLayout vg = (LinearLayout) v;
				if (vg != null && vg.getChildCount() > 0) {
					vg.setGravity(Gravity.CENTER_HORIZONTAL);
					ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					v.setLayoutParams(l);
					if (btnCommandClick != null)
						setButtonsListeners(vg, btnCommandClick);
					contentHolder.addView(vg);
				}
			}
		}, 50);
	}

	/**
	 * Reading the setting on every resume means a change made on another screen applies when the
	 * user comes back.
	 */
	protected void onResume() {
		super.onResume();
		handleKeepScreenOn();
	};

	private void handleKeepScreenOn() {
		boolean keepScreenOn = mPropertyProvider.getBoolean(R.string.PROPERTY_KEEP_SCREEN_ON, false);
		View v = getContentView();
		if (v != null)
			v.setKeepScreenOn(keepScreenOn);
	}

	public class ControlActivityController {

		/**
		 * Holds the names shown in the open dialog, so the click index can be mapped back to a
		 * name; it is cleared after each choice.
		 */
		private String[] mMenuValues = null;

		private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String appName = mMenuValues[which];
				onChangeApplication(appName);
				dialog.dismiss();
				mMenuValues = null;
			}
		};

		public void handleOnSelectApplication(MenuItem item) {
			Applications apps = mDataProvider.getApplications(getIPAddress());
			List<ApplicationItem> applications = apps.apps.get(getAppClassType());
			if (applications != null) {
				String[] values = new String[applications.size()];
				// Stays -1 when the current name is not in the list, and the dialog then opens
				// with no item checked.
				int selIndex = -1;
				for(int i = 0; i < values.length; i++)
				{
					ApplicationItem api = applications.get(i);
					values[i] = api.name;
					if(api.name.equals(mApplicationName))
						selIndex = i;
				}

				mMenuValues = values;
				AlertDialog ad = buildDialog(values, selIndex);
				ad.show();
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.txtNoApplicationDefined), Toast.LENGTH_SHORT).show();
			}
		}

		private AlertDialog buildDialog(String[] values, int selectedItem) {
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setTitle(mContext.getString(R.string.lblSelect3P));
			b.setSingleChoiceItems(values, selectedItem, clickListener);
			return b.create();
		}
	}

}
