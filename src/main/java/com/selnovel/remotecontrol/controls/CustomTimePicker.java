/*
 * TimePicker held to small number ranges. init switches to 24-hour mode, installs the clamping
 * listener, and starts at hour 1, minute 1. The public setIs24HourView is overridden to do
 * nothing, so callers cannot leave 24-hour mode; init reaches the real method through super.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

	private static final int MAX_PRIMARY_VALUE = 5;
	private static final int MIN_PRIMARY_VALUE = 1;

	private static final int MAX_SECONDARY_VALUE = 4;
	private static final int MIN_SECONDARY_VALUE = 1;

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTimePicker(Context context) {
		super(context);
		init();
	}

	private void init() {
		super.setIs24HourView(true);
		super.setOnTimeChangedListener(mTimeChangedListener);
		super.setCurrentHour(MIN_PRIMARY_VALUE);
		super.setCurrentMinute(MIN_SECONDARY_VALUE);
	}

	@Override
	public void setIs24HourView(Boolean is24HourView) {}

	/**
	 * Keeps hour and minute within the allowed ranges
	 */
	private final OnTimeChangedListener mTimeChangedListener = new OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Clamps to hours 1–5 and minutes 1–4: scrolling the hour to 7 sets it back to 5, and
			// minute 0 becomes 1.
			if (hourOfDay > MAX_PRIMARY_VALUE) {
				setCurrentHour(MAX_PRIMARY_VALUE);
			} else if (hourOfDay < MIN_PRIMARY_VALUE) {
				setCurrentHour(MIN_PRIMARY_VALUE);
			}
			if (minute > MAX_SECONDARY_VALUE) {
				setCurrentMinute(MAX_SECONDARY_VALUE);
			} else if (minute < MIN_SECONDARY_VALUE) {
				setCurrentMinute(MIN_SECONDARY_VALUE);
			}
		}
	};
}
