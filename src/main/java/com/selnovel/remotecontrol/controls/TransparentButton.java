/*
 * A Button whose background alpha comes from an alpha attribute, default 255, or from setAlpha,
 * and is remembered for getBackgroundAlpha.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TransparentButton extends Button {

	private int mAlpha = 255;

	public TransparentButton(Context context) {
		super(context);
	}

	public TransparentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TransparentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		try {
			mAlpha = attrs.getAttributeIntValue("com.selnovel.remotecontrol", "alpha", 255);
			// Any error here is swallowed, so the value may be stored without being applied.
			getBackground().setAlpha(mAlpha);
		} catch (Exception ex) {

		}
	}

	public int getBackgroundAlpha() {
		return mAlpha;
	}

	/**
	 * Takes an int, so it sits beside View's float setAlpha instead of replacing it; Drawable
	 * alpha runs 0 to 255.
	 */
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		getBackground().setAlpha(mAlpha);
	}

}
