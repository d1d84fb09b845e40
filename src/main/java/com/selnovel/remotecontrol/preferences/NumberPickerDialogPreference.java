/*
 * Dialog preference that edits an integer stored through PropertyProvider under the preference
 * key. Bounds come from the app-namespace minValue/maxValue attributes and the default from
 * android:defaultValue. Binding the dialog wires up/down/min/max buttons to an EditText and loads
 * the stored value. Up/down step by one, and holding them repeats the step. Min/max jump to a
 * bound. Pressing the positive button validates the text against the bounds and saves it, or shows
 * a toast.
 */
package com.selnovel.remotecontrol.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.PropertyProvider;

public class NumberPickerDialogPreference extends DialogPreference {

	private static final String MINVALUE = "minValue";
	private static final String MAXVALUE = "maxValue";
	private static final String DEFAULT_VALUE = "defaultValue";

	String mKey = null;

	Button mButtonUp = null;
	Button mButtonDown = null;
	Button mButtonMin = null;
	Button mButtonMax = null;
	EditText mNumberPickerValue = null;

	/**
	 * Without the attributes the range is the whole int range.
	 */
	int mMinValue = Integer.MIN_VALUE;
	int mMaxValue = Integer.MAX_VALUE;
	int mDefaultValue = 0;

	PropertyProvider mPropertyProvider = null;

	/**
	 * Press time of the held button and time of its last repeated step. Both are zero when not
	 * held.
	 */
	long mButtonClickTime = 0;
	long mLastFastValueChange = 0;

	// holding the up/down button repeats the step after a short delay
	private View.OnTouchListener btnsOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mButtonClickTime = System.currentTimeMillis();
				mLastFastValueChange = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				long now = System.currentTimeMillis();
				// A step repeats only after the button has been held over 500 ms, and at most once
				// per 100 ms, and only when MOVE events arrive. Pressed at 0, moves at 600, 650
				// and 710 step at 600 and 710.
				if (mButtonClickTime + 500 < now
						&& mLastFastValueChange + 100 < now) {
					if (v == mButtonUp) {
						inc();
					}

					if (v == mButtonDown) {
						dec();
					}
					mLastFastValueChange = now;
				}
				break;
			case MotionEvent.ACTION_UP:
				mButtonClickTime = 0;
				mLastFastValueChange = 0;
				break;
			}
			// Returning false leaves the event to the button, so a plain tap still steps once
			// through the click listener.
			return false;
		}
	};

	public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseMyAttrs(attrs);
		mPropertyProvider = PropertyProvider.getProvider(context);
		mKey = getKey();
	}

	public NumberPickerDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		parseMyAttrs(attrs);
		mPropertyProvider = PropertyProvider.getProvider(context);
		mKey = getKey();
	}

	private void parseMyAttrs(AttributeSet attrs) {
		try {
			// Any failure is swallowed, leaving the fields set so far and the initial values for
			// the rest.
			mMinValue = attrs.getAttributeIntValue(
					"com.selnovel.remotecontrol", MINVALUE, Integer.MIN_VALUE);

			mMaxValue = attrs.getAttributeIntValue(
					"com.selnovel.remotecontrol", MAXVALUE, Integer.MAX_VALUE);

			// If android:defaultValue is absent this gives -1, not the field's initial 0.
			mDefaultValue = attrs.getAttributeIntValue(
					"http://schemas.android.com/apk/res/android",
					DEFAULT_VALUE, -1);
		} catch (Exception ex) {
		}
	}

	private View.OnClickListener btnDownOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dec();
		}
	};

	private View.OnClickListener btnUpOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inc();
		}
	};

	private View.OnClickListener btnMinOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			min();
		}
	};

	private View.OnClickListener btnMaxOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			max();
		}
	};

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		mButtonUp = (Button) view.findViewById(R.id.btnUp);
		mButtonUp.setOnClickListener(btnUpOnClickListener);
		mButtonUp.setOnTouchListener(btnsOnTouchListener);

		mButtonDown = (Button) view.findViewById(R.id.btnDown);
		mButtonDown.setOnClickListener(btnDownOnClickListener);
		mButtonDown.setOnTouchListener(btnsOnTouchListener);

		mButtonMin = (Button) view.findViewById(R.id.btnMin);
		mButtonMin.setOnClickListener(btnMinOnClickListener);

		mButtonMax = (Button) view.findViewById(R.id.btnMax);
		mButtonMax.setOnClickListener(btnMaxOnClickListener);

		mNumberPickerValue = (EditText) view
				.findViewById(R.id.etNumberPickerValue);
		init();
	}

	private void init() {
		// Called on every bind, so reopening the dialog discards unsaved edits and shows the
		// stored value, or mDefaultValue if none.
		int value = mPropertyProvider.getInt(mKey, mDefaultValue);
		setNumberPickerValue(value);
	}

	/**
	 * Returns null for empty text, for non-numeric text, and for out-of-int-range text such as
	 * "99999999999".
	 */
	private Integer getNumberPickerValue() {
		Integer value = null;
		String textValue = mNumberPickerValue.getText().toString();
		if (textValue.length() > 0) {
			try {
				value = Integer.parseInt(textValue);
			} catch (Exception e) {
			}
		}
		return value;
	}

	private void setNumberPickerValue(Integer value) {
		if (value != null) {
			mNumberPickerValue.setText(String.valueOf(value));
		} else {
			mNumberPickerValue.setText("");
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button saves. Other buttons close without storing.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			handleSaveValue();
		}
	}

	private boolean handleSaveValue() {
		Integer value = getNumberPickerValue();
		boolean dismiss = true;
		if (value == null) {
			dismiss = false;
		} else if (value <= mMaxValue && value >= mMinValue) {
			mPropertyProvider.setProperty(mKey, value.intValue());
		} else {
			dismiss = false;
			Context c = getContext();
			String msg = String.format("%s %s, %s",
					c.getString(R.string.txtInvalidInputValues),
					c.getString(R.string.txtMinValue, mMinValue),
					c.getString(R.string.txtMaxValue, mMaxValue));

			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
		return dismiss;
	}

	/**
	 * Only the lower bound is checked, so a typed value above the maximum, such as 20 with max 10,
	 * can still be stepped down to 19. With min 0 and value 0, the step to -1 is rejected and the
	 * text is unchanged.
	 */
	private void dec() {
		Integer value = getNumberPickerValue();
		if (value != null) {
			value = Integer.valueOf(value - 1);
			// Integer.MIN_VALUE - 1 wraps to Integer.MAX_VALUE.
			if (value >= mMinValue && value != Integer.MAX_VALUE) {
				setNumberPickerValue(value);
			}
		}
	}

	private void inc() {
		Integer value = getNumberPickerValue();
		if (value != null) {
			value = Integer.valueOf(value + 1);
			// Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE.
			if (value <= mMaxValue && value != Integer.MIN_VALUE) {
				setNumberPickerValue(value);
			}
		}
	}

	/**
	 * With no minValue attribute this writes Integer.MIN_VALUE into the field. max() behaves the
	 * same way with Integer.MAX_VALUE.
	 */
	private void min() {
		setNumberPickerValue(mMinValue);
	}

	private void max() {
		setNumberPickerValue(mMaxValue);
	}
}
