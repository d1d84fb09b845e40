/*
 * Replaces the plain text field of EditTextDialog with an auto-completing one. The base
 * constructor inflates this class's layout through the overridden inflateContentView, and init
 * then picks up the same etValue view again so callers can attach a suggestion adapter.
 */
package com.selnovel.remotecontrol.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.selnovel.remotecontrol.R;

public class AutoCompleteTextDialog extends EditTextDialog {
  
  private AutoCompleteTextView mEditText = null;
  
  public AutoCompleteTextDialog(Context context) {
    super(context);
    init();
  }

  public AutoCompleteTextDialog(Context context, int theme) {
    super(context, theme);
    init();
  }

  public AutoCompleteTextDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
  }

  private void init() {
    mEditText = (AutoCompleteTextView) findViewById(R.id.etValue);
  }
  
  /**
   * Runs from inside the base constructor, before this class's own fields are set, so it must not
   * touch mEditText.
   */
  @Override
  protected View inflateContentView() {
    return getLayoutInflater().inflate(R.layout.dialog_autocompletetextview, null);    
  }
    
  public <T> void setAutoComplete(ArrayAdapter<T> adapter){
    mEditText.setAdapter(adapter);
  }
  
  public ListAdapter getAutoCompleteAdapter(){
    return mEditText.getAdapter();
  }
  

}
