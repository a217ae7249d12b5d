/*
 * A horizontal scroller shows a song as a row of screen-wide wave images, one per secondsPerPage
 * seconds, with the last image cut to the leftover fraction by a negative right margin.
 * setMusicDurtion builds the row and totals its pixel width in contentWidth. Scrolling stores
 * scrollX, and 380 ms after the user lets go or a fling stops, notifyMusicPosition maps scrollX to
 * milliseconds and reports it to the MusicScrollListener. The child image size is measured once
 * with a temporary child and kept in static fields shared by every instance.
 */
package com.bi.minivideo.main.music.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bi.basesdk.util.ScreenUtil;
import com.bi.minivideo.main.R;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.log.MLog;

public class MusicClipContainerLayout extends HorizontalScrollView {
    private Context context;
    private Handler handler;

    /**
     * Holds the wave images; the animation listeners in this package also read it.
     */
    LinearLayout clipContainer;
    /**
     * Set by package code; the end listener clears it only when the animation finished without a
     * cancel.
     */
    ValueAnimator widthAnimator;
    private boolean touching;
    private int containerWidth;
    private int scrollX;
    /**
     * Total pixel width of all pages, including gaps and the trimmed last page; it stays 0 until
     * setMusicDurtion runs, and while it is 0 no position is reported.
     */
    private int contentWidth;
    boolean animationCancelled;

    private int musicDuration;
    private float pageCount;
    /** 一页对应的音乐时长，单位秒 */
    private float secondsPerPage = 20;

    private MusicScrollListener scrollListener;

    /**
     * Static, so it is measured once and reused by every later instance; 0 means not yet measured.
     */
    private static int measuredChildWidth;
    private static int measuredChildHeight;

