package com.duowan.bi.tool.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.entity.MainBanner;
import com.duowan.bi.tool.MainBannerAdapter;
import com.dralavo.commonutil.util.ActivityUtil;
import com.jude.rollviewpager.RollPagerView;

import java.util.List;

/**
 * Banner strip that turns its pages by itself. A tap opens the banner's link (or its app) and is
 * reported under the source type given with the banners (0 tools, 1 stickers, 2 community).
 */
public class ToolBannerLayout extends FrameLayout {

    /**
     * Lets a page report a banner tap to its own statistics as well.
     */
    public interface UmengReportAction {
        void onReport(Context context, MainBanner banner);
    }

    private final RollPagerView rollPagerView;
    private final MainBannerAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean touching;

    public ToolBannerLayout(Context context) {
        this(context, null);
    }

    public ToolBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rollPagerView = new RollPagerView(context, null);
        addView(rollPagerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Activity activity = ActivityUtil.getActivity(context);
        adapter = new MainBannerAdapter(activity, rollPagerView, 0);
        rollPagerView.setAdapter(adapter);
    }

    public void setBanners(List<MainBanner> banners, int sourceType) {
        adapter.setSourceType(sourceType);
        adapter.setBanners(banners);
    }

    public void setCornerRadius(float radius) {
        adapter.setCornerRadius(radius);
    }

    /**
     * Replaces the listener set before, so a page that sets it on every refresh keeps one.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        ViewPager pager = rollPagerView.getViewPager();
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            pager.addOnPageChangeListener(listener);
        }
    }

    public void setUmengReportAction(UmengReportAction action) {
        adapter.setReportAction(action);
    }

    /**
     * True while a finger is on the banner, so a pull-to-refresh around it can stand aside.
     */
    public boolean isTouching() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
