/*
 * Wraps a ConfirmDialog2, mapping left to its negative button and right to its positive one. The
 * highlight setters also colour that button's text. The listener adapter turns ConfirmDialog2's
 * which value into onLeftClick or onRightClick; ConfirmDialog2 closes the dialog after either.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * A message with a left and a right button; the listener hears which was tapped.
 */
public class CommonDialog {

    public interface OnDialogListener {
        void onLeftClick();

        void onRightClick();
    }

    private static final int HIGHLIGHT = 0xffffc000;

    private final ConfirmDialog2 dialog;

    public CommonDialog(Context context) {
        dialog = new ConfirmDialog2(context);
    }

    public CommonDialog setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public CommonDialog setLeftText(CharSequence text) {
        dialog.setNegativeText(text);
        return this;
    }

    public CommonDialog setRightText(CharSequence text) {
        dialog.setPositiveText(text);
        return this;
    }

    public CommonDialog setLeftTextHighlight(CharSequence text) {
        dialog.setNegativeText(text).setNegativeTextColor(HIGHLIGHT);
        return this;
    }

    public CommonDialog setRightTextHighlight(CharSequence text) {
        dialog.setPositiveText(text).setPositiveTextColor(HIGHLIGHT);
        return this;
    }

    public CommonDialog setOnButtonClickListener(final OnDialogListener listener) {
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // With a null listener a tap only dismisses; ConfirmDialog2 then dismisses again,
                // which is harmless.
                if (listener == null) {
                    d.dismiss();
                } else if (which == ConfirmDialog2.BUTTON_LEFT) {
                    listener.onLeftClick();
                } else {
                    listener.onRightClick();
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