    public void setOnMusicScrollListener(MusicScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Values of 0 or below are ignored, keeping the previous seconds per page (20 by default). It
     * must be called before setMusicDurtion to affect the page count.
     */
    public void setOnePageMusicTime(int value) {
        MLog.info("MusicClipContainerLayout", "setCutMusicDuring [" + value + "]");
        if (value > 0) {
            secondsPerPage = value;
        }
    }

    public MusicClipContainerLayout(Context context) {
        this(context, null);
    }

    public MusicClipContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicClipContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        handler = new Handler();
        LayoutInflater.from(context).inflate(R.layout.layout_music_clip_container, this);
        clipContainer = (LinearLayout) findViewById(R.id.music_clip_container);

        // Only while nothing has been measured: a temporary wave child is added, its size is read
        // after layout via post, existing image children switch to FIT_XY when the screen is
        // wider, and the temporary child is removed.
        if (measuredChildWidth == 0) {
            final ImageView childView = new MusicClipWaveView(context);
            childView.setImageResource(R.drawable.video_shoot_music_wave);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            clipContainer.addView(childView, params);
            childView.post(new Runnable() {
                @Override
                public void run() {
                    measuredChildWidth = childView.getMeasuredWidth();
                    measuredChildHeight = childView.getMeasuredHeight();
                    MLog.info("MusicClipContainerLayout", "measureChildWidth : " + measuredChildWidth);
                    // 屏幕宽度大于波形图宽度时，拉伸波形图
                    int containerWidth = ScreenUtil.getScreenWidth(context);
                    if (containerWidth > measuredChildWidth) {
                        MLog.info("MusicClipContainerLayout"
                                , "width:" + containerWidth + " > measureChildWidth:" + measuredChildWidth);
                        int length = clipContainer.getChildCount();
                        for (int index = 0; index < length; ++index) {
                            View v = clipContainer.getChildAt(index);
                            if (v instanceof ImageView) {
                                ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    }
                    clipContainer.removeView(childView);
                }
            });
        }
    }

    public void setMusicDurtion(int musicDuration) {
        if (context == null) {
            MLog.error("MusicClipContainerLayout", "setMusicDurtion null == mContext");
            return ;
        }
        if (musicDuration > 0) {
            MLog.info("MusicClipContainerLayout", "setMusicDurtion [" + musicDuration + "] ");
            this.musicDuration = musicDuration;
            contentWidth = 0;
            // For example, 45000 ms with 20 s pages gives (int)(2.25) + 1 = 3 pages.
            int pages = (int) (musicDuration / 1000f / secondsPerPage) + 1;
            // The fraction is capped at 1, so the trimming margin below is always negative.
            float lastPageFraction = calcPageFraction(musicDuration);
            if (lastPageFraction > 1) {
                lastPageFraction = 1;
            }
            // If measurement has not finished, existing children, including the temporary one, are
            // left for the posted runnable to remove.
            if (measuredChildWidth != 0) {
                MLog.info("MusicClipContainerLayout", "remove allViews.");
                clipContainer.removeAllViews();
            }

            for (int index = 0; index < pages; index++) {
                MusicClipWaveView imageView = new MusicClipWaveView(context);
                imageView.setImageResource(R.drawable.video_shoot_music_wave);

                int width = ScreenUtil.getScreenWidth(context);
                containerWidth = width;
                imageView.updateGradient(containerWidth, measuredChildHeight,
                        Color.parseColor("#00ffd7"), Color.parseColor("#faff41"), Color.parseColor("#00ffd7"));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (measuredChildWidth != 0) {
                    if (width > measuredChildWidth) {
                        MLog.info("MusicClipContainerLayout"
                                , "width:" + width + " > measureChildWidth:" + measuredChildWidth);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
                contentWidth += width;
                // Every page after the first gets a 4 dp gap, which is counted in contentWidth.
                if (index != 0) {
                    params.leftMargin = DimenConverter.dip2px(context, 4f);
                    contentWidth += params.leftMargin;
                }
                if (index == pages - 1) {
                    // The negative margin pulls the end in so only lastPageFraction of the last
                    // page counts: width 1080 and fraction 31/121 give -(1080*90/121) ≈ -803,
                    // minus 1 = -804.
                    params.rightMargin = (int) (0f - width * (1 - lastPageFraction)) - 1;
                    contentWidth += params.rightMargin;

                }
                clipContainer.addView(imageView, params);
            }

            // Whole pages plus the last fraction, for example 2 + 31/121.
            pageCount = lastPageFraction + Math.abs(pages - 1);
        } else {
            MLog.warn("MusicClipContainerLayout", "setMusicDurtion <= 0");
        }
    }


    /**
     * 计算页面占比
     * @param musicDuration 音乐时长，单位毫秒
     * @return 最后一页的占比
     */
    private float calcPageFraction(int musicDuration) {
        // Rounds the leftover seconds up to the next 1/121 of a page: for 45000 ms and 20 s pages
        // the leftover is 5 s, 5 / (20/121) = 30.25, truncated to 30, plus 1 gives 31, so the
        // result is 31/121 ≈ 0.256.
        float pagePerSecond = secondsPerPage / 121f;
        float fraction = (int) (musicDuration / 1000f % secondsPerPage / pagePerSecond) + 1;
        return fraction * pagePerSecond / secondsPerPage;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollX = l;
        // While a finger is down, only ACTION_UP or ACTION_CANCEL schedules a report. During a fling, each change
        // restarts the delay.
        if (!touching) {
            scheduleScroll();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On release the report is scheduled before touching is cleared; scroll changes from a
        // following fling then reschedule it.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            scheduleScroll();
            touching = false;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        return super.onTouchEvent(ev);
    }


    private void scheduleScroll() {
        /** 音频时长小于一页时长，不执行音频定位代码。 */
        if (musicDuration < secondsPerPage * 1000) {
            return ;
        }
        // Removing every pending callback keeps only the latest report, so a burst of scroll
        // changes yields one report 380 ms after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyMusicPosition();
            }
        }, 380);
    }


    /**
     * Package-visible so the animation end listener can report as well.
     */
    final void notifyMusicPosition() {
        if (contentWidth != 0) {
            MLog.info("MusicClipContainerLayout", "callMuiscPosition...");
            // Maps pixels to milliseconds linearly: scrollX 540 of a 2700-pixel contentWidth with
            // a 45000 ms song gives 9000 ms. The raw scrollX is passed on too.
            int startMusicPosition = (int) ((scrollX / (float) (contentWidth)) * musicDuration);
            if (scrollListener != null) {
                scrollListener.onMusicStartPosition(startMusicPosition, scrollX);
            }
        }
    }
}
