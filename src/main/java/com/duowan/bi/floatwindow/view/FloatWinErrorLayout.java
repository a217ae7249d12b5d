/*
 * A vertical, centred stack of a grey message line over a yellow, padded text button. The
 * constructor builds both views and then fills in default texts. setErrorText replaces both texts
 * at once, and only the button, not the whole layout, passes its clicks to a listener the host
 * supplies.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.utils.ScreenUtil;

/**
 * The error state of a float window list: a line saying what went wrong and a button to try
 * again ("拉取失败，点击重试" / "戳我再试试" by default).
 */
public class FloatWinErrorLayout extends LinearLayout {
    private final TextView titleView;
    private final TextView refreshButton;

    public FloatWinErrorLayout(Context context) {
        this(context, null);
    }

    public FloatWinErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        refreshButton = new TextView(context);
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        refreshButton.setTextColor(Color.parseColor("#333333"));
        refreshButton.setBackgroundColor(Color.parseColor("#ffd24d"));
        refreshButton.setGravity(Gravity.CENTER);
        // Padding of 20dp on the sides and 8dp above and below, so the coloured button is wider
        // than its text.
        int padH = ScreenUtil.dip2px(context, 20);
        int padV = ScreenUtil.dip2px(context, 8);
        refreshButton.setPadding(padH, padV, padH, padV);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves 12dp between the message and the button.
        buttonParams.topMargin = ScreenUtil.dip2px(context, 12);
        addView(refreshButton, buttonParams);

        // Runs last, so both views exist when the default texts are written.
        setErrorText("拉取失败，点击重试", "戳我再试试");
    }

    /**
     * Both texts are always replaced; to keep one, pass its current value again.
     */
    public void setErrorText(String title, String buttonTitle) {
        titleView.setText(title);
        refreshButton.setText(buttonTitle);
    }

    /**
     * The listener runs when the button is clicked.
     */
    public void setOnBtnRefreshClickListener(OnClickListener listener) {
        // Replaces any earlier listener; null leaves the button without a listener.
        refreshButton.setOnClickListener(listener);
    }
}
