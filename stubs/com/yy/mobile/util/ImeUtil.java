// Replacement for the YY mobile input method helper (not served), written from its callers.
package com.yy.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ImeUtil {
    private ImeUtil() {
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard from the activity's focused view. */
    public static void hideIME(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideIME(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideIME(Context context, View view) {
        hideIME(context, view, null);
    }

    public static void hideIME(Context context, View view, ResultReceiver receiver) {
        if (context != null && view != null) {
            // The system answers the receiver from the input method's process, after this call has returned (the
            // host's input method manager answers at once): the answer is handed on from the main loop.
            ResultReceiver later = receiver == null ? null : new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    receiver.send(resultCode, resultData);
                }
            };
            imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0, later);
        }
    }

    public static void showIME(Context context, View view, int flags) {
        if (context != null && view != null) {
            view.requestFocus();
            imm(context).showSoftInput(view, flags);
        }
    }

    public static void showIMEDelay(Context context, View view, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> showIME(context, view, InputMethodManager.SHOW_IMPLICIT), delayMillis);
    }

    public static boolean isImeActive(Context context) {
        return imm(context).isActive();
    }
}
