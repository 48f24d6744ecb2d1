package com.dalvavel.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Dialog fragment to show confirm dialog with two action buttons.
 * 
 */
public final class ConfirmDialog extends DialogFragment {
  /**
   * State lives in fields set by newInstance. extraData is handed back to the listener as the same
   * map reference.
   */
  private HashMap<String, Object> extraData;
  private String title;
  private String message;
  private String positiveLabel;
  private String negativeLabel;
  private boolean cancelable;
  private ConfirmListener listener;
  
  /**
   * Callback interface to notify of action result.
   * 
   * 
   */
  public interface ConfirmListener {
    
    /**
     * result is true for the positive button and false for the negative one. extraData is the map
     * given to newInstance.
     */
    public void onResult(HashMap<String, Object> extraData, boolean result);
  }
  
  /**
   * 
   * @param listener
   *          notified of the action taken <br>
   * @param extraData
   *          data that will be returned in the listener <br>
   * @param title
   *          title of the dialog <br>
   * @param message
   *          message to be shown in the dialog <br>
   * @param positiveLabel
   *          text label of the positive button <br>
   * @param negativeLabel
   *          text label of the negative button <br>
   * @param cancelable
   *          true if the dialog is cancelable (outside tap)<br>
   * 
   * @return the new dialog
   */
  public static ConfirmDialog newInstance(ConfirmListener listener,
      HashMap<String, Object> extraData, String title, String message,
      String positiveLabel, String negativeLabel, boolean cancelable) {
    ConfirmDialog dialog = new ConfirmDialog();
    dialog.extraData = extraData;
    dialog.title = title;
    dialog.message = message;
    dialog.positiveLabel = positiveLabel;
    dialog.negativeLabel = negativeLabel;
    dialog.cancelable = cancelable;
    dialog.setCancelable(cancelable);
    dialog.listener = listener;
    return dialog;
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Outside taps follow the same cancelable flag that the builder receives.
    getDialog().setCanceledOnTouchOutside(cancelable);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
  }
  
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(cancelable);
    builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        // With no listener, the buttons only close the dialog. A cancel by back press or outside
        // tap never reaches the listener, because only button listeners are set.
        if (listener != null)
          listener.onResult(extraData, true);
      }
    });
    
    builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        if (listener != null)
          listener.onResult(extraData, false);
      }
    });
    return builder.create();
  }
}
