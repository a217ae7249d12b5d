/*
 * A centered LinearLayout that adds one fixed "no content, tap to refresh" text when it has no
 * children; any refresh on click comes from a listener the owner sets.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when there is no content; a click loads again.
 */
public class BiContentEmptyRefreshView extends LinearLayout {

    public BiContentEmptyRefreshView(Context context) {
        this(context, null);
    }

    public BiContentEmptyRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Children declared in XML are added only after the constructor returns, so the count here
        // is 0 and the text goes in ahead of any such children.
        if (getChildCount() == 0) {
            TextView text = new TextView(context);
            text.setText("暂无内容，点击刷新");
            addView(text);
        }
    }
}
