/*
 * A centred LinearLayout holding one TextView with a fixed message, built in code; the
 * one-argument constructor delegates to the two-argument one, so the text is added once.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message in place of the nearby list: "附近暂时没有人哦".
 */
public class BiNoUserNearbyView extends LinearLayout {

    public BiNoUserNearbyView(Context context) {
        this(context, null);
    }

    public BiNoUserNearbyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText("附近暂时没有人哦");
        addView(text);
    }
}
