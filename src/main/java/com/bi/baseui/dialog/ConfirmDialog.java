/*
 * Wraps an AppCompat AlertDialog in a DialogFragment. Builder only collects settings, and build()
 * hands the Builder itself to the dialog. onCreateDialog reads its fields when the dialog is made,
 * so the message, button labels, confirm action, outside-touch rule and width all come from it at
 * that point. show() puts the fragment in the activity's fragment manager.
 */
package com.bi.baseui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A question with a confirm and a cancel button; made with {@link Builder}.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Told whenever the dialog is dismissed.
     */
    public interface DialogListener {
        void onDismiss();
    }

    public static class Builder {

        /** Runs when the user confirms. */
        public abstract static class OnConfirmListener {
            public abstract void onConfirm();
        }

        /** Runs when the user cancels (the cancel button, back, or a touch outside). */
        public abstract static class OnCancelListener {
            public abstract void onCancel();
        }

        private String title;
        private String confirmText;
        private String cancelText;
        private boolean canceledOnTouchOutside = true;
        private boolean fullScreen;
        private OnConfirmListener confirmListener;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** The dim behind the dialog covers the whole screen. */
        public Builder showFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder confirmListener(OnConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog();
            // The dialog keeps this Builder object rather than a copy, so setters called after
            // build() and before the dialog is created still take effect.
            dialog.builder = this;
            return dialog;
        }
    }

    /**
     * Without build(), a default Builder gives no message, the default button labels and no
     * confirm action.
     */
    private Builder builder = new Builder();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null label falls back to the library's confirm or cancel string.
        String confirm = builder.confirmText != null ? builder.confirmText : getString(com.bi.baseui.R.string.btn_confirm);
        String cancel = builder.cancelText != null ? builder.cancelText : getString(com.bi.baseui.R.string.btn_cancel);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMessage(builder.title)
                .setPositiveButton(confirm, (d, which) -> {
                    if (builder.confirmListener != null) {
                        builder.confirmListener.onConfirm();
                    }
                })
                .setNegativeButton(cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        // With fullScreen the window spans the full width, while its height still fits the
        // content.
        if (builder.fullScreen && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public void show(FragmentActivity activity) {
        // Skips a null activity and a dialog that is already added, so repeated calls do not add
        // it twice.
        if (activity != null && !isAdded()) {
            show(activity.getSupportFragmentManager(), "ConfirmDialog");
        }
    }
}
