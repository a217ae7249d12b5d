/*
 * Handles the start and end of the bar-filling animation on its MusicClipContainerLayout. All bars
 * are zeroed at start, and only an end not preceded by a cancel clears the animator and reports
 * the music position.
 */
package com.bi.minivideo.main.music.ui;

import android.animation.Animator;

class MusicClipContainerLayout$3 implements Animator.AnimatorListener {
    MusicClipContainerLayout container;

    @Override
    public void onAnimationStart(Animator animation) {
        container.animationCancelled = false;
        int count = container.clipContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            MusicClipWaveView imageView = (MusicClipWaveView) (container.clipContainer.getChildAt(index));
            imageView.setLength(0);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!container.animationCancelled) {
            container.widthAnimator = null;
            container.notifyMusicPosition();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android also calls onAnimationEnd after a cancel; this flag turns that end into a no-op.
        container.animationCancelled = true;

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
