/*
 * A TransparentButton that, when repeatable, fires its click listener again and again while a
 * press moves on the button. onTouchEvent hands each event to handleRepeatClick before the normal
 * handling, so the ordinary click on release still happens. Repeat mode comes from the
 * isRepeatable attribute or setRepeatable, and getClickRepeatCounter tells how many repeat clicks
 * fired since the last press.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RepeatableButton extends TransparentButton implements IRepeatableButton {

	private static final int REPEAT_START = 400;
	private static final int REPEAT_LIMIT = 50;

	private int mClickRepeatCounter = 0;
	private boolean mIsRepeatable = false;
	/**
	 * Long.MIN_VALUE keeps the first rate check true.
	 */
	private long mLastRepeatClick = Long.MIN_VALUE;
	private OnClickListener mClickListener = null;
	private long mDownTime = 0;

	public RepeatableButton(Context context) {
		super(context);
	}

	public RepeatableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RepeatableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		try {
			// Without attributes or on any error, repeat mode stays off.
			mIsRepeatable = attrs.getAttributeBooleanValue("com.selnovel.remotecontrol", "isRepeatable", false);
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleRepeatClick(event);
		return super.onTouchEvent(event);
	}

	private void handleRepeatClick(MotionEvent event) {
		if (mIsRepeatable) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mDownTime = System.currentTimeMillis();
				mClickRepeatCounter = 0;
				break;
			}
			case MotionEvent.ACTION_UP: {
				mDownTime = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				long now = System.currentTimeMillis();

				// Repeats fire only on move events, after 400 ms held and at most every 50 ms:
				// down at 1000 fires first at 1401, then no earlier than 1452.
				if (((mDownTime + REPEAT_START) < now) && ((mLastRepeatClick + REPEAT_LIMIT) < now)) {
					invokeClick();
					mLastRepeatClick = now;
				}

				break;
			}
			}
		}
	}

	public int getClickRepeatCounter() {
		return mClickRepeatCounter;
	}

	private void invokeClick() {
		if (mClickListener != null) {
			mClickListener.onClick(this);
		}
		// Counts only repeat clicks, not the normal click on release.
		mClickRepeatCounter++;
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Kept so repeats can call the listener directly while the base button handles the normal
		// click.
		mClickListener = onClickListener;
		super.setOnClickListener(onClickListener);
	}

	@Override
	public boolean isRepeatable() {
		return mIsRepeatable;
	}

	@Override
	public void setRepeatable(boolean repeatable) {
		mIsRepeatable = repeatable;
	}
}
