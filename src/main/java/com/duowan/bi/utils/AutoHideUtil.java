/*
 * Slides a shared top and bottom view out of sight or back by animating translationY. All state is
 * static, so every caller shares one pair of views and one pair of animators. setViews must be
 * called before showViews or hideViews, and a view left null is skipped. Each call cancels the
 * opposite running animation, and a call is ignored while its own animation is still running. The
 * helper classes turn vertical finger drags and list flings into show or hide requests, either
 * through an AutoHideListener or by calling showViews and hideViews directly.
 */
package com.duowan.bi.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AutoHideUtil {
    private static View topView;
    private static View bottomView;
    private static Activity activity;
    /**
     * Both animators are kept so each call can cancel the opposite one and tell whether its own is
     * already running.
     */
    private static AnimatorSet showAnimator;
    private static AnimatorSet hideAnimator;

    /**
     * Sets the top and bottom views that showViews and hideViews move; activity turns the bottom
     * view's extra 23 dp into pixels.
     */
    public static void setViews(Activity activity, View topView, View bottomView) {
        // Replacing the views does not stop an animator already running on the previous ones.
        AutoHideUtil.activity = activity;
        AutoHideUtil.topView = topView;
        AutoHideUtil.bottomView = bottomView;
    }

    /**
     * Cancelling the hide first stops two sets from driving translationY at the same time.
     */
    public static void showViews() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        if (showAnimator != null && showAnimator.isRunning()) {
            // Repeated calls during a drag would otherwise restart the 300 ms animation each time.
            return;
        }
        showAnimator = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();

        if (topView != null) {
            // Starting from the current translation lets a half-finished hide reverse from where
            // it stopped.
            animators.add(ObjectAnimator.ofFloat(topView, "translationY", topView.getTranslationY(), 0));
        }

        if (bottomView != null) {
            animators.add(ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getTranslationY(), 0));
        }

        showAnimator
                .setDuration(300);
        showAnimator
                .playTogether(animators);
        showAnimator
                .start();
    }

    public static void hideViews() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        hideAnimator = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();

        if (topView != null) {
            // The top view moves up by its own height; a view that has not been laid out has
            // height 0 and does not move.
            animators.add(ObjectAnimator.ofFloat(topView, "translationY", topView.getTranslationY(), -topView.getHeight()));
        }

        if (bottomView != null) {
            // The bottom view goes 23 dp further than its height; if dpToPx gives 46 px for a 150
            // px view, the target is 196. activity must already be set here.
            animators.add(ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getTranslationY(), bottomView.getHeight() + DensityUtil.dpToPx(activity, 23.0)));
        }

        hideAnimator
                .setDuration(300);
        hideAnimator
                .playTogether(animators);
        hideAnimator
                .start();
    }

    public interface AutoHideListener {
        void animateHide();

        void animateBack();
    }

    /**
     * listView must be set before touches arrive because onTouch reads it without a null check;
     * listener may stay null.
     */
    private static class ListAutoHideHelper {
        ListView listView;
        AutoHideListener listener;

        int touchSlop = 10;

        public ListAutoHideHelper() {
            // Each move that goes beyond touchSlop from the anchor asks to hide on an upward drag
            // or show on a downward one, then re-anchors. For example, from startY 100 a move to
            // 85 gives dy -15, so it hides and the anchor becomes 85; a later move to 90 is within
            // 10 and does nothing.
            new View.OnTouchListener() {
                float startY = -1;
                float lastY = -1;
                int lastDirection = 0;
                int dy = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getY();
                            lastY = event.getY();
                            dy = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // After UP or CANCEL reset the anchor to -1, a MOVE without a fresh
                            // DOWN anchors at its own position.
                            if (startY < 0) {
                                startY = event.getY();
                            }
                            if (listView.getFirstVisiblePosition() > 0) {  // 未滚过第一项时不隐藏
                                float moveY = event.getY();
                                if (Math.abs(moveY - startY) > touchSlop) {
                                    lastY = moveY;
                                    dy = (int) (lastY - startY);

                                    // lastDirection stays 0 and dy is at least 10 in size here, so
                                    // this test passes on every move that gets this far.
                                    if (lastDirection != dy) {
                                        if (dy < 0) {
                                            requestHide();
                                        } else {
                                            requestShow();
                                        }
                                    }

                                    startY = lastY;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            dy = 0;
                            startY = lastY = -1;
                            break;
                    }

                    // Returning false leaves the event to the list, so it still scrolls.
                    return false;
                }
            };
            // Asks to show whenever the list is at its first item, and to hide only when the first
            // visible item moves forward during a fling.
            new AbsListView.OnScrollListener() {

                int lastFirstVisibleItem = 0;
                int scrollState;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    this.scrollState = scrollState;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem == 0) {
                        requestShow();
                    }
                    if (firstVisibleItem > 0 && firstVisibleItem > lastFirstVisibleItem) {
                        // For example, a change from 3 to 5 hides while flinging but not during a
                        // finger-driven scroll.
                        if (scrollState == SCROLL_STATE_FLING) {
                            requestHide();
                        }
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                }
            };
        }

        /**
         * With no listener set, both requests are ignored.
         */
        private void requestShow() {
            if (listener != null) {
                listener.animateBack();
            }
        }

        private void requestHide() {
            if (listener != null) {
                listener.animateHide();
            }
        }
    }

    /**
     * Uses the same drag logic as ListAutoHideHelper but calls showViews and hideViews directly,
     * so it moves the views given to setViews.
     */
    private static class ListTouchAutoHide {
        ListView listView;
        int touchSlop = 10;

        public ListTouchAutoHide() {
            new View.OnTouchListener() {
                float startY = -1;
                float lastY = -1;
                int lastDirection = 0;
                int dy = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getY();
                            lastY = event.getY();
                            dy = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (startY < 0) {
                                startY = event.getY();
                            }
                            if (listView.getFirstVisiblePosition() > 0) {
                                float moveY = event.getY();
                                if (Math.abs(moveY - startY) > touchSlop) {
                                    lastY = moveY;
                                    dy = (int) (lastY - startY);

                                    // As in ListAutoHideHelper, dy here is never 0 and
                                    // lastDirection stays 0, so every move past the slop leads to
                                    // a show or a hide.
                                    if (lastDirection != dy) {
                                        if (dy < 0) {
                                            hideViews();
                                        } else {
                                            showViews();
                                        }
                                    }

                                    startY = lastY;
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            dy = 0;
                            startY = lastY = -1;
                            break;
                    }
                    // Returning false leaves the event to the list.
                    return false;
                }
            };
        }
    }
}
