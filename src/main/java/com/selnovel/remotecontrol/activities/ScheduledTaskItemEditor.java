/*
 * Edits one scheduled task. onCreate loads the layout and init wires the widgets, then either
 * fills them from the stored task whose row id came in the intent or, for a new task, pre-fills
 * the home Wi-Fi SSID from preferences. The OK button runs checkInputs, builds a ScheduledTask
 * from the widgets with getItem, and stores it, replacing the old row when editing. An end time of
 * 0:00 is treated as the end of the day: it is saved as 24:00 and shown again as 0:00 when loaded.
 */
package com.selnovel.remotecontrol.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.controls.MultiChoiceSpinner;
import com.selnovel.remotecontrol.utils.DataProvider;
import com.selnovel.remotecontrol.utils.MobileSettingsProvider;
import com.selnovel.remotecontrol.utils.PropertyProvider;
import com.selnovel.remotecontrol.utils.dataobjects.ScheduledTask;
import com.selnovel.remotecontrol.utils.dataobjects.Time;

public class ScheduledTaskItemEditor extends Activity
{

	/**
	 * Intent extra key holding the row id of the task to edit; a missing extra reads as 0, which
	 * init treats as a new task.
	 */
	public static final String ROW_ID_BUNDLE = "ScheduledTask.RowID";
	/** Data provider */
	private DataProvider mDataProvider = null;
	/** PRoperty interface */
	private PropertyProvider mPropertyProvider = null;
	/** RowID of items */
	private int mRowId = 0;
	/** UI EditTexts */
	private EditText mHomeSSID = null;
	/** Time Picker start time */
	private TimePicker mStart = null;
	/** Time picker end time */
	private TimePicker mEnd = null;
	/** Multi chooice spinner for days */
	private MultiChoiceSpinner mDays = null;
	/** Spinner for operation */
	private Spinner mOperation = null;
	/** Spinner for confirmation type */
	private Spinner mConfirmation = null;
	/** Spinner event selection */
	private Spinner mEvent = null;
	/** Confiramtion wait */
	private EditText mConfirmationWait = null;
	/** Computer ip bind to others properties */
	private String mComputerIp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduledtask_editor);
		init();
	}

	/**
	 * Init Activity
	 */
	private void init()
	{
		// The pickers use 24-hour view only when the phone's time format setting is 24.
		boolean is24HourFormat = MobileSettingsProvider.getTimeFormat(this) == 24;
		mRowId = getIntent().getIntExtra(ROW_ID_BUNDLE, 0);
		mDataProvider = new DataProvider(this);
		mPropertyProvider = PropertyProvider.getProvider(this);
		mComputerIp = mPropertyProvider.getString(R.string.PROPERTY_COMPUTER);
		mEvent = (Spinner) findViewById(R.id.spEvent);
		mEvent.setOnItemSelectedListener(eventSelectedListener);
		mHomeSSID = (EditText) findViewById(R.id.etHomeSSID);
		mStart = (TimePicker) findViewById(R.id.tpStart);
		mStart.setIs24HourView(is24HourFormat);
		mEnd = (TimePicker) findViewById(R.id.tpEnd);
		mEnd.setIs24HourView(is24HourFormat);
		mDays = (MultiChoiceSpinner) findViewById(R.id.spDays);
		mOperation = (Spinner) findViewById(R.id.spOperation);
		mConfirmation = (Spinner) findViewById(R.id.spConfirmation);
		mConfirmationWait = (EditText) findViewById(R.id.etConfirmationWait);

		// Row id 0 means create a new task; any other id loads that task into the widgets.
		if (mRowId != 0)
		{
			loadItem();
		}
		else
		{
			String homeSSIDProp = mPropertyProvider.getString(R.string.PROPERTY_HOME_WIFI_SSID);
			if (homeSSIDProp != null)
			{
				mHomeSSID.setText(homeSSIDProp);
			}
		}

	}

	private AdapterView.OnItemSelectedListener eventSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			handleEndTimeVisibility(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}
	};

	private void handleEndTimeVisibility(int position)
	{
	}

	/**
	 * Spinner positions are used directly as the stored Event, Operation and ConfirmType values,
	 * so the entry order of each spinner must match those stored numbers.
	 */
	private void loadItem()
	{
		ScheduledTask st = mDataProvider.getScheduledTask(mRowId);
		mHomeSSID.setText(st.HomeSSID);
		mEvent.setSelection(st.Event);
		handleEndTimeVisibility(st.Event);
		mStart.setCurrentHour(st.TimeStart.getHour());
		mStart.setCurrentMinute(st.TimeStart.getMinutes());
		if (st.TimeEnd != null)
		{
			int hourEnd = st.TimeEnd.getHour();
			int minutesEnd = st.TimeEnd.getMinutes();

			// 24:00 is how getItem saves an end-of-day 0:00 end; it is turned back to 0 because
			// picker hours run from 0 to 23, so a saved 24:00 shows as 0:00.
			if (hourEnd == 24 && minutesEnd == 0) { hourEnd = 0; }
			mEnd.setCurrentHour(hourEnd);
			mEnd.setCurrentMinute(minutesEnd);
		}

		mDays.setSelectedItems(st.getDays());
		mOperation.setSelection(st.Operation);
		mConfirmation.setSelection(st.ConfirmType);
		mConfirmationWait.setText(String.valueOf(st.ConfirmWait));
	}

	/**
	 * Any exception from validation or parsing, including the IllegalArgumentException messages
	 * from checkInputs, is shown as a toast and the screen stays open; on success result code 1
	 * goes back to the caller.
	 */
	public void btnOkClick(View source)
	{
		try
		{
			checkInputs();
			ScheduledTask st = getItem();
			if (mRowId != 0)
			{
				// Editing replaces the old row: it is deleted and the task is then added again as
				// new.
				mDataProvider.deleteScheduledTask(mRowId);
			}
			mDataProvider.addScheduledTask(st);
			Toast.makeText(this, getString(R.string.lblDone), Toast.LENGTH_SHORT).show();
			setResult(1);
			finish();
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Check user input for correctness
	 * 
	 * @throws IllegalArgumentException
	 */
	private void checkInputs() throws IllegalArgumentException
	{
		if (mHomeSSID.getText().length() == 0)
			throw new IllegalArgumentException(getString(R.string.txtTypeYourHomeWifiSSID));

		// check StartTime < EndTime
		if (mEnd.getVisibility() == View.VISIBLE)
		{
			Time ts = new Time(mStart.getCurrentHour(), mStart.getCurrentMinute());
			Time te = new Time(mEnd.getCurrentHour(), mEnd.getCurrentMinute());
			// A 0:00 end means the end of the day, so the order check is skipped for it; start
			// 22:00 with end 0:00 passes, while start 22:00 with end 21:00 throws.
			if (!(te.getHour() == 0 && te.getMinutes() == 0) && ts.getTimeValue() > te.getTimeValue()) { throw new IllegalArgumentException(
					getString(R.string.txtStartTimeMustBeBeforeEndTime)); }
		}

		// check days
		boolean someSelected = false;
		boolean[] selectedDays = mDays.getSelectedIndexes();
		// someSelected turns true at the first checked day and then stays true, so the loop ends
		// true only if some day is checked; an empty array leaves it false and throws.
		for (int i = 0; i < selectedDays.length; i++)
		{
			if (!someSelected && !selectedDays[i])
			{
				someSelected = false;
			}
			else someSelected = true;
		}
		if (!someSelected) { throw new IllegalArgumentException(getString(R.string.txtNoDaySelected)); }
	}

	/**
	 * Get Scheduled task from UI
	 * 
	 * @return ScheduledTask instance
	 */
	private ScheduledTask getItem()
	{
		ScheduledTask st = new ScheduledTask();
		st.ComputerIP = mComputerIp;
		st.HomeSSID = mHomeSSID.getText().toString();
		st.Event = mEvent.getSelectedItemPosition();
		st.TimeStart = new Time(mStart.getCurrentHour(), mStart.getCurrentMinute());
		if (mEnd.getVisibility() == View.VISIBLE)
		{
			int hourEnd = mEnd.getCurrentHour();
			int minutesEnd = mEnd.getCurrentMinute();
			// For example, start 22:00 with end 0:00 is saved as 24:00; when the start's time
			// value is not above zero, the end stays 0:00.
			if (st.TimeStart.getTimeValue() > 0 && hourEnd == 0 && minutesEnd == 0)
			{
				hourEnd = 24;// 0:00 as end time means the end of the day
			}
			st.TimeEnd = new Time(hourEnd, minutesEnd);
		}
		st.Operation = mOperation.getSelectedItemPosition();
		// Saving from this screen always marks the task enabled.
		st.IsEnabled = true;
		st.ConfirmType = mConfirmation.getSelectedItemPosition();
		String wait = mConfirmationWait.getText().toString();
		// An empty wait field leaves ConfirmWait at the ScheduledTask default; non-numeric text
		// makes parseInt throw NumberFormatException, which btnOkClick shows as a toast.
		if (wait.length() > 0)
		{
			st.ConfirmWait = Integer.parseInt(wait);
		}
		st.setDays(mDays.getSelectedIndexes());
		return st;
	}

	/**
	 * Closes without saving and without setting a result.
	 */
	public void btnCancelClick(View source)
	{
		finish();
	}

}
