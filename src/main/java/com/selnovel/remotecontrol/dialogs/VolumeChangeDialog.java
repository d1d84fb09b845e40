/*
 * Shows a non-cancelable dialog naming the last volume action (up, down or mute), which hides
 * itself after a delay. getDialog reuses the current instance while it is on screen. Each show
 * call restarts the hide timer by replacing the pending message on DialogHandler, so repeated
 * presses keep one dialog open. Key presses in the dialog go to the VolumeChangeHandler given to
 * setVolumeChangeHandler.
 */
package com.selnovel.remotecontrol.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.utils.VolumeChangeHandler;

public class VolumeChangeDialog extends Dialog {

  public static final int VOLUME_UP = 1;
  public static final int VOLUME_DOWN = -1;
  public static final int VOLUME_MUTE = 0;

  private static final int DELAY_TIME = 1000;

  private static VolumeChangeDialog self = null;

  private TextView mStatusRow = null;
  private View mContentView = null;
  private DialogHandler mHandler = null;
  private VolumeChangeHandler mVolumeChangeHandler = null;

  public VolumeChangeDialog(Context context) {
    super(context);
    init();
  }

  public VolumeChangeDialog(Context context, int theme) {
    super(context, theme);
    init();
  }

  public VolumeChangeDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
  }

  /**
   * A showing dialog is returned as is, even if c differs. Otherwise a new one is built with c.
   */
  public static VolumeChangeDialog getDialog(Context c) {
    if (self == null) {
      self = new VolumeChangeDialog(c);
    } else if (self != null) {
      if (!self.isShowing()) {
        self = new VolumeChangeDialog(c);
      }
    }
    return self;
  }

  private void init() {
    // Back presses and outside touches cannot close it. Only the delayed hide message or an
    // explicit dismiss does.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setTitle(this.getContext().getString(R.string.lblWinVolumeControl));
    mContentView = getLayoutInflater().inflate(R.layout.dialog_volumechange,
        null);
    setContentView(mContentView);
    mStatusRow = (TextView) findViewById(R.id.tvStatus);
    // The Handler binds to the looper of the constructing thread, so the dialog must be built on a
    // thread that has one.
    mHandler = new DialogHandler();
  }

  /**
   * Any value other than -1, 0 or 1 shows the fixed text "Wrong argument".
   */
  public void setInfo(int value) {
    String string = "Wrong argument";
    Context c = getContext();
    switch (value) {
      case VOLUME_DOWN:
        string = c.getString(R.string.lblDown);
        break;
      case VOLUME_MUTE:
        string = c.getString(R.string.lblMute);
        break;
      case VOLUME_UP:
        string = c.getString(R.string.lblUp);
        break;
    }
    mStatusRow.setText(string);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = mVolumeChangeHandler.handleVolumeChange(keyCode);
    return result ? result : super.onKeyDown(keyCode, event);
  }

  public void setVolumeChangeHandler(VolumeChangeHandler handler) {
    mVolumeChangeHandler = handler;
  }

  @Override
  public void show() {
    if (!isShowing()) {
      super.show();
    }
    handleSendMessage(DELAY_TIME);
  }

  public void show(int delay) {
    if (!isShowing()) {
      super.show();
    }
    handleSendMessage(delay);
  }

  private void handleSendMessage(int delay) {
    // Removing the pending hide first restarts the delay. E.g. shows at 0 ms and 600 ms with the
    // 1000 ms default hide the dialog at 1600 ms.
    mHandler.removeMessages(DialogHandler.MESSAGE_HIDE);
    mHandler.sendEmptyMessageDelayed(DialogHandler.MESSAGE_HIDE, delay);
  }

  private class DialogHandler extends Handler {
    private static final int MESSAGE_HIDE = 1;

    @Override
    public void handleMessage(Message msg) {
      Log.e("", "!this.hasMessages(MESSAGE_HIDE)"+!this.hasMessages(MESSAGE_HIDE));
      // Dismisses the dialog that owns this handler, whether or not getDialog made it.
      VolumeChangeDialog.this.dismiss();
      super.handleMessage(msg);
    }
  }

}
