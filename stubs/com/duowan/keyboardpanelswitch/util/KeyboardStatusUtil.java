// Replacement for the maker's keyboard/panel switch library (com.duowan.keyboardpanelswitch, not in the tree), written from its callers: watches the soft keyboard and remembers its height.
package com.duowan.keyboardpanelswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.duowan.keyboardpanelswitch.widget.KPSwitchPanelLinearLayout;

public class KeyboardStatusUtil {

    public interface OnKeyboardStatusListener {
        void onKeyboardStatusChanged(boolean isShow);
    }

    private static final String PREFS = "keyboard_panel_switch";
    private static final String KEY_HEIGHT = "keyboard_height";

    /** The last keyboard height seen, or 250dp before the keyboard was ever shown. */
    public static int getKeyboardHeight(Context context) {
        int fallback = (int) (250 * context.getResources().getDisplayMetrics().density);
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_HEIGHT, fallback);
    }

    /** Tells the listener each time the keyboard opens or closes; the panel steps aside for it. */
    public static void bind(Activity activity, final KPSwitchPanelLinearLayout panelRoot, final OnKeyboardStatusListener listener) {
        final View decor = activity.getWindow().getDecorView();
        final Context context = activity.getApplicationContext();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int hidden = decor.getHeight() - visible.bottom;
                // Less than a quarter of the window hidden is a navigation bar, not a keyboard.
                boolean isShow = hidden > decor.getHeight() / 4;
                if (isShow && hidden != getKeyboardHeight(context)) {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, hidden).apply();
                    panelRoot.requestLayout();
                }
                if (isShow == showing) {
                    return;
                }
                showing = isShow;
                if (isShow) {
                    panelRoot.setVisibility(View.INVISIBLE);
                } else if (panelRoot.getVisibility() == View.INVISIBLE) {
                    panelRoot.setVisibility(View.GONE);
                }
                listener.onKeyboardStatusChanged(isShow);
            }
        });
    }
}
