/*
 * Base dialog preference that exposes the dialog's auto-complete field to subclasses and hides the
 * layout's bottom button row and label.
 */
package com.selnovel.remotecontrol.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.selnovel.remotecontrol.R;

public abstract class AutoCompleteTextPreference extends DialogPreference {

	private AutoCompleteTextView mAutoCompleteTextView = null;

	public AutoCompleteTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCompleteTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// The dialog layout must contain etValue, btnBottomRow and tvLabel, or the setVisibility
		// calls throw.
		mAutoCompleteTextView = (AutoCompleteTextView) view
				.findViewById(R.id.etValue);
		View bottomRow = view.findViewById(R.id.btnBottomRow);
		bottomRow.setVisibility(View.GONE);

		View tvLabel = view.findViewById(R.id.tvLabel);
		tvLabel.setVisibility(View.GONE);
	}

	/**
	 * Null until onBindDialogView has run for the current dialog.
	 */
	protected AutoCompleteTextView getAutoCompleteTextView() {
		return mAutoCompleteTextView;
	}
}
