/*
 * Wraps a two-button ConfirmDialog2. show skips the dialog and calls the listener at once when
 * UserModel reports a login. Otherwise it shows the prompt, and its right button dismisses the
 * dialog and opens the login screen.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.content.DialogInterface;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;

/**
 * Asks the user to sign in and opens the sign-in screen; when the user is signed in once the
 * dialog is shown again, the listener hears it.
 */
public class LoginDialog {

    public interface OnLoginListener {
        void onLoginSuccess();
    }

    private final Context context;
    private final ConfirmDialog2 dialog;
    private OnLoginListener listener;

    public LoginDialog(final Context context) {
        this.context = context;
        dialog = new ConfirmDialog2(context).setMessage("需要登录才能继续").setNegativeText("取消").setPositiveText("登录")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // Every button dismisses the dialog first; only BUTTON_RIGHT goes on to
                        // the login screen, so the other button just closes it.
                        if (which == ConfirmDialog2.BUTTON_RIGHT) {
                            ImageViewerLauncher.toLogin(context);
                        }
                    }
                });
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Nothing here waits for the login to finish; the listener fires only from a later show
        // call made while the user is logged in.
        if (UserModel.isLogined()) {
            if (listener != null) {
                listener.onLoginSuccess();
            }
            return;
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
