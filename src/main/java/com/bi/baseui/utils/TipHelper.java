/*
 * Keeps at most one PopupWindow. Each show() first dismisses the previous tip, then builds a text
 * view and shows it centred on the activity's window. hide() dismisses the tip and forgets it.
 */
package com.bi.baseui.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip line shown over the middle of the screen until hidden (or replaced by the next tip).
 */
public class TipHelper {

    private PopupWindow popup;

    public void show(Activity activity, String tip) {
        show(activity, tip, 0);
    }

    /**
     * iconRes: a drawable shown before the text, 0 for none.
     */
    public void show(Activity activity, String tip, int iconRes) {
        hide();
        // The old tip is gone even when the new one cannot be shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(tip);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        // 12 dp at the sides and half that above and below.
        text.setPadding(padding, padding / 2, padding, padding / 2);
        // Black at partial alpha, so the screen shows through.
        text.setBackgroundColor(0x99000000);
        text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        text.setCompoundDrawablePadding(padding / 2);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touchable, so touches go to the screen below the tip.
        popup.setTouchable(false);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void hide() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
