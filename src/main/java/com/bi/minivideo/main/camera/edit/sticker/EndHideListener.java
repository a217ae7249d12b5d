/*
 * Animator listener that, when an animation ends, reports the given effect fragment as dismissed
 * to the sticker fragment's listener and then hides the sticker container.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.bi.minivideo.main.camera.edit.EffectAddingBaseFragment;

class EndHideListener extends AnimatorListenerAdapter {
    final StickerEffectAddingFragment fragment;
    final EffectAddingBaseFragment effectFragment;

    EndHideListener(StickerEffectAddingFragment fragment, EffectAddingBaseFragment baseFragment) {
        this.fragment = fragment;
        this.effectFragment = baseFragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.addingEffectListener.onDismiss(effectFragment);
        // INVISIBLE rather than GONE keeps the container's layout space.
        fragment.stickerContainer.setVisibility(View.INVISIBLE);
    }
}
