/*
 * Resizes a target view's height between a minimum and a maximum as the user drags over bound
 * scrolling views. On the first move of a drag, each bound view's ScrollTouchListener records the
 * finger position, the list's scroll offset and the target's height. Every later move sets the
 * height to the saved height plus the upward drag distance, clamped at the limit it moves toward.
 * On release, an upward drag animates to max, and a downward drag animates to min if the list
 * started at its top. getState reports 1 at max, 2 at min, 0 in between.
 */
package com.duowan.bi.utils;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.floatwindow.view.FWMaterialPLAListView;
import com.duowan.biger.BiBaseListView;
import com.yy.bimodule.resourceselector.resource.util.RecyclerViewUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ViewSizeChanger {

    private int maxHeight;

    private int minHeight;

    private int savedHeight;

    private View targetView;

    /**
     * Maps each bound scroll view to its tag; as a ConcurrentHashMap it lets unbindTag remove
     * entries while iterating over its key set.
     */
    private ConcurrentHashMap<View, String> tagMap = null;

    /**
     * A minHeight or maxHeight of -1 stands for the screen height in pixels, so -1 on a
     * 1920-px-tall display gives 1920.
     */
    public ViewSizeChanger(View targetView, int minHeightPercent, int minHeight, int maxHeightPercent, int maxHeight) {
        this.targetView = targetView;
        int screenWidth = targetView.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = targetView.getContext().getResources().getDisplayMetrics().heightPixels;
        this.minHeight = (minHeight == -1) ? screenHeight : minHeight;
        this.maxHeight = (maxHeight == -1) ? screenHeight : maxHeight;
        tagMap = new ConcurrentHashMap<>();
    }

    private boolean animateCollapse() {
        // Works from the height in the layout params, not the measured height, so the target needs
        // a fixed pixel height for these comparisons.
        final int currHeight = targetView.getLayoutParams().height;
        final int end = minHeight;
        if (currHeight > end) {
            ValueAnimator va = ValueAnimator.ofInt(currHeight, end);
            va.setDuration(300);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A frame is applied only while the current height is still above minHeight,
                    // so frames stop taking effect once the view has already reached it.
                    if (canCollapse()) {
                        int h = (Integer) animation.getAnimatedValue();
                        Log.e("ViewSizeChanger", "curr : " + h + "start：" + currHeight + " end:" + end);
                        targetView.getLayoutParams().height = h;
                        targetView.requestLayout();
                    }
                }
            });
            va.start();
            return true;
        }
        return false;
    }

    private boolean animateExpand() {
        final int currHeight = targetView.getLayoutParams().height;
        final int end = maxHeight;
        if (currHeight < end) {
            ValueAnimator va = ValueAnimator.ofInt(currHeight, end);
            va.setDuration(300);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Mirror of the collapse guard, checked against maxHeight.
                    if (canExpand()) {
                        int h = (Integer) animation.getAnimatedValue();
                        Log.e("ViewSizeChanger", "curr : " + h + "start：" + currHeight + " end:" + end);
                        targetView.getLayoutParams().height = h;
                        targetView.requestLayout();
                    }
                }
            });
            va.start();
            return true;
        }
        return false;
    }

    private boolean canCollapse() {
        return (targetView.getLayoutParams().height > minHeight);
    }

    private boolean canExpand() {
        return (targetView.getLayoutParams().height < maxHeight);
    }

    private void resetSavedHeight() {
        savedHeight = 0;
    }

    /**
     * Snapshot taken on the first move of a gesture; adjustHeight measures every later move from
     * it, not from the previous frame.
     */
    private void recordSavedHeight() {
        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        if (lp == null) {
            return;
        }
        int width = lp.width;
        int height = lp.height;
        savedHeight = height;
    }

    /**
     * Replaces any touch listener the view already had; each bound view gets its own
     * ScrollTouchListener with its own gesture state.
     */
    public void bindTag(View vTarget, String tag) {
        if ((tag == null) || (vTarget == null)) {
            throw new NullPointerException("belongTag or view can not be null!");
        }
        this.tagMap.put(vTarget, tag);
        vTarget.setOnTouchListener(new ScrollTouchListener());
    }

    /**
     * Removes every view bound to this tag; the containsValue check skips the scan when no view is
     * bound to it.
     */
    public void unbindTag(String tag) {
        if ((tag == null) || (!this.tagMap.containsValue(tag))) {
            return;
        }
        for (View view : this.tagMap.keySet()) {
            if (tag.equals(this.tagMap.get(view))) {
                this.tagMap.remove(view);
            }
        }
    }

    private class ScrollTouchListener implements View.OnTouchListener {

        /**
         * A downY of 0 means no gesture is in progress; it is set on the first MOVE event, not on
         * DOWN.
         */
        float downY = 0.0F;

        /**
         * The list's scroll offset when the gesture started; above 0 means the list was not at its
         * top.
         */
        float startScrollY = 0.0F;

        private ScrollTouchListener() {
        }

        /**
         * Uses each list type's own scroll tracker and falls back to View.getScrollY for any other
         * view.
         */
        private int getScrollOffset(View target) {
            if ((target instanceof RecyclerView)) {
                return RecyclerViewUtils.getScrollY((RecyclerView) target);
            }
            if ((target instanceof FWMaterialPLAListView)) {
                return ((FWMaterialPLAListView) target).getCurrScrollY();
            }
            if ((target instanceof BiBaseListView)) {
                return ((BiBaseListView) target).getCurrScrollY();
            }
            Log.e("ViewSizeChanger", "can not getScrollY, view is " + target.getClass().getName());
            return target.getScrollY();
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A raw Y of exactly 0 is treated as invalid, and the move is left to the
                    // view.
                    if (event.getRawY() == 0.0F) {
                        Log.e("ViewSizeChanger", "rawY:0");
                    } else {
                        // First move of the gesture: records the start point, scroll offset and
                        // height, and lets the list handle this event.
                        if (downY == 0.0F) {
                            downY = event.getRawY();
                            startScrollY = getScrollOffset(v);
                            recordSavedHeight();
                            return false;
                        }
                        int moveY = (int) event.getRawY();
                        // Positive when the finger moved up: pressing at 800 and moving to 650
                        // gives 150, and with a saved height of 600 adjustHeight aims for 750.
                        int offsetY = (int) (downY - moveY);
                        getScrollOffset(v);
                        // If the list began scrolled away from its top, downward drags break out
                        // to the list instead of shrinking the target.
                        if ((startScrollY > 0.0F) && (offsetY <= 0)) {
                            break;
                        }
                        adjustHeight(offsetY);
                        // Consumes the move only while the list began at its top and the target
                        // can still grow; otherwise the list scrolls as well.
                        return ((startScrollY <= 0.0F) && (canExpand()));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, an upward drag with room left animates to max, and a downward
                    // drag animates to min only if the list began at its top; both paths reset the
                    // gesture first.
                    if ((event.getRawY() > 0.0F) && (downY != 0.0F)) {
                        int offsetY = (int) (downY - event.getRawY());
                        if ((offsetY > 0) && (canExpand())) {

                            startScrollY = 0.0F;
                            downY = 0.0F;
                            resetSavedHeight();
                            return animateExpand();
                        }
                        if ((offsetY < 0) && (canCollapse()) && (startScrollY <= 0.0F)) {

                            startScrollY = 0.0F;
                            downY = 0.0F;
                            resetSavedHeight();
                            return animateCollapse();
                        }
                    }

                    // Every other release also resets, so the next first move starts a fresh
                    // gesture.
                    startScrollY = 0.0F;
                    downY = 0.0F;
                    resetSavedHeight();
            }
            // Events not handled above go straight to the view's own onTouchEvent, and its result
            // is returned.
            return v.onTouchEvent(event);
        }
    }

    private boolean adjustHeight(int offsetY) {
        // Clamping applies only in the direction of the drag: with min 400, a saved height of 450
        // and an offset of -100, the target is 350, which is clamped to 400.
        int height2Set = savedHeight + offsetY;
        if ((offsetY > 0) && (height2Set > maxHeight)) {
            height2Set = maxHeight;
        } else if ((offsetY < 0) && (height2Set < minHeight)) {
            height2Set = minHeight;
        }
        // Requests layout only when the height actually changes, so repeated identical moves cause
        // no relayout.
        if (targetView.getLayoutParams().height != height2Set) {
            targetView.getLayoutParams().height = height2Set;
            targetView.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * A height that equals both bounds reports 1, because the max check comes first.
     */
    public int getState() {
        int currHeight = targetView.getLayoutParams().height;
        if (currHeight >= maxHeight) {
            return 1;
        }
        if (currHeight <= minHeight) {
            return 2;
        }
        return 0;
    }
}
