/*
 * Swaps between the platform play and pause icons and mirrors the state in the selected flag, so
 * state-based drawables and isSelected follow it. New buttons start stopped.
 */
package com.yy.bi.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The play/pause button over the preview: shows pause while playing and play while stopped.
 */
public class VePlayButton extends AppCompatImageView {

    public VePlayButton(Context context) {
        super(context);
        setStoppedState();
    }

    public VePlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStoppedState();
    }

    public void setPlayingState() {
        setImageResource(android.R.drawable.ic_media_pause);
        setSelected(true);
    }

    public void setStoppedState() {
        setImageResource(android.R.drawable.ic_media_play);
        setSelected(false);
    }
}
