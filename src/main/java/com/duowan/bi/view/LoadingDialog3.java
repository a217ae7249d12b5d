/*
 * Creates a non-cancelable dialog from a layout on first use and shows a message in it. It shows
 * only while the context resolves to an activity that is neither finishing nor destroyed. The
 * alias methods all lead to showWithText and dismiss, and release drops the dialog so that the
 * next show builds a new one.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;

/**
 * The loading dialog of the base screens: a message that the user cannot cancel.
 */
public class LoadingDialog3 {
    private static final String DEFAULT_MESSAGE = "卖命加载中..";

    private final Context context;
    private Dialog dialog;
    private TextView messageView;

    public LoadingDialog3(Context context) {
        this.context = context;
    }

    private boolean canShow() {
        // A null activity, or one that is finishing or destroyed, blocks showing, because a dialog
        // cannot be shown for a window that is going away.
        Activity activity = AppContextHolder.getActivity(context);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void ensureDialog() {
        // Built at most once until release clears it; findViewById returns null if the layout
        // lacks the id, hence the null check in showWithText.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.bi_dialog);
            dialog.setContentView(R.layout.simple_progress_dialog_layout);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            messageView = (TextView) dialog.findViewById(R.id.progress_tv);
        }
    }

    public void show() {
        showWithText(DEFAULT_MESSAGE);
    }

    public void showWithText(String text) {
        if (!canShow()) {
            return;
        }
        ensureDialog();
        if (messageView != null) {
            // Null or empty text falls back to DEFAULT_MESSAGE; calling this again while the
            // dialog is showing only updates the text.
            messageView.setText(TextUtils.isEmpty(text) ? DEFAULT_MESSAGE : text);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showLoading(String text) {
        showWithText(text);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissLoading() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    /**
     * Dismisses the dialog and lets it go (the screen is being destroyed).
     */
    public void release() {
        dismiss();
        // Clearing the references makes a later show rebuild the dialog rather than reuse one tied
        // to the old window.
        dialog = null;
        messageView = null;
    }
}
