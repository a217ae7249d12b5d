/*
 * A horizontal scroller for the hot emoticon package row that logs a statistics event on each
 * touch-down and, once a touch ends, polls its scroll offset every 50 ms until two reads match. It
 * then turns the resting offset plus one screen width into a count of items reached. It keeps the
 * largest such count in preferences, where the default is 4.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.dralavo.commonutil.util.PrefUtil;

public class DoutuMainHotEmoPkgHorizontalScrollView extends HorizontalScrollView {


    enum ScrollType{
        IDLE,
        TOUCH_SCROLL,
        FLING
    }
    private ScrollType scrollState=ScrollType.IDLE;
    private Context context;
    private boolean touching = false;
    private Handler handler = new Handler();
    /**
     * Offset seen by the previous poll. It carries over between gestures, so a touch that ends
     * without moving the view stops polling on the first run.
     */
    private int lastScrollX = 1;
    private int itemWidth;

    public DoutuMainHotEmoPkgHorizontalScrollView(Context context,AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        // Width of one item plus its 10 dp gap, used as the divisor that turns pixels into an item
        // count.
        itemWidth = calcItemWidth(4) + DensityUtil.dip2px(context,10.0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // Polling starts after the finger lifts, so a fling that follows a drag is
                // measured where it comes to rest.
                handler.post(scrollRunnable);
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                StatisticsUtil2.onEvent(getContext(), "ZBHotEmojiPkgScollCount");
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isTouching() {
        return touching;
    }

    // Polls the scroll position until it stops changing, then records how many items have been shown
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(lastScrollX == getScrollX()){
                scrollState=ScrollType.IDLE;
                // Counts the items whose slot reaches the right edge: with itemWidth 291, offset
                // 600 and screen 1080, (600+1080)/291 = 5, so a stored 4 is replaced; a smaller
                // result never lowers the stored value.
                int scrollPosBefore = (lastScrollX + DensityUtil.getScreenWidth(context)) / itemWidth;
                int scrollPosCached = PrefUtil.getInt(R.string.pref_key_hot_emo_pkg_display_item, 4);
                if (scrollPosCached < scrollPosBefore) {
                    PrefUtil.putInt(R.string.pref_key_hot_emo_pkg_display_item, scrollPosBefore);
                }
                handler.removeCallbacks(scrollRunnable);
            }else {
                scrollState=ScrollType.FLING;
                lastScrollX = getScrollX();
                handler.postDelayed(scrollRunnable, 50);
            }
        }
    };


    private int calcItemWidth(int preNum) {
        DisplayMetrics metrics = AppContextHolder.getContext().getResources().getDisplayMetrics();
        int size = ScreenUtil.getScreenWidth(AppContextHolder.getContext());
        // Divides before it multiplies, so the remainder of /11 is dropped: with a 1080 px screen
        // and 10 dp = 30 px, (1080-120)/11 = 87, and the result is 261.
        return (size - DensityUtil2.dip2px(10f, metrics) * preNum) / 11 * 3;
    }
}
