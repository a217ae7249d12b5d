/*
 * Shows a spinner in a plain dialog fragment. Builder copies its two settings into the new
 * fragment's fields, and onCreateDialog builds the dialog from them. The showDialog overloads add
 * it under TAG, either to an activity's fragment manager or to a fragment's child manager, where
 * it is then tied to that fragment's lifecycle.
 */
package com.bi.baseui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A spinner dialog shown while something loads; made with {@link Builder}.
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = "LoadingDialog";

    private boolean canceledOnTouchOutside = true;
    private boolean fullScreen;

    public static class Builder {
        private boolean canceledOnTouchOutside = true;
        private boolean fullScreen;

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * The dialog covers the whole screen (a transparent window that takes every touch).
         */
        public Builder showFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * The values are copied, so changing the Builder after build() does not affect this
         * dialog.
         */
        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog();
            dialog.canceledOnTouchOutside = canceledOnTouchOutside;
            dialog.fullScreen = fullScreen;
            return dialog;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // No title bar, so the window holds only the spinner.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(requireContext());
        content.addView(new ProgressBar(requireContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves just the spinner visible over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (fullScreen) {
                // Full screen makes the window fill the screen in both directions, so touches
                // anywhere land on the dialog.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;
    }

    public void showDialog(FragmentActivity activity) {
        // Skips the show when the dialog is already added, so a second call does not add another
        // copy.
        if (!isAdded()) {
            show(activity.getSupportFragmentManager(), TAG);
        }
    }

    public void showDialog(Fragment fragment) {
        if (!isAdded()) {
            show(fragment.getChildFragmentManager(), TAG);
        }
    }
}
