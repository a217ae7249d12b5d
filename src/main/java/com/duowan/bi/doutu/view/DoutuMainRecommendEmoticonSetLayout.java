/*
 * Rotates three recommended-package rows in a vertical stack so that a new package comes into view
 * at regular intervals. The rows sit at offsets 0, itemHeight and 2×itemHeight. Each cycle, a
 * handler message slides the top row up while fading it and lifts the middle row to the top; 100
 * ms later the bottom row slides into the middle. When that second animation ends, the three row
 * references rotate, the old top row becomes the bottom one with the next package from a looping
 * cursor over the list, and the next cycle is queued 4 s later.
 */
package com.duowan.bi.doutu.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.duowan.bi.entity.RecommendEmotionBean;
import com.duowan.bi.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DoutuMainRecommendEmoticonSetLayout extends RelativeLayout {
    private Context context;

    private final int margin;
    private final int itemWidth;
    /**
     * Row height: the preview square, by the same formula the row uses, plus a fixed 62 dp.
     */
    private final int itemHeight;

    private DoutuMainRecommendEmoticonItemLayout frontItem;
    private DoutuMainRecommendEmoticonItemLayout middleItem;
    private DoutuMainRecommendEmoticonItemLayout backItem;

    private ValueAnimator slideOutAnimator, slideInAnimator;

    private int cycleCount = 0;

    private boolean autoScrollStopped = false;

    /**
     * Message 1 starts a cycle and message 0 starts the slide-in. The no-argument Handler posts to
     * the looper of the thread that built the view. The two animations overlap, with slide-out
     * running from 0 to 500 ms and slide-in from 100 to 600 ms, so the rotation at the end of
     * slide-in happens after both have finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    slideInAnimator.start();
                    break;
                case 1:
                    cycleCount++;
                    slideOutAnimator.start();
                    handler.sendEmptyMessageDelayed(0, 100);
                    break;
                default:
                    break;
            }
        }
    };

    private List<RecommendEmotionBean> dataList;
    /**
     * Index of the package handed out last. setData does not reset it.
     */
    private int itemIndex;

    public DoutuMainRecommendEmoticonSetLayout(Context context) {
        this(context, null);
    }

    private RecommendEmotionBean getItemData() {
        // Advances before reading and wraps to 0: with itemIndex 0 and five items, the first three
        // calls return indices 1, 2 and 3, and the next ones 4, 0 and 1.
        if (dataList != null && dataList.size() > 0) {
            itemIndex = itemIndex + 1;
            if (itemIndex >= dataList.size()) {
                itemIndex = 0;
            }
            return dataList.get(itemIndex);
        }
        return null;
    }

    public ArrayList<RecommendEmotionBean> getData() {
        // The cast needs setData to have received an ArrayList. Before any accepted setData this
        // returns null.
        return (ArrayList<RecommendEmotionBean>) dataList;
    }

    public void setData(List<RecommendEmotionBean> dataList) {
        // Lists of three or fewer items are ignored entirely, which leaves the current rows and
        // the schedule unchanged.
        if (dataList != null && dataList.size() > 3) {
            this.dataList = dataList;
            bindItems();
            autoScrollStopped = false;
            // Removing a pending cycle first keeps at most one start queued, and the first cycle
            // runs 1.5 s later.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    public DoutuMainRecommendEmoticonSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        margin = ScreenUtil.dip2px(context, 10.0F);
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - margin * 5) / 4;
        itemHeight = itemWidth + ScreenUtil.dip2px(context, 62.0F);

        initItems();

        initAnimators();
    }


    private void bindItems() {
        frontItem.setData(getItemData());
        middleItem.setData(getItemData());
        backItem.setData(getItemData());
    }

    private void initItems() {
        frontItem = new DoutuMainRecommendEmoticonItemLayout(context);
        middleItem = new DoutuMainRecommendEmoticonItemLayout(context);
        backItem = new DoutuMainRecommendEmoticonItemLayout(context);

        // Each row gets its own params because the animators later change topMargin row by row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        addView(frontItem, params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        params.topMargin = itemHeight;
        addView(middleItem, params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        params.topMargin = itemHeight * 2;
        addView(backItem, params);
    }

    private void initAnimators() {
        slideOutAnimator = ValueAnimator.ofInt(0, itemHeight);
        slideInAnimator = ValueAnimator.ofInt(0, itemHeight);

        //顶部项上移并淡出，中间项上移到顶部
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frontItem.getLayoutParams();
                params.topMargin = -animatedValue;
                frontItem.setLayoutParams(params);
                // Opacity falls linearly with distance, so halfway up the alpha is 0.5.
                frontItem.setAlpha(1 - (float) animatedValue / itemHeight);

                params = (RelativeLayout.LayoutParams) middleItem.getLayoutParams();
                params.topMargin = itemHeight - animatedValue;
                middleItem.setLayoutParams(params);
            }
        });

        //底部项上移到中间
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backItem.getLayoutParams();
                params.topMargin = itemHeight * 2 - animatedValue;
                backItem.setLayoutParams(params);
            }
        });

        slideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DoutuMainRecommendEmoticonItemLayout temp = frontItem;
                frontItem = middleItem;
                middleItem = backItem;
                backItem = temp;

                // After the swap the new front and middle rows already sit where the animations
                // left them. Only the new back row, which was pushed above the view and faded out,
                // has to move back to the bottom.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frontItem.getLayoutParams();
                params.topMargin = 0;
                frontItem.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) middleItem.getLayoutParams();
                params.topMargin = itemHeight;
                middleItem.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) backItem.getLayoutParams();
                params.topMargin = itemHeight * 2;
                backItem.setLayoutParams(params);

                // The recycled row is made opaque again and gets the next package while it sits at
                // the bottom.
                backItem.setAlpha(1.0f);
                backItem.setData(getItemData());

                // The next cycle starts 4 s after this one settles, unless scrolling was stopped.
                if (!autoScrollStopped) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 4000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        slideOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        slideOutAnimator.setDuration(500);
        slideInAnimator.setDuration(500);
    }

    public void stopAutoScroll(){
        // Clears pending cycles. A cycle already in progress completes its rotation but does not
        // schedule the next one.
        autoScrollStopped = true;
        handler.removeMessages(1);
    }

    public void startAutoScroll() {
        // Restarts cycles with the same 1.5 s delay as setData. Calling it again only reschedules.
        autoScrollStopped = false;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1500);
    }

}
