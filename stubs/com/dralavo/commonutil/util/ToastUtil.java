// Replacement for the commonutil toast helper (not served), written from its callers.
package com.dralavo.commonutil.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

/** Toasts on the main thread. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(RuntimeInfo.sAppContext.getString(resId));
    }

    public static void showLongToast(int resId) {
        toast(RuntimeInfo.sAppContext.getString(resId), Toast.LENGTH_LONG);
    }

    private static void toast(CharSequence text, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(RuntimeInfo.sAppContext, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> toast(text, duration));
        }
    }
}
