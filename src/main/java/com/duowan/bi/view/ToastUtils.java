package com.duowan.bi.view;

/**
 * The same messages as ToastUtil, under the names some screens call.
 */
public class ToastUtils {

    public static void show(CharSequence text) {
        ToastUtil.show(text);
    }

    public static void showError(CharSequence text) {
        ToastUtil.showError(text);
    }

    public static void showMessage(CharSequence text) {
        ToastUtil.showMessage(text);
    }
}
