/*
 * Shows a horizontal progress bar and a line of text in a dialog fragment. Builder sets the text,
 * the outside-touch rule and whether the dialog can be cancelled. setProgress and setText store
 * their values and push them to the views through updateViews when the views exist. onCreateDialog
 * applies whatever was stored earlier, so calls may come before or after showing. The listener
 * hears user cancels and every dismiss.
 */
package com.bi.baseui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A dialog with a progress bar (0..1) and a line of text, e.g. for a download; made with
 * {@link Builder}.
 */
public class ProgressLoadingDialog extends DialogFragment {

    /**
     * Told when the user cancels the dialog and whenever it is dismissed.
     */
    public interface DialogListener {
        void onCancel();

        void onDismiss();
    }

    public static class Builder {
        private String text;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressLoadingDialog build() {
            ProgressLoadingDialog dialog = new ProgressLoadingDialog();
            dialog.text = text;
            dialog.canceledOnTouchOutside = canceledOnTouchOutside;
            // Cancelability is set on the fragment itself, which applies it to the dialog it
            // creates.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    /**
     * The bar runs from 0 to 1000, so progress moves in steps of a thousandth.
     */
    private static final int MAX = 1000;

    private String text;
    private boolean canceledOnTouchOutside = true;
    private float progress;
    private DialogListener listener;
    private ProgressBar progressBar;
    private TextView textView;

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 16 dp of padding, converted to pixels for the screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(MAX);
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = new TextView(requireContext());
        textView.setGravity(Gravity.CENTER);
        content.addView(textView);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Applies the progress and text that were set before the dialog was created.
        updateViews();
        return dialog;
    }

    /**
     * progress: 0..1.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        updateViews();
    }

    public void setText(String text) {
        this.text = text;
        updateViews();
    }

    private void updateViews() {
        if (progressBar != null) {
            // The value is clamped to 0..1 and scaled, and the cast drops any fraction: 0.4567
            // gives 456, 1.5 gives 1000 and -0.2 gives 0.
            progressBar.setProgress((int) (Math.max(0f, Math.min(1f, progress)) * MAX));
        }
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void showDialog(FragmentActivity activity, String tag) {
        // Not added a second time when already added; the caller picks the tag.
        if (!isAdded()) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    public void showDialog(Fragment fragment, String tag) {
        if (!isAdded()) {
            show(fragment.getChildFragmentManager(), tag);
        }
    }

    /**
     * Dismisses only when added; state loss is allowed so the dialog can close after the host has
     * saved its state.
     */
    public void hideDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel (back, or a touch outside when allowed) is followed by the dismiss, so the
        // listener hears onCancel and then onDismiss.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The views go away with the dialog's view. Clearing them means later setProgress or
        // setText calls only store their values, which are applied if the dialog is created again.
        progressBar = null;
        textView = null;
        super.onDestroyView();
    }
}
