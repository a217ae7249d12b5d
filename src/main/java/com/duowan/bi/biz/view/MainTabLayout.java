package com.duowan.bi.biz.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;

/**
 * One button of the main tab bar: an icon over a name, with a red dot for unread news. Its tag
 * (tab_home, tab_emoticon, tab_discover, tab_me) names the page it opens and picks its default
 * icon and name.
 */
public class MainTabLayout extends LinearLayout implements View.OnClickListener {

    public interface OnTabSelectedListener {
        void OnTabSelected(MainTabLayout mainTabLayout);
    }

    private final ImageView iconView;
    private final TextView nameView;
    private final View redDotView;
    private OnTabSelectedListener listener;
    private String tabTag;

    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;

        FrameLayout iconLayout = new FrameLayout(context);
        iconView = new ImageView(context);
        iconView.setDuplicateParentStateEnabled(true);
        int iconSize = (int) (24 * density);
        iconLayout.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize));
        redDotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redDotView.setBackground(dot);
        redDotView.setVisibility(GONE);
        int dotSize = (int) (8 * density);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END);
        iconLayout.addView(redDotView, dotParams);
        addView(iconLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        nameView.setDuplicateParentStateEnabled(true);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    /**
     * Binds the tab to its page. A tag other than the four main ones keeps an empty icon and name.
     */
    public void setup(OnTabSelectedListener listener, String tag) {
        this.listener = listener;
        this.tabTag = tag;
        if ("tab_home".equals(tag)) {
            setTabIconRes(R.drawable.main_tab_home_ic_selector);
            setTabName("首页");
        } else if ("tab_emoticon".equals(tag)) {
            setTabIconRes(R.drawable.main_tab_emoticon_ic_selector);
            setTabName("斗图");
        } else if ("tab_discover".equals(tag)) {
            setTabIconRes(R.drawable.main_tab_discover_ic_selector);
            setTabName("社区");
        } else if ("tab_me".equals(tag)) {
            setTabIconRes(R.drawable.main_tab_me_ic_selector);
            setTabName("我");
        }
    }

    public String getTabTag() {
        return tabTag;
    }

    public void setTabIconRes(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTabName(String name) {
        nameView.setText(name);
    }

    /** The name shown (the community tab shows "刷新" while selected). */
    public CharSequence getTabName() {
        return nameView.getText();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        nameView.setTextColor(selected ? Color.parseColor("#ff333333") : Color.parseColor("#ff999999"));
    }

    /**
     * Selects the tab as a tap would: with notify the listener opens its page, otherwise the tab is
     * only marked selected.
     */
    public void select(boolean notify) {
        if (notify && listener != null) {
            listener.OnTabSelected(this);
        } else {
            setSelected(true);
        }
    }

    public void showRedDot(boolean show) {
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.OnTabSelected(this);
        }
    }
}
