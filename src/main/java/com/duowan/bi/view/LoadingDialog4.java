/*
 * Builds a non-cancelable dialog in code with an indeterminate spinner, a message and a cancel
 * text that stays hidden until a cancel listener is set. Without a listener, the dialog closes
 * only through the caller's dismiss.
 */
package com.duowan.bi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bi.R;

/**
 * A loading dialog with a message and a cancel button; the user cannot close it otherwise.
 */
public class LoadingDialog4 {
    private final Dialog dialog;
    private final TextView messageView;
    private final TextView cancelView;

    public LoadingDialog4(Context context) {
        dialog = new Dialog(context, R.style.bi_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 16 dp in pixels, truncated; used for the padding and the gap above the cancel text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        // A ProgressBar with the default style spins indefinitely, so no progress value is ever
        // set.
        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setPadding(0, padding, 0, 0);
        cancelView.setVisibility(View.GONE);
        root.addView(messageView);
        root.addView(cancelView);
        dialog.setContentView(root);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
        // Passing null clears the listener and hides the cancel text again, so the text is visible
        // exactly when a listener is present.
        cancelView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The isShowing guard makes repeated dismiss calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
