/*
 * A centred LinearLayout with one TextView showing a fixed message, built in code; the
 * one-argument constructor delegates to the two-argument one, so the text view is added once.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message in place of the nearby list: "未开启定位权限，点击去设置".
 */
public class BiPermissionSettingView extends LinearLayout {

    public BiPermissionSettingView(Context context) {
        this(context, null);
    }

    public BiPermissionSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText("未开启定位权限，点击去设置");
        addView(text);
    }
}
