/*
 * Builds a dialog in code with a title, a message, a horizontal progress bar on a 0–100 scale and
 * a cancel text. Callers set the message and progress, attach a listener to the cancel text, and
 * call show and dismiss. The back key and taps outside do nothing, so the dialog closes only
 * through the caller's dismiss, typically from the cancel listener.
 */
package com.duowan.bi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bi.R;

/**
 * The progress of a download with a cancel button; the user cannot close it otherwise.
 */
public class DownloadProgressDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView cancelView;

    public DownloadProgressDialog(Context context) {
        // Delegates with a fixed non-empty default title, so the title row is visible.
        this(context, "下载");
    }

    public DownloadProgressDialog(Context context, String title) {
        dialog = new Dialog(context, R.style.bi_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 16 dp converted to pixels by the screen density and truncated; at density 3.0 this is 48
        // px, used for the root padding and the gap above the cancel text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setText(title);
        // A null or empty title hides the title row instead of leaving a blank line;
        // GenerateProgressDialog relies on this by passing an empty title.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        messageView = new TextView(context);
        // The third argument selects the platform's horizontal style; the default ProgressBar
        // style is an indeterminate spinner, on which setProgress would show nothing.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, setProgress takes a percentage; ProgressBar clamps values outside
        // 0–100.
        progressBar.setMax(100);
        cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setPadding(0, padding, 0, 0);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(progressBar);
        root.addView(cancelView);
        dialog.setContentView(root);
    }

    /**
     * The style of the progress (only the horizontal bar is drawn).
     */
    public void setStyle(int style) {
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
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
