package com.bi.minivideo.widget;

import android.content.DialogInterface;

/**
 * What a progress dialog shows: its text, whether back and a touch outside close it, and who is
 * told when it is closed that way (may be null).
 */
public class ProgressDialogConfig {

    public final String text;
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;
    public final DialogInterface.OnCancelListener cancelListener;

    public ProgressDialogConfig(String text, boolean cancelable, boolean canceledOnTouchOutside,
                                DialogInterface.OnCancelListener cancelListener) {
        this.text = text;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelListener = cancelListener;
    }
}
