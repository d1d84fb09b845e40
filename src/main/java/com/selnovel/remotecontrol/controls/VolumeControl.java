/*
 * A round knob for volume: dragging turns a drawable about the centre and shows a value from 0 to
 * 100 as the button's text. onTouchEvent gets the touch angle with RCMath.getAngle, clamps it to
 * 30 to 330 degrees, ignores jumps of 180 or more, and maps it to a percent as (angle - 30) / 3.
 * Each new percent, and each setValue, goes through handleSetValue, which updates the text and
 * calls the OnVolumeChangeListener. onDraw caches the view's screen position and rotates the
 * canvas by the current angle about the view's centre on screen.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.RCMath;

public class VolumeControl extends Button {

	private static int MIN_ANGLE = 30;
	private static int MAX_ANGLE = 330;
	private static int MAX_ANGLE_DIFFERENCE = 180;

	private Typeface mFontMono = null;
	private Typeface mFontDefault = null;

	private Drawable mFingerControl = null;
	/**
	 * Screen location cached by onDraw; null makes the next draw recompute it and the drawable's
	 * bounds.
	 */
	private int[] mPosition = null;

	private OnVolumeChangeListener onVolumeChangeListener = null;

	public VolumeControl(Context context) {
		super(context);
		init();
	}
	
	public VolumeControl(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init();
	}
	
	public void setOnVolumeChangeListener(OnVolumeChangeListener onVolumeChangeListener) {
		this.onVolumeChangeListener = onVolumeChangeListener;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {		
		init();
		super.onConfigurationChanged(newConfig);
	}

	private void init() {
		Resources r = getResources();
		mFingerControl = r.getDrawable(R.drawable.volumecontrol);
		setBackgroundDrawable(r.getDrawable(R.drawable.volumebckrnd));
		// Width may still be 0 here; onDraw resets the bounds once the view is laid out, since the
		// cached screen position is dropped.
		int size = getWidth();
		mFingerControl.setBounds(0, 0, size, size);
		mPosition = null;
		setGravity(Gravity.CENTER);
		setTextColor(Color.parseColor("#FFFFFF"));
		setShadowLayer(3, 3, 3, Color.parseColor("#80000000"));
		setTextSize(getContext().getResources().getDimension(R.dimen.volumecontrol_textSize));

		mFontMono = Typeface.createFromAsset(getResources().getAssets(), "digital.ttf");
		mFontDefault = Typeface.createFromAsset(getResources().getAssets(), "digital.ttf");

		setTypeface(mFontDefault);
		// The first init sets the knob to 0; after a configuration change it keeps its value. Both
		// call the listener if one is set.
		mAngle = Math.max(mAngle, MIN_ANGLE);

		// On the first init the angle is 30, so the value shown is 0.
		handleSetValue(translateAngleToPercent(mAngle));
	}

	/**
	 * Knob angle in degrees, kept within 30 to 330 once init has run.
	 */
	private int mAngle = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		
		// A view whose left edge sits at screen x 0 recomputes on every draw.
		if (mPosition == null || mPosition[0] == 0) {
			mPosition = new int[2];
			getLocationOnScreen(mPosition);
			mScreenCenterX = mPosition[0] + width / 2;
			mScreenCenterY = mPosition[1] + height / 2;
			mFingerControl.setBounds(mPosition[0], mPosition[1], mPosition[0] + width, mPosition[1] + height);
		}

		// rotate the finger control around the control's center on screen
		Matrix m = canvas.getMatrix();
		m.setRotate(mAngle, mScreenCenterX, mScreenCenterY);
		canvas.setMatrix(m);

		mFingerControl.draw(canvas);
	}

	private int mScreenCenterX = 0;
	private int mScreenCenterY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		int[] location = new int[2];
		getLocationOnScreen(location);
		int newAngle = RCMath.getAngle(x, y, getWidth() / 2, getHeight() / 2);

		// Large jumps are ignored so the knob cannot wrap across the gap: at 40, a touch at 350
		// differs by 310 and is dropped, while a touch at 20 clamps to 30, value 0.
		if (Math.abs(newAngle - mAngle) < MAX_ANGLE_DIFFERENCE) {
			if (newAngle >= MIN_ANGLE && newAngle <= MAX_ANGLE) {
				mAngle = newAngle;
			} else if (newAngle < MIN_ANGLE) {
				mAngle = MIN_ANGLE;
			} else if (newAngle > MAX_ANGLE) {
				mAngle = MAX_ANGLE;
			}

			int newValue = translateAngleToPercent(mAngle);
			// Several angles share a value: 100 and 101 both give 23, so only 103, giving 24,
			// redraws and notifies.
			if(mLastValue != newValue){
				invalidate();
				handleSetValue(newValue);
				mLastValue = newValue;				
			}
			

		}

		return super.onTouchEvent(event);
	}

	/**
	 * init does not set this, so the first drag to a value other than 0 always notifies.
	 */
	private int mLastValue = 0;

	/**
	 * 50 maps to angle 180; the value is not clamped here.
	 */
	public void setValue(int value) {
		mAngle = translatePercentToAngle(value);
		handleSetValue(value);
		mLastValue = value;
	}

	public int getValue() {
		return translateAngleToPercent(mAngle);
	}

	private void handleSetValue(int value) {
		if (value == 100) {
			setTypeface(mFontDefault);
		} else {
			setTypeface(mFontMono);
		}
		setText(String.valueOf(value));

		if (onVolumeChangeListener != null) {
			onVolumeChangeListener.OnVolumeChange(value);
		}
	}

	private int translateAngleToPercent(int angle) {
		// Truncates: 31 gives 0 and 330 gives 100.
		return (int) ((angle - MIN_ANGLE) * (1f / 3f));
	}

	private int translatePercentToAngle(int volume) {
		// 0 gives 30 and 100 gives 330.
		return (volume * 3) + MIN_ANGLE;
	}

	public interface OnVolumeChangeListener {
		public void OnVolumeChange(int volume);
	}

}
