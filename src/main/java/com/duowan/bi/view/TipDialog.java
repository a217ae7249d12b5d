/*
 * Wraps a ConfirmDialog2 with a fixed sign-in message and two buttons. Any button closes the
 * dialog; the right button then also calls the listener set by setOnLoginClickListener.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Tells the user to sign in for a material; the right button signs in.
 */
public class TipDialog {
    private final ConfirmDialog2 dialog;
    private View.OnClickListener loginClickListener;

    public TipDialog(Context context) {
        dialog = new ConfirmDialog2(context).setMessage("登录后才能使用该素材哦").setNegativeText("取消").setPositiveText("去登录")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (which == ConfirmDialog2.BUTTON_RIGHT && loginClickListener != null) {
                            // The view passed is null, so the listener must not use its argument.
                            loginClickListener.onClick(null);
                        }
                    }
                });
    }

    public void setOnLoginClickListener(View.OnClickListener listener) {
        loginClickListener = listener;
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
