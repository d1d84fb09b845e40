/*
 * Spinner that lets the user tick several items. setAdapter copies the adapter's items into mItems
 * and resets a parallel selection array, so it must run before any method that reads those arrays.
 * performClick opens a multi-choice dialog bound to that array. Closing the dialog calls
 * handleUpdateVisual, which shows the ticked items as one comma-separated text and passes the
 * array to the listener.
 */
package com.selnovel.remotecontrol.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.selnovel.remotecontrol.R;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	public interface MultiSpinnerListener {
		public void onItemsSelected(boolean[] selected);
	}

	private List<Object> mItems;
	private boolean[] mSelectedItems;
	private MultiChoiceSpinner.MultiSpinnerListener mListener;
	/** The one-item summary; Spinner's constructor hands its last adapter to setAdapter again */
	private SpinnerAdapter mSummary;

	public MultiChoiceSpinner(Context context) {
		super(context);
	}

	public MultiChoiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiChoiceSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Ticks write straight into mSelectedItems, so pressing Cancel keeps them; both buttons
		// only dismiss and refresh the summary.
		if (isChecked)
			mSelectedItems[which] = true;
		else
			mSelectedItems[which] = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handleUpdateVisual();
	}

	private void handleUpdateVisual() {

		StringBuffer spinnerBuffer = new StringBuffer();
		boolean someSelected = false;
		// Items A, B, C with A and C ticked build "A, C, ", which the trim below turns into "A,
		// C". Nothing ticked gives empty text.
		for (int i = 0; i < mItems.size(); i++) {
			if (mSelectedItems[i]) {
				spinnerBuffer.append(mItems.get(i));
				spinnerBuffer.append(", ");
				someSelected = true;
			}
		}
		String spinnerText = "";
		if (someSelected) {
			spinnerText = spinnerBuffer.toString();
			// strip the trailing separator
			if (spinnerText.length() > 2) {
				spinnerText = spinnerText.substring(0,
						spinnerText.length() - 2);
			}

		}

		// Replaces the spinner's adapter with a single entry holding the joined text. mSummary
		// records it so the setAdapter override passes it through.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		super.setAdapter(mSummary = adapter);

		if (mListener != null) {
			mListener.onItemsSelected(mSelectedItems);
		}
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The dialog is handed mSelectedItems itself as its checked state. Every item must be a
		// CharSequence, or toArray throws ArrayStoreException.
		builder.setMultiChoiceItems(mItems.toArray(new CharSequence[mItems.size()]), mSelectedItems, this);
		builder.setPositiveButton(R.string.lblOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handleUpdateVisual();
			}
		});
		
		builder.setNeutralButton(R.string.lblCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handleUpdateVisual();
			}
		});
		
		// Dismissing with back or an outside touch also refreshes, through onCancel.
		builder.setOnCancelListener(this);
		builder.show();
		// Returning true without calling super keeps the spinner's own dropdown from opening.
		return true;
	}

	/**
	 * Returns selected indexes
	 * 
	 * @return boolean[]
	 */
	public boolean[] getSelectedIndexes() {
		// A copy, so callers cannot change the selection without a refresh.
		boolean[] copy = new boolean[mSelectedItems.length];
		System.arraycopy(mSelectedItems, 0, copy, 0, copy.length);
		return copy;
	}

	public void setSelectedItems(boolean[] selectedIndexes) {
		// Copies selectedIndexes.length entries: a longer array than the item list throws, and a
		// shorter one leaves the remaining flags unchanged.
		System.arraycopy(selectedIndexes, 0, mSelectedItems, 0, selectedIndexes.length);
		handleUpdateVisual();
	}

	public List<Object> getSelectedItems() {
		List<Object> result = new ArrayList<Object>();
		// Returns the ticked items in adapter order.
		for (int i = 0; i < mSelectedItems.length; i++) {
			if (mSelectedItems[i])
				result.add(mItems.get(i));
		}
		return result;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Without this pass-through, handleUpdateVisual's own setAdapter call would rebuild mItems
		// from the one-item summary and lose the list.
		if (adapter == mSummary) {
			super.setAdapter(adapter);
			return;
		}
		mItems = new ArrayList<Object>();
		int cnt = adapter.getCount();
		for (int i = 0; i < cnt; i++)
			mItems.add(adapter.getItem(i));
		// Every new adapter clears all selections.
		mSelectedItems = new boolean[adapter.getCount()];
		super.setAdapter(adapter);
		handleUpdateVisual();
	}

	/**
	 * Does not refresh the summary or notify the listener; the text stays as it was until the
	 * dialog closes or setSelectedItems runs.
	 */
	public void setAllItemsEnabled() {
		if(mSelectedItems != null)
			for (int i = 0; i < mSelectedItems.length; i++){
				mSelectedItems[i] = true;
			}
	}

	/**
	 * Like setAllItemsEnabled, changes only the array, with no refresh.
	 */
	public void setAllItemsDisabled() {
		if(mSelectedItems != null)
			for (int i = 0; i < mSelectedItems.length; i++){
				mSelectedItems[i] = false;
			}
	}
}
