/*
 * A text banner that, on each show call, fades in, fades out and then hides itself. The
 * constructor sets up the look and an AnimatorSet in which fade-out follows fade-in. A listener
 * reached through a weak reference sets the view to GONE when fade-out ends. The first show runs
 * slower than later ones.
 */
package com.duowan.bi.news.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.view.DensityUtil2;

/**
 * 功能描述：新资讯来临的文字提示
 */
public class NewsRefreshTopItemLayout extends TextView {

    /**
     * True until the first show, which uses the longer durations.
     */
    private boolean firstRun = true;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private AnimatorSet animatorSet;

    public NewsRefreshTopItemLayout(Context context) {
        this(context, null);
    }

    public NewsRefreshTopItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRefreshTopItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil2.dip2px(12.0f));
        setTextColor(getResources().getColor(R.color.bi_color_txt_ffffff));
        // ARGB color: black at alpha 0x60, about 38% opacity.
        setBackgroundColor(0x60000000);

        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);

        animatorSet = new AnimatorSet();
        animatorSet.play(fadeOutAnimator).after(fadeInAnimator);
        // The listener sits on fade-out only, so the view hides after the full sequence.
        fadeOutAnimator.addListener(new HideOnEndListener(this));
    }

    public void show() {
        // Restarts the sequence from fade-in. Cancelling a running animator also calls
        // onAnimationEnd, so a running fade-out would set the view to GONE here. That is why
        // VISIBLE is set afterwards.
        animatorSet.cancel();

        // First run: 700ms in and 1200ms out. Later runs: 500ms and 800ms.
        int fadeInDuration = firstRun ? 700 : 500;
        int fadeOutDuration = firstRun ? 1200 : 800;

        setAnimDuration(fadeInAnimator, fadeInDuration);
        setAnimDuration(fadeOutAnimator, fadeOutDuration);
        setVisibility(VISIBLE);
        animatorSet.start();

        firstRun = false;
    }

    private void setAnimDuration(ObjectAnimator animator, int duration) {
        animator.setDuration(duration);
    }

    /**
     * Holds the view weakly, so the animators' listener does not keep it alive.
     */
    private static class HideOnEndListener extends WeakHolder<NewsRefreshTopItemLayout> implements Animator.AnimatorListener {

        HideOnEndListener(NewsRefreshTopItemLayout holder) {
            super(holder);
        }

        @Override
        public void onAnimationStart(Animator animation) { /*empty*/ }

        @Override
        public void onAnimationEnd(Animator animation) {
            NewsRefreshTopItemLayout host = get();
            if (null != host) host.setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) { /*empty*/ }

        @Override
        public void onAnimationRepeat(Animator animation) { /*empty*/ }
    }
}
