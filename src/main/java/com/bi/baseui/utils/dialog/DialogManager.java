package com.bi.baseui.utils.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the common dialogs of a screen.
 */
public class DialogManager {

    /**
     * Told which button of an ok/cancel dialog was pressed (cancel also when it is cancelled).
     */
    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    private final Context context;

    public DialogManager(Context context) {
        this.context = context;
    }

    public void showOkCancelDialog(String message, String okText, String cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, final OkCancelDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, (d, which) -> listener.onOk())
                .setNegativeButton(cancelText, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
