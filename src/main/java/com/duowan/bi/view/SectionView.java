/*
 * A horizontal, vertically centered row for a section heading: a title that takes all spare width
 * and an icon at the right end. Padding is 12dp at the sides and 6dp top and bottom. The setters
 * change only the title text, the row background and the icon's click listener.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The head of a section: its title and an icon on the right.
 */
public class SectionView extends LinearLayout {
    private final TextView titleView;
    private final ImageView rightIcon;

    public SectionView(Context context) {
        this(context, null);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(android.R.drawable.ic_media_next);
        // Zero width with weight 1 gives the title all the width left over after the icon, which
        // pushes the icon to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightIcon);
    }

    public void setSectionTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSectionBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
