/*
 * Static helpers used by the pay, share and help dialogs. optionText builds a button label from a
 * toast entry, and addOption appends a full-width button to an options container and returns it so
 * callers can tell which button was clicked.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.ToastItem;

/**
 * Builds the option buttons of the pay dialogs: one per offer (a material's toast entries), with
 * its text and price.
 */
final class PayOptionsDialogHelper {

    private PayOptionsDialogHelper() {
    }

    static TextView addOption(LinearLayout container, String text, View.OnClickListener listener) {
        Context context = container.getContext();
        // The height and top gap are given in dp and scaled by density: 44 dp and 8 dp become 132
        // px and 24 px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(0xff333333);
        button.setBackgroundColor(0xffffd24d);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (44 * density));
        params.topMargin = (int) (8 * density);
        container.addView(button, params);
        return button;
    }

    /**
     * The text falls back to "购买", and the display price wins over the raw price; text "单个素材" with
     * an empty display price and price "6元" gives "单个素材 6元", and with no price at all it gives the
     * text alone.
     */
    static String optionText(ToastItem item) {
        String text = TextUtils.isEmpty(item.toast_text) ? "购买" : item.toast_text;
        String price = !TextUtils.isEmpty(item.toast_display_price) ? item.toast_display_price : item.toast_price;
        return TextUtils.isEmpty(price) ? text : text + " " + price;
    }
}
