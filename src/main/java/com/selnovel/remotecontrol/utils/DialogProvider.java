/*
 * Builds the app's alert and text-entry dialogs without showing them. The caller shows each dialog
 * and owns its listeners.
 */
package com.selnovel.remotecontrol.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.dialogs.EditTextDialog;

/**
 * Builds the app's common dialogs
 */
public class DialogProvider {

	/** OK runs onOk, Cancel only dismisses */
	public static AlertDialog getSimpleQuestionDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onOk) {
		// Cancel gets a null listener, so it only closes the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.lblOK, onOk).setNegativeButton(R.string.lblCancel, null).create();
	}

	/**
	 * Either listener may be null, and the button then only closes the dialog. The button labels
	 * are given as text, not resource ids.
	 */
	public static AlertDialog getSimple2ButtonDialog(Context context, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).create();
	}

	/** A null label hides the label */
	public static EditTextDialog getEditTextDialog(Context context, String title, String label,
			String positiveText, String negativeText) {
		// The dialog is only configured here. The caller must show it and read the entered text.
		EditTextDialog dialog = new EditTextDialog(context);
		dialog.setTitle(title);
		dialog.setLabelText(label);
		dialog.setPositiveButtonText(positiveText);
		dialog.setNegativeButtonText(negativeText);
		return dialog;
	}
}
