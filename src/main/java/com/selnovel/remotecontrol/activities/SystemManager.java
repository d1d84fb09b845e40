/*
 * Sends shutdown, reboot, hibernate and abort commands to the remote computer, each carrying a
 * delay from a 24-hour time picker and a force flag from a checkbox. Every button builds a fresh
 * SystemCommand through getCommand, so the values sent are those on screen at that moment.
 * Shutdown, reboot and hibernate first ask for confirmation in a dialog, while abort sends at
 * once. A label shows the clock time at which the delayed action would start and is updated on
 * every picker change; the menu key shows or hides the button panel.
 */
package com.selnovel.remotecontrol.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.SystemCommand;
import com.selnovel.remotecontrol.utils.DialogProvider;

import java.util.Calendar;
import java.util.Date;

public class SystemManager extends TemplateActivity
{

	/**
	 * The picker is read as a duration (hours and minutes of delay), not as a clock time.
	 */
	TimePicker mTimePicker = null;
	TextView mStartTime = null;
	CheckBox mForceCheckBox = null;
	View mButtonPanel = null;
	View mContentView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContentView = getLayoutInflater().inflate(R.layout.sysmanager, null);
		setContentView(mContentView);
		init();
	}

	private void init()
	{
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);
		//default 0:0 ( not limit)
		mTimePicker.setCurrentHour(0);
		mTimePicker.setCurrentMinute(0);
		//change listener
		mTimePicker.setOnTimeChangedListener(onTimeChangedListener);
		//most left label
		mStartTime = (TextView) findViewById(R.id.tvStartTime);
		// Fills the start label with the current time right away, before any picker change
		// happens.
		handleChangeTime(0, 0);
		//force checkbox
		mForceCheckBox = (CheckBox) findViewById(R.id.chkForce);
		//bottom panel for keyboard control
		mButtonPanel = findViewById(R.id.buttonPanel);
	}
	
	/** Change start time label */
	private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener()
	{
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			handleChangeTime(hourOfDay, minute);
		}
	};
	
	/** Change time label
	 * @param hourOfDay
	 * @param minute
	 */
	private void handleChangeTime(int hourOfDay, int minute)
	{
		// Adds the picked delay to the current time; at 22:50 with 1:15 picked, the label reads
		// 00:05, wrapping past midnight.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR, hourOfDay);
		c.add(Calendar.MINUTE, minute);
		Date t = c.getTime();
		String time = String.format("%s:%s", getValue(t.getHours()), getValue(t.getMinutes()));
		mStartTime.setText(time);
	}

	private String getValue(int value)
	{
		// Zero-pads to two digits, so 7 becomes "07" and 12 stays "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * Get delay
	 *
	 * @return delay in seconds
	 */
	private int getDelay()
	{
		// For example, 1:30 gives 3600 + 1800 = 5400 seconds; the default 0:00 gives 0.
		return (mTimePicker.getCurrentHour() * 3600) + (mTimePicker.getCurrentMinute() * 60);
	}

	public void btnShutdown_click(View source)
	{
		// The command is built and sent only from the dialog's positive listener, not on the
		// button click itself.
		AlertDialog ad = DialogProvider.getSimpleQuestionDialog(this, getString(R.string.lblQuestion),
				getString(R.string.txtAreYouSure), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						handleShutDown();
					}
				});

		ad.show();
	}

	private void handleShutDown()
	{
		SystemCommand sc = getCommand();
		sc.shutdown();
		mNetworkSender.sendVoidCommand(sc);
	}

	public void btnReboot_click(View source)
	{
		AlertDialog ad = DialogProvider.getSimpleQuestionDialog(this, getString(R.string.lblQuestion),
				getString(R.string.txtAreYouSure), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						handleReboot();
					}
				});

		ad.show();
	}

	private void handleReboot()
	{
		SystemCommand sc = getCommand();
		sc.reboot();
		mNetworkSender.sendVoidCommand(sc);
	}

	public void btnHibernate_click(View source)
	{
		AlertDialog ad = DialogProvider.getSimpleQuestionDialog(this, getString(R.string.lblQuestion),
				getString(R.string.txtAreYouSure), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						handleHibernate();
					}
				});

		ad.show();
	}

	private void handleHibernate()
	{
		SystemCommand sc = getCommand();
		sc.hibernate();
		mNetworkSender.sendVoidCommand(sc);
	}

	/**
	 * Abort goes out without a confirmation dialog.
	 */
	public void btnAbort_click(View source)
	{
		SystemCommand sc = getCommand();
		sc.abort();
		mNetworkSender.sendVoidCommand(sc);
	}

	private SystemCommand getCommand()
	{
		// Force and delay are read at call time, so the checkbox and picker values at the moment
		// of the click go into the command.
		SystemCommand sc = new SystemCommand(this);
		sc.setForce(mForceCheckBox.isChecked());
		sc.setDelay(getDelay());
		return sc;
	}

	/** Handle Keyboard */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				// Toggle: GONE becomes VISIBLE, while VISIBLE or INVISIBLE becomes GONE.
				int panelVisibility  = mButtonPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE; 
				Animation anim = null;
				if(panelVisibility == View.VISIBLE)
				{
					anim = AnimationUtils.loadLayoutAnimation(this, R.anim.fade_up).getAnimation();
				}
				else
				{
					anim = AnimationUtils.loadLayoutAnimation(this, R.anim.fade_down).getAnimation();  					
				}
				// The animation is attached before the visibility change so that it plays as the
				// panel appears or disappears.
				mButtonPanel.setAnimation(anim);				
			    mButtonPanel.setVisibility(panelVisibility);
				break;
			default:
				// Other keys keep the base class behaviour.
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	

}
