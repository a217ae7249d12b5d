/*
 * A centred grey text that reports a failed load and asks for a tap to retry. It starts hidden and
 * show and hide toggle it. The caller supplies the retry action through setLoadErrorClickListener.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for a result picture that failed to load; a tap retries.
 */
public class NormalLoadErrorLayout extends TextView {

    public NormalLoadErrorLayout(Context context) {
        this(context, null);
    }

    public NormalLoadErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xff999999);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText("加载失败，点击重试");
        // Hidden until show is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setLoadErrorClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
