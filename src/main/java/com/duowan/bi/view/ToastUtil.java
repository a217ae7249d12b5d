/*
 * Shows toasts from any thread through the context from AppContextHolder. Text messages go through
 * toast, which drops null or empty text and runs directly on the main thread, otherwise posting to
 * a main-looper handler. Resource ids are first turned into text by text. Every named variant,
 * text or resource, shows the same short toast; only showWithIcon builds a custom centered view
 * with a chosen duration.
 */
package com.duowan.bi.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bi.utils.AppContextHolder;

/**
 * Short messages at the bottom of the screen. The many names are the ones the screens call; a
 * text or a string resource may be given, from any thread.
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void toast(final CharSequence text, final int duration) {
        // Null and empty text are dropped, so no blank toast shows.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.getContext(), text, duration).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it waits in the main
        // queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    private static CharSequence text(int resId) {
        // Runs on the calling thread. An id with no text resource throws
        // Resources.NotFoundException before any toast is queued.
        return AppContextHolder.getContext().getText(resId);
    }

    /**
     * A message with an icon above it.
     */
    public static void showWithIcon(final CharSequence text, final int iconResId, final int duration) {
        // Always posted, even from the main thread, so it appears after the current message
        // finishes. Empty text is not filtered here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = new LinearLayout(AppContextHolder.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(AppContextHolder.getContext());
                icon.setImageResource(iconResId);
                layout.addView(icon);
                TextView textView = new TextView(AppContextHolder.getContext());
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                layout.addView(textView);
                Toast toast = new Toast(AppContextHolder.getContext());
                toast.setView(layout);
                // Centered on screen, unlike the plain toasts, which keep the default position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                // duration is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    /**
     * Same as showWithIcon, with the arguments passed through unchanged.
     */
    public static void showToastWithIcon(CharSequence text, int iconResId, int duration) {
        showWithIcon(text, iconResId, duration);
    }

    /**
     * This and each text variant below, through showNormal, differ only in name; each shows a
     * short toast with no style of its own.
     */
    public static void show(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    /**
     * No error styling: same result as show(text).
     */
    public static void showError(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showWarning(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showInfo(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showTip(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showHint(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showNotice(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showFailure(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showInfoToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showNetError(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showNormal(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    /**
     * The resource variants from here to the end resolve the id with text, then behave exactly
     * like the text variants.
     */
    public static void show(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showError(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showSuccess(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showWarning(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showInfo(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showTip(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showNotice(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showTextRes(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showErrorRes(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showResText(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Same as show(int) and the other resource variants.
     */
    public static void showErrorById(int resId) {
        toast(text(resId), Toast.LENGTH_SHORT);
    }
}
