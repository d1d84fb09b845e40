/*
 * Gives an ImageButton the same hold-to-repeat behaviour as RepeatableButton: while repeatable,
 * move events during a press call the stored click listener once the press is over 400 ms old, no
 * more often than every 50 ms. The normal click on release still comes from the base class, and no
 * repeat count is kept.
 */
package com.selnovel.remotecontrol.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class RepeatableImageButton extends ImageButton implements IRepeatableButton {

	private static final int REPEAT_START = 400;
	private static final int REPEAT_LIMIT = 50;

	private boolean isRepeatable = false;
	/**
	 * Starts at Long.MIN_VALUE so the 50 ms gap check passes for the first repeat.
	 */
	private long lastRepeatClick = Long.MIN_VALUE;
	private OnClickListener clickListener = null;
	private long downTime = 0;

	public RepeatableImageButton(Context context) {
		super(context);
	}

	public RepeatableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RepeatableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		try {
			// Missing attributes or a failed read leave repeat mode off.
			isRepeatable = attrs.getAttributeBooleanValue("com.selnovel.remotecontrol", "isRepeatable", false);
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleRepeatClick(event);
		return super.onTouchEvent(event);
	}

	private void handleRepeatClick(MotionEvent event) {
		if (isRepeatable) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				downTime = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_UP: {
				downTime = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				long now = System.currentTimeMillis();

				// Example: pressed at 2000, a move at 2401 fires, the next fires at 2452 or later.
				if (((downTime + REPEAT_START) < now) && ((lastRepeatClick + REPEAT_LIMIT) < now)) {
					invokeClick();
					lastRepeatClick = now;
				}

				break;
			}
			}
		}
	}

	private void invokeClick() {
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Stored as well as handed to the base class, since repeats invoke it directly.
		clickListener = onClickListener;
		super.setOnClickListener(onClickListener);
	}

	@Override
	public boolean isRepeatable() {
		return isRepeatable;
	}

	@Override
	public void setRepeatable(boolean repeatable) {
		isRepeatable = repeatable;
	}
}
