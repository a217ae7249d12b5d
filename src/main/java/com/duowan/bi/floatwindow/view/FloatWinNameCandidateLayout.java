package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ScreenUtil;

/**
 * A chip of the recent names row (name mixing): the name, and a small delete button. Clicking the
 * chip uses the name again; the delete button is a direct child of the chip, so its listener finds
 * the chip (and the name) as the button's parent.
 */
public class FloatWinNameCandidateLayout extends LinearLayout {
    private final TextView nameView;
    private final ImageView deleteButton;
    private String name;

    public FloatWinNameCandidateLayout(Context context) {
        this(context, null);
    }

    public FloatWinNameCandidateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ScreenUtil.dip2px(context, 10);
        setPadding(padding, 0, ScreenUtil.dip2px(context, 4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F2F2F2"));
        background.setCornerRadius(ScreenUtil.dip2px(context, 15));
        setBackground(background);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setSingleLine(true);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.ic_float_win_clear);
        int buttonPadding = ScreenUtil.dip2px(context, 4);
        deleteButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        int buttonSize = ScreenUtil.dip2px(context, 22);
        LayoutParams buttonParams = new LayoutParams(buttonSize, buttonSize);
        buttonParams.leftMargin = ScreenUtil.dip2px(context, 2);
        addView(deleteButton, buttonParams);
    }

    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    public String getName() {
        return name;
    }

    /**
     * The listener gets the delete button; the chip is its parent.
     */
    public void setOnDelClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }
}
