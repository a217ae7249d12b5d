/*
 * Builds a centered column of name and price in code and starts unchecked. Checking is only a flag
 * plus a background colour. A tap checks this item and reports the view's String tag, so the owner
 * must tag every item and uncheck the others itself. An item without a String tag still gets
 * checked but reports nothing.
 */
package com.duowan.bi.biz.member;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.MemberBuyInfoItem;

/**
 * One membership offer (a month, a year, ...) with its price. A tap checks it; the callback then
 * unchecks the others, so one offer is checked at a time.
 */
public class MemberCenterPriceItem extends LinearLayout implements View.OnClickListener {

    public interface MemberCenterPriceItemClickCallback {
        void onPriceItemClickCallback(String priceItemTag);
    }

    private final TextView nameView;
    private final TextView priceView;
    private boolean priceChecked;
    private MemberCenterPriceItemClickCallback clickCallback;

    public MemberCenterPriceItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 12dp of padding on every side, converted with the screen density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setTextColor(0xff333333);
        addView(nameView);
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        priceView.setTextColor(0xffff5a00);
        addView(priceView);
        setOnClickListener(this);
        // Sets the unchecked grey background from the start.
        setPriceChecked(false);
    }

    public void bindData(MemberBuyInfoItem item) {
        nameView.setText(item.name);
        // An empty or null price shows nothing rather than a lone "¥"; a price of "30" shows
        // "¥30".
        priceView.setText(TextUtils.isEmpty(item.price) ? "" : "¥" + item.price);
    }

    public void setPriceItemClickCallback(MemberCenterPriceItemClickCallback callback) {
        this.clickCallback = callback;
    }

    public boolean isPriceChecked() {
        return priceChecked;
    }

    public void setPriceChecked(boolean checked) {
        priceChecked = checked;
        setBackgroundColor(checked ? 0xfffff3c4 : 0xfff5f5f5);
    }

    @Override
    public void onClick(View v) {
        // The item is checked before the callback runs, so the callback sees it checked. Tapping
        // an already checked item sends its tag again.
        setPriceChecked(true);
        if (clickCallback != null && getTag() instanceof String) {
            clickCallback.onPriceItemClickCallback((String) getTag());
        }
    }
}
