/*
 * Turns sideways swipes over the video into filter changes and shows the filter's name and one dot
 * per filter. onTouchEvent hands every event to the gesture detector first, then tracks the finger
 * from its down point. A move that turns mostly horizontal starts a swipe, reported to
 * DoubleColorTableListener as a width fraction, and the release decides between a quick switch and
 * toNextFilter. Touches outside a swipe go to the touch listener. addPoint builds the dot row and
 * setPosition highlights one dot.
 */
package com.bi.minivideo.main.camera.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The area over the video where a sideways swipe changes the filter. It shows the filter's name
 * and a dot for each filter; other touches go to the touch listener and the gesture detector.
 */
public class VideoFilterLayout extends FrameLayout {

    /**
     * The swipe as the presenter takes it: progress 0..1 of the view's width.
     */
    public interface DoubleColorTableListener {
        void scrollToLeft(float progress);

        void scrollToRight(float progress);

        /**
         * The finger left: true goes on to the next filter, false back to the current one.
         */
        void toNextFilter(boolean leftScroll);

        /**
         * A quick swipe: straight to the next filter.
         */
        void fastToNextFilter();
    }

    public interface OnDisableFilterCallback {
        void onFilterDisabled();
    }

    /**
     * For example, with a width of 1000 px, a 300 px swipe gives progress 0.3 and
     * toNextFilter(true); 299 px goes back.
     */
    private static final float SWITCH_PROGRESS = 0.3f;

    private final TextView nameView;
    private final LinearLayout dots;
    private DoubleColorTableListener doubleColorListener;
    private OnTouchListener videoFilterTouchListener;
    private GestureDetector gestureDetector;
    /**
     * Only stops a new swipe from starting. A swipe already under way continues until the finger
     * lifts.
     */
    private boolean filterEnabled = true;
    /**
     * downX through progress describe the current gesture and are reset on each ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private long downTime;
    private boolean scrolling;
    private float progress;

    public VideoFilterLayout(Context context) {
        this(context, null);
    }

    public VideoFilterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Density turns dp into pixels for the dots' margin below.
        float density = context.getResources().getDisplayMetrics().density;
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(24);
        nameView.setShadowLayer(4, 0, 2, 0x80000000);
        nameView.setVisibility(GONE);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setVisibility(GONE);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Both children are centered, so this margin puts the dots 40 dp below the name.
        dotsParams.topMargin = (int) (40 * density);
        addView(dots, dotsParams);
    }

    public void setDoubleColorListener(DoubleColorTableListener listener) {
        this.doubleColorListener = listener;
    }

    public void setVideoFilterTouchListener(OnTouchListener listener) {
        this.videoFilterTouchListener = listener;
    }

    public void setVideoFilterTouchGestureDetector(GestureDetector detector) {
        this.gestureDetector = detector;
    }

    /**
     * With filters off, swipes change nothing; the callback is told at once.
     */
    public void setFilterEnabled(boolean enabled, OnDisableFilterCallback callback) {
        filterEnabled = enabled;
        // Enabling only lifts the block on swipes. It shows nothing; callers call setVisible.
        if (!enabled) {
            setVisible(false);
            if (callback != null) {
                callback.onFilterDisabled();
            }
        }
    }

    public void setText(String name) {
        nameView.setText(name);
    }

    /**
     * Marks the dot of the filter shown.
     */
    public void setPosition(int position) {
        // A position outside the dots leaves every dot at 0.4.
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    /**
     * One more dot (one per filter).
     */
    public void addPoint() {
        float density = getResources().getDisplayMetrics().density;
        View dot = new View(getContext());
        dot.setBackgroundColor(Color.WHITE);
        dot.setAlpha(0.4f);
        // At density 2 the dot is 10 px square with 5 px margins, so neighbours sit one dot-width
        // apart.
        int size = (int) (5 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = params.rightMargin = size / 2;
        dots.addView(dot, params);
    }

    public int getChildCounts() {
        return dots.getChildCount();
    }

    public void setVisible(boolean visible) {
        nameView.setVisibility(visible ? VISIBLE : GONE);
        // The row stays hidden with fewer than two dots even when visible is true.
        dots.setVisibility(visible && dots.getChildCount() > 1 ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event, including those of a swipe, and its result does not
            // change what this method returns.
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                scrolling = false;
                progress = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // The swipe needs more than 20 px sideways and more sideways than vertical
                // movement. For example, dx -30 and dy 10 starts one; dx 25 and dy 40 does not.
                if (!scrolling && filterEnabled && Math.abs(dx) > 20 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    scrolling = true;
                }
                // A view not yet laid out (width 0) reports nothing. Progress is capped at 1, and
                // the direction comes from dx's sign, so moving back past the down point switches
                // between scrollToLeft and scrollToRight.
                if (scrolling && doubleColorListener != null && getWidth() > 0) {
                    progress = Math.min(1f, Math.abs(dx) / getWidth());
                    if (dx < 0) {
                        doubleColorListener.scrollToLeft(progress);
                    } else {
                        doubleColorListener.scrollToRight(progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    if (doubleColorListener != null) {
                        // Quick means under 200 ms and past 10% of the width, and only a leftward
                        // quick swipe calls fastToNextFilter. For example, at width 1000, 150 ms
                        // and 150 px left gives fastToNextFilter, while the same swipe rightward
                        // gives toNextFilter(false). CANCEL is decided the same way as UP.
                        boolean quick = event.getEventTime() - downTime < 200 && progress > 0.1f;
                        if (quick && event.getX() < downX) {
                            doubleColorListener.fastToNextFilter();
                        } else {
                            doubleColorListener.toNextFilter(progress >= SWITCH_PROGRESS);
                        }
                    }
                    scrolling = false;
                    // Returning here keeps a swipe's closing event from the touch listener.
                    return true;
                }
                break;
        }
        // The down and the moves before a swipe starts have already reached the listener. Its
        // later moves and its release never do.
        if (!scrolling && videoFilterTouchListener != null) {
            videoFilterTouchListener.onTouch(this, event);
        }
        // Always consumes, so the view keeps receiving the moves and release of every gesture.
        return true;
    }
}
