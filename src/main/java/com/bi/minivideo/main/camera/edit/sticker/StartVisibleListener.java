/*
 * Animator listener that makes the sticker fragment's container visible when an animation starts,
 * the counterpart of the listener that hides it when an animation ends.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class StartVisibleListener extends AnimatorListenerAdapter {
    final StickerEffectAddingFragment fragment;

    StartVisibleListener(StickerEffectAddingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Show the container as soon as the animation starts
        fragment.stickerContainer.setVisibility(View.VISIBLE);
    }
}
