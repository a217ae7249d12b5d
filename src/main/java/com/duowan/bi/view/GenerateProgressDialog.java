/*
 * Wraps DownloadProgressDialog with an empty title, which hides the title row, and a fixed
 * message, exposing only progress, a cancel callback, show and dismiss.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.view.View;

import com.duowan.bi.utils.CancelCallback;

/**
 * The progress of making a video, with a cancel button.
 */
public class GenerateProgressDialog {
    private final DownloadProgressDialog dialog;

    public GenerateProgressDialog(Context context) {
        dialog = new DownloadProgressDialog(context, "");
        dialog.setMessage("生成中...");
    }

    public void setCancelCallback(final CancelCallback callback) {
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is accepted; the cancel text then does nothing, and because the
                // inner dialog is not cancelable the caller must dismiss it.
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
