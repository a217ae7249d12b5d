// Replacement for the TabLayoutEx widget (design.widget, not served), written from its callers: a scrolling row of text tabs with tips and an optional indicator.
package design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each tab as a TextView in a horizontal LinearLayout held by this scroll view; newTab
 * builds a Tab whose click calls selectTab with its position, and addTab gives it the next index.
 * selectTab bolds the chosen tab, scrolls to centre it and tells listeners (reselect, or unselect
 * then select, listener by listener). The strip's dispatchDraw paints a 2dp white bar under the
 * selected child unless setNeedIndicator(false). removeAllTabs sets old tabs' positions to -1, so
 * their clicks then do nothing.
 */
public class TabLayoutEx extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public final class Tab {
        private final TextView view;
        private Object tag;
        private String tips;
        private int position = -1;

        private Tab(Context context) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, 0, padding, 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }

        public int getPosition() {
            return position;
        }

        public Object getTag() {
            return tag;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public String getTips() {
            return tips;
        }

        public Tab setTips(String tips) {
            this.tips = tips;
            return this;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private boolean needIndicator = true;
    private int selected = -1;

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (needIndicator && selected >= 0 && selected < getChildCount()) {
                    View tab = getChildAt(selected);
                    float height = 2 * getResources().getDisplayMetrics().density;
                    canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
                }
            }
        };
        indicatorPaint.setColor(0xFFFFFFFF);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setNeedIndicator(boolean needIndicator) {
        this.needIndicator = needIndicator;
        strip.invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public Tab newTab() {
        return new Tab(getContext());
    }

    public void addTab(Tab tab, boolean setSelected) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectTab(tab.position);
        }
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        strip.removeAllViews();
        selected = -1;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    public void selectTab(int position) {
        Tab tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        if (position == selected) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = getTabAt(selected);
        selected = position;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
            t.view.setTypeface(null, t == tab ? Typeface.BOLD : Typeface.NORMAL);
        }
        strip.invalidate();
        smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (old != null) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(tab);
        }
    }
}
