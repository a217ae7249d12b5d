/*
 * Gives named entry points for each kind of message. Every one passes straight to ToastUtil, so
 * each shows a short toast and none of them differs in look.
 */
package com.bi.baseui.utils;

/**
 * Toasts by kind of message: errors, results, information, hints and tips all show as a short
 * toast.
 */
public final class ToastHelper {

    /**
     * Only static methods; no instances.
     */
    private ToastHelper() {
    }

    public static void showError(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showError(CharSequence text) {
        ToastUtil.showToast(text);
    }

    public static void showInfo(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showResult(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showTip(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showHint(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showToast(int resId) {
        ToastUtil.showToast(resId);
    }

    /**
     * The string resId formatted with args.
     */
    public static void showToast(int resId, Object... args) {
        // Formats the string resource with args through the application context, then shows the
        // result like any other text, so an empty result shows nothing.
        ToastUtil.showToast(tv.athena.util.RuntimeInfo.sAppContext.getString(resId, args));
    }

    public static void showMessage(CharSequence text) {
        ToastUtil.showToast(text);
    }

    public static void showMessageRes(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void show(CharSequence text) {
        ToastUtil.showToast(text);
    }
}
