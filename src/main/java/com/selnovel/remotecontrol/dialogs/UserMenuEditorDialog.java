/*
 * Edits one CustomControlItem (label, command and grid position) in a titled dialog 80% of the
 * screen wide. A TimePicker holds the position: its hour carries the row and its minute the order
 * within the row. setDataModel loads an item into the views, and getDataModel or fillDataModel
 * read the views back. OK only calls the listener, so reading the model and closing are left to
 * it. Cancel dismisses.
 */
package com.selnovel.remotecontrol.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.CustomControlItem;

public class UserMenuEditorDialog extends Dialog {

  private Button mButtonOk = null;
  private Button mButtonCancel = null;
  private EditText mLabel = null;
  private EditText mCommand = null;
  private TimePicker mTimePicker = null;

  private OnPositiveButtonClickListener mOnPositiveButtonClickListener = null;

  public UserMenuEditorDialog(Context context) {
    super(context);
    init(context);
  }

  public UserMenuEditorDialog(Context context, int theme) {
    super(context, theme);
    init(context);
  }

  public UserMenuEditorDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init(context);
  }

  private void init(Context context) {
    View v = getLayoutInflater().inflate(R.layout.dialog_userpanel_design, null);
    // E.g. 720 pixels gives 576.0, cast to 576.
    float width = (float)(getContext().getResources().getDisplayMetrics().widthPixels * 0.80);
    setContentView(v,new ViewGroup.LayoutParams((int)(width), ViewGroup.LayoutParams.WRAP_CONTENT));
    
    // Row and order are read back through getCurrentHour and getCurrentMinute, so they stay within
    // the picker's hour range 0–23 and minute range 0–59.
    mTimePicker = (TimePicker)findViewById(R.id.dataValuePicker);
    mLabel = (EditText)findViewById(R.id.etButtonLabel);
    mCommand = (EditText)findViewById(R.id.etCommand);
    
    
    mButtonOk = (Button) findViewById(R.id.btnOk);
    mButtonOk.setOnClickListener(okListener);

    mButtonCancel = (Button) findViewById(R.id.btnCancel);
    mButtonCancel.setOnClickListener(dismissListener);
    this.setTitle(getContext().getString(R.string.lblData));
  }

  
  private View.OnClickListener dismissListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      UserMenuEditorDialog.this.dismiss();
    }
  };

  /**
   * Does not dismiss. With no listener registered, OK does nothing.
   */
  private View.OnClickListener okListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mOnPositiveButtonClickListener != null) {
        mOnPositiveButtonClickListener.onPositiveButtonClickListener(v, UserMenuEditorDialog.this);
      }
    }
  };

  public void setOnPositiveButtonClickListener(
      OnPositiveButtonClickListener onPositiveButtonClickListener) {
    mOnPositiveButtonClickListener = onPositiveButtonClickListener;
  }

  public interface OnPositiveButtonClickListener {
    public void onPositiveButtonClickListener(View v, Dialog d);
  }
  
  /**
   * Overwrites whatever is in the fields. A null item throws here.
   */
  public void setDataModel(CustomControlItem item){
    mLabel.setText(item.buttonLabel);
    mCommand.setText(item.Command);
    
    mTimePicker.setCurrentHour(item.row);
    mTimePicker.setCurrentMinute(item.orderInRow);
  }
  
  /**
   * The fields the dialog does not show keep what the no-argument constructor gives them.
   */
  public CustomControlItem getDataModel(){
    CustomControlItem item = new CustomControlItem();
    fillDataModel(item);
    return item;
  }
  
  /**
   * Writes only the label, command, row and order, then returns the same item, so an existing item
   * can be updated in place. The label passes through StringUtils.convertToUTFString, while the
   * command is stored as typed.
   */
  public CustomControlItem fillDataModel(CustomControlItem item){
    item.buttonLabel = StringUtils.convertToUTFString(mLabel.getText().toString());
    item.Command = mCommand.getText().toString();
    item.row = mTimePicker.getCurrentHour();
    item.orderInRow = mTimePicker.getCurrentMinute();
    return item;
  }
  
}
