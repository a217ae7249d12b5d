/*
 * Fills the wave bars left to right as a ValueAnimator runs. The integer part of the animated
 * value counts the completed bars, and its fraction sets the length of the bar in progress.
 */
package com.bi.minivideo.main.music.ui;

import android.animation.ValueAnimator;

class MusicClipContainerLayout$2 implements ValueAnimator.AnimatorUpdateListener {
    MusicClipContainerLayout container;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // For example, value 1.4 gives index 2: bar 0 is drawn at full width and bar 1 at 0.4 of
        // its width. An index beyond the child count stops the update.
        int currentIndex = (int) Math.abs((1 + value));
        if (currentIndex > container.clipContainer.getChildCount()) {
            return;
        }
        for (int index = 0; index < currentIndex; index++) {
            MusicClipWaveView imageView = (MusicClipWaveView) (container.clipContainer.getChildAt(index));
            if (index != currentIndex - 1) {
                imageView.setLength(imageView.getWidth());
            } else {
                float fraction = value - (int) value;
                imageView.setLength((int) (fraction * imageView.getWidth()));
            }
        }
    }
}
