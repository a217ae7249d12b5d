// Replacement for the tv.athena toast helper (not served), written from its callers.
package tv.athena.util.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

/** Shows a short toast on the main thread. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(int resId) {
        showToast(RuntimeInfo.sAppContext.getString(resId));
    }

    public static void showToast(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(RuntimeInfo.sAppContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(text));
        }
    }
}
