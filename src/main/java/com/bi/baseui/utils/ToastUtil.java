/*
 * Every overload ends in showToast(text, duration). That method drops empty text, normalises the
 * duration and shows the toast with the application context. On the main thread it runs at once;
 * from other threads it is posted to the main looper.
 */
package com.bi.baseui.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

/**
 * Shows short toasts from any thread (on the main thread). An empty text shows nothing.
 */
public final class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void show(CharSequence text) {
        showToast(text);
    }

    public static void showToast(int resId) {
        showToast(RuntimeInfo.sAppContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        showToast(RuntimeInfo.sAppContext.getString(resId), duration);
    }

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG; any other value is taken as
     * LENGTH_SHORT.
     */
    public static void showToast(final CharSequence text, int duration) {
        // Null or empty text returns before any toast is made.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // For example, a duration of 5 becomes LENGTH_SHORT.
        final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RuntimeInfo.sAppContext, text, length).show();
            }
        };
        // From another thread the toast is posted, so it is always made on the main thread; on the
        // main thread it shows at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }
}
