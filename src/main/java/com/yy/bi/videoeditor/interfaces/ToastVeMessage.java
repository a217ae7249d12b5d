/*
 * Shows component messages as one shared Toast that is centred on screen.
 */
package com.yy.bi.videoeditor.interfaces;

import android.view.Gravity;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

/**
 * The Toast is built when the object is created, so RuntimeInfo.sAppContext must already be set by
 * then.
 */
public class ToastVeMessage extends VeMessage {

    private Toast toast = Toast.makeText(RuntimeInfo.sAppContext, "", Toast.LENGTH_LONG);

    public ToastVeMessage() {
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void showToast(String text) {
        // Each call changes the text of the same Toast, because a new toast is not made per
        // message.
        toast.setText(text);
        toast.show();
    }

    @Override
    public void showResourceLong(int message) {
        toast.setText(message);
        toast.show();
    }

    @Override
    public void showResource(int message) {
        // Shows the message for the same long duration as showResourceLong, since both use the
        // Toast created with LENGTH_LONG.
        toast.setText(message);
        toast.show();
    }
}
