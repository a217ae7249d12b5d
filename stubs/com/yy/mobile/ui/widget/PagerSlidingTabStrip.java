// Replacement for the YY mobile pager tab strip (not served), written from its callers: a row of tabs bound to a ViewPager.
package com.yy.mobile.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab a page: the adapter's own view when it is a CustomTabProvider (and gives one), else its
 * page title. A tap selects the page; the selected tab takes the press text colour, grows by the
 * zoom and has the underline drawn under it. With the fade effect the colours (and, when fading
 * is enabled, the zoom) follow the swipe.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /** An adapter that gives its own tab views. */
    public interface CustomTabProvider {
        View getPageViewLayout(int position);
    }

    public interface SlidingTabListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int oldPosition, int newPosition);
    }

    public interface OnClickCallBack {
        void onClick(int index);
    }

    /** Called for each tab whenever the selection changes. */
    public interface TabDecorator {
        void decorate(int index, boolean isSelected, View tabView);
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private ViewPager pager;
    private SlidingTabListener listener;
    private OnClickCallBack onClickCallBack;
    private TabDecorator tabDecorator;
    private int selectedPosition;
    private int scrollPosition;
    private float scrollOffset;

    private int textColor = 0xFF666666;
    private int pressTextColor = 0xFF000000;
    private int underlineColor = 0xFF000000;
    private int[] underlineShaderColors;
    private int textSize;
    private int underlineHeight;
    private int tabPadding;
    private int tabBackgroundResId;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;
    private boolean shouldExpand;
    private boolean useFadeEffect;
    private boolean fadeEnabled;
    private float zoomMax;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textSize = px(TypedValue.COMPLEX_UNIT_SP, 14);
        underlineHeight = px(TypedValue.COMPLEX_UNIT_DIP, 2);
        tabPadding = px(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    private int px(int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()));
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
            updateTabStyles();
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int old = selectedPosition;
            selectedPosition = position;
            updateTabStyles();
            decorateTabs();
            if (listener != null) {
                listener.onPageSelected(old, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollPosition = pager.getCurrentItem();
                scrollOffset = 0f;
                scrollToTab(scrollPosition, 0);
                updateTabStyles();
            }
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter instanceof CustomTabProvider ? ((CustomTabProvider) adapter).getPageViewLayout(i) : null;
            if (tab == null) {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        updateTabStyles();
        decorateTabs();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(v -> {
            if (onClickCallBack != null) {
                onClickCallBack.onClick(position);
            }
            pager.setCurrentItem(position);
        });
        tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
        if (tabBackgroundResId != 0) {
            tab.setBackgroundResource(tabBackgroundResId);
        }
        tabsContainer.addView(tab, position, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** How far tab i is selected, 0 to 1: follows the swipe between the two tabs it touches. */
    private float selection(int i) {
        if (scrollOffset > 0f && i == scrollPosition) {
            return 1f - scrollOffset;
        }
        if (scrollOffset > 0f && i == scrollPosition + 1) {
            return scrollOffset;
        }
        return i == selectedPosition && scrollOffset == 0f ? 1f : 0f;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            float fraction = selection(i);
            boolean selected = i == selectedPosition;
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setTypeface(typeface, typefaceStyle);
                text.setTextColor(useFadeEffect
                        ? (Integer) argb.evaluate(fraction, textColor, pressTextColor)
                        : selected ? pressTextColor : textColor);
            }
            float scale = 1f + zoomMax * (useFadeEffect && fadeEnabled ? fraction : selected ? 1f : 0f);
            tab.setScaleX(scale);
            tab.setScaleY(scale);
        }
        invalidate();
    }

    private void decorateTabs() {
        if (tabDecorator == null) {
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabDecorator.decorate(i, i == selectedPosition, tabsContainer.getChildAt(i));
        }
    }

    private void scrollToTab(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(scrollPosition);
        if (tab == null || (underlineColor >>> 24 == 0 && underlineShaderColors == null)) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (scrollOffset > 0f && next != null) {
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        float top = getHeight() - underlineHeight;
        if (underlineShaderColors != null) {
            paint.setShader(new LinearGradient(left, 0, right, 0, underlineShaderColors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(underlineColor);
        }
        canvas.drawRect(left, top, right, getHeight(), paint);
    }

    public void setOnPageChangeListener(SlidingTabListener listener) {
        this.listener = listener;
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public void setTabDecorator(TabDecorator tabDecorator) {
        this.tabDecorator = tabDecorator;
        decorateTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    /** Whether the tabs share the strip's width evenly. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    /** The colour of the line under the selected tab; 0 draws none. */
    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        this.underlineShaderColors = null;
        invalidate();
    }

    /** Draws the line under the selected tab as a gradient from start to end. */
    public void setUnderlineShaderColors(int start, int end) {
        this.underlineShaderColors = new int[]{start, end};
        invalidate();
    }

    public void setUseFadeEffect(boolean useFadeEffect) {
        this.useFadeEffect = useFadeEffect;
        updateTabStyles();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateTabStyles();
    }

    /** How much the selected tab grows: 0.1 is 10% larger. */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setPressTextColor(int color) {
        this.pressTextColor = color;
        updateTabStyles();
    }

    /** In pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /** In pixels. */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        notifyDataSetChanged();
    }
}
