package com.duowan.bi.utils;

import android.app.Activity;

/**
 * The confirm dialog of DialogUtil, under the name some screens call.
 */
public class DialogUtils {

    public static void showConfirmDialog(Activity activity, String title, String message, String leftText, String rightText) {
        DialogUtil.showConfirmDialog(activity, title, message, leftText, rightText);
    }
}
