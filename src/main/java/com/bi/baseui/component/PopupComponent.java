package com.bi.baseui.component;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A panel that pops up over the record screen (a dialog fragment).
 */
public class PopupComponent extends DialogFragment {

    /**
     * True while the panel's dialog is on screen.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return isAdded() && dialog != null && dialog.isShowing();
    }

    /**
     * Closes the panel; nothing happens when it is not shown.
     */
    public void hide() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
