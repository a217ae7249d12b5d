/*
 * A centered LinearLayout with a fixed "poor network, tap to retry" text added in the constructor;
 * setOnClickRefreshListener is plain setOnClickListener on the whole view.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when content failed to load; a click reloads it.
 */
public class BiContentErrorRefreshView extends LinearLayout {

    public BiContentErrorRefreshView(Context context) {
        this(context, null);
    }

    public BiContentErrorRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // XML children are added only after construction, so the count is 0 here and the text
        // always comes first.
        if (getChildCount() == 0) {
            TextView text = new TextView(context);
            text.setText("网络不给力，点击重试");
            addView(text);
        }
    }

    /**
     * Replaces any click listener set earlier, since a view holds a single click listener.
     */
    public void setOnClickRefreshListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
