package com.duowan.bi.view;

import android.app.Dialog;

/**
 * A dialog of the app that wraps an Android dialog.
 */
public interface BiDialogInterface {
    void show();

    void dismiss();

    Dialog getDialog();

    boolean isShowing();
}
