/*
 * Keeps at most one progress dialog for its context. showDialog first closes the one held, then
 * builds a spinner-and-text layout in code and shows it. dismissDialog closes the dialog and
 * forgets it. Nothing is shown for an Activity that is finishing.
 */
package com.bi.minivideo.widget.dialogmanager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bi.minivideo.widget.ProgressDialogConfig;

/**
 * Shows one dialog of a screen at a time: a new one takes the place of the one shown.
 */
public class DialogLinkManager {

    private final Context context;
    private AlertDialog dialog;

    public DialogLinkManager(Context context) {
        this.context = context;
    }

    /**
     * A spinner with the config's text.
     */
    public void showDialog(ProgressDialogConfig config) {
        // This runs before the finishing check, so the old dialog is closed even when no new one
        // is shown.
        dismissDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels: on a density 2.0 screen the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(config.text);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(config.cancelable)
                .setOnCancelListener(config.cancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, for example cancelled by back, so a
        // later dismiss does nothing.
        dialog = null;
    }
}
