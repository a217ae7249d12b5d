package com.duowan.bi.biz.coupon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The user's material coupons, one card each; each unlocks one paid material.
 */
public class CouponListLayout extends LinearLayout {

    public CouponListLayout(Context context) {
        this(context, null);
    }

    public CouponListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setCoupons(null);
    }

    public void setCoupons(List<?> coupons) {
        removeAllViews();
        // density converts dp to pixels; at 2.0 a card is 128 px tall with 32 px side padding, 24
        // px side margins and a 16 px top margin.
        float density = getResources().getDisplayMetrics().density;
        if (coupons == null || coupons.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText("暂无素材券");
            empty.setTextColor(0xff999999);
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            empty.setGravity(Gravity.CENTER);
            addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (80 * density)));
            return;
        }
        for (int i = 0; i < coupons.size(); i++) {
            TextView card = new TextView(getContext());
            card.setText("素材券 · 可解锁一个付费素材");
            card.setTextColor(0xff333333);
            card.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setBackgroundColor(0xfffff3c4);
            card.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * density));
            params.setMargins((int) (12 * density), (int) (8 * density), (int) (12 * density), 0);
            addView(card, params);
        }
    }
}
