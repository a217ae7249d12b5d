/*
 * Builder that records a translation-X animator, a duration (300 ms unless set) and start and stop
 * callbacks, then runs one ObjectAnimator with a linear interpolator. translationX must come
 * before start; otherwise start does nothing. The callbacks read the listener fields when events
 * fire, so a stop listener set after start is still called.
 */
package com.bi.minivideo.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A small chained builder over a property animation of one view:
 * {@code ViewAnimator.animate(v).translationX(a, b).duration(ms).onStop(...).start()}.
 */
public class ViewAnimator {

    public interface AnimationListener {

        interface Start {
            void onStart();
        }

        interface Stop {
            void onStop();
        }
    }

    private final View view;
    private ObjectAnimator animator;
    private long duration = 300;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Each call replaces the animator. The values are keyframes: (0, 200) slides the view 200 px
     * to the right, and a single value animates from the current translation to it.
     */
    public ViewAnimator translationX(float... x) {
        animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, x);
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator onStart(AnimationListener.Start listener) {
        startListener = listener;
        return this;
    }

    /**
     * Told when the animation ends, also when it is cancelled.
     */
    public ViewAnimator onStop(AnimationListener.Stop listener) {
        stopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        if (animator == null) {
            return this;
        }
        // Duration and interpolator are applied only here, so a duration call made after start
        // leaves the running animation unchanged.
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        animator.start();
        return this;
    }

    /**
     * Does nothing when translationX was never called.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
