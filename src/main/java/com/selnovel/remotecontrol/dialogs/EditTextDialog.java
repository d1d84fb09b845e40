/*
 * Shows a one-field text prompt with an optional label and OK and Cancel buttons, 80% of the
 * screen wide. Each constructor runs init, which inflates the layout through the overridable
 * inflateContentView, sets it as the content, looks up the views by id and wires the buttons. OK
 * passes the view, the dialog and the current text to the registered OnPositiveButtonClickListener
 * and leaves closing to it. Cancel dismisses.
 */
package com.selnovel.remotecontrol.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;

public class EditTextDialog extends Dialog {

  /**
   * Lets the anonymous okListener pass the dialog itself to the callback.
   */
  EditTextDialog mSelf = null;

  private EditText mEditTextValue = null;
  private TextView mTextViewLabel = null;
  private Button mButtonOk = null;
  private Button mButtonCancel = null;

  private OnPositiveButtonClickListener mOnPositiveButtonClickListener = null;

  public EditTextDialog(Context context) {
    super(context);
    init(context);
  }

  public EditTextDialog(Context context, int theme) {
    super(context, theme);
    init(context);
  }

  public EditTextDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init(context);
  }

  private void init(Context context) {
    mSelf = this;
    // E.g. a 1080-pixel-wide display gives 864 pixels. The height wraps the content.
    int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);

    
    // A subclass's layout must still hold views with the ids etValue, tvLabel, btnOk and
    // btnCancel, because init and the setters use them unchecked.
    View v = inflateContentView();
    v.measure(0, 0);
    
    setContentView(v,new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

    mEditTextValue = (EditText) findViewById(R.id.etValue);

    mTextViewLabel = (TextView) findViewById(R.id.tvLabel);

    mButtonOk = (Button) findViewById(R.id.btnOk);
    mButtonOk.setOnClickListener(okListener);

    mButtonCancel = (Button) findViewById(R.id.btnCancel);
    mButtonCancel.setOnClickListener(dismissListener);
  }

  protected View inflateContentView(){
    return getLayoutInflater().inflate(R.layout.dialog_edittext, null);
  }

  private View.OnClickListener dismissListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      EditTextDialog.this.dismiss();
    }
  };

  /**
   * Does not dismiss the dialog. With no listener set, OK does nothing.
   */
  private View.OnClickListener okListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mOnPositiveButtonClickListener != null) {
        mOnPositiveButtonClickListener.onPositiveButtonClickListener(v,
            mSelf, mEditTextValue.getText());
      }
    }
  };

  public void setPositiveButtonText(CharSequence ch) {
    mButtonOk.setText(ch);
  }

  public void setNegativeButtonText(CharSequence ch) {
    mButtonCancel.setText(ch);
  }

  /**
   * A null label hides the label row with GONE, so it takes no space. Non-null text shows it
   * again.
   */
  public void setLabelText(CharSequence ch) {
    if (ch != null) {
      mTextViewLabel.setText(ch);
      mTextViewLabel.setVisibility(View.VISIBLE);
    } else {
      mTextViewLabel.setVisibility(View.GONE);
    }
  }

  public void setEditTextValue(CharSequence ch) {
    mEditTextValue.setText(ch);
  }
  
  public CharSequence getEditTextValue(){
    return mEditTextValue.getText();
  }

  public void setEditTextHint(CharSequence ch) {
    mEditTextValue.setHint(ch);
  }

  public CharSequence getEditTextHint() {
    return mEditTextValue.getHint();
  }

  /**
   * Replaces the default dismiss listener, so the new listener must close the dialog itself if
   * Cancel should still close it.
   */
  public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
    mButtonCancel.setOnClickListener(listener);
  }

  public void setOnPositiveButtonClickListener(
      OnPositiveButtonClickListener onPositiveButtonClickListener) {
    mOnPositiveButtonClickListener = onPositiveButtonClickListener;
  }

  public interface OnPositiveButtonClickListener {
    public void onPositiveButtonClickListener(View v, Dialog d, CharSequence ch);
  }
}
