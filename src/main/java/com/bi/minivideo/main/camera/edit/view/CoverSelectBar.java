/*
 * Draws a strip of video frames with a framed window laid on top to mark the cover position.
 * setFrames, setMax and setProgress each change the state and then call updateWindow. updateWindow
 * posts its work to the UI thread, moves the window there and shows the frame under it. A touch
 * does the same from the finger's place. The position runs 0..max, and the listener gets fromUser
 * false from setProgress and true from a drag.
 */
package com.bi.minivideo.main.camera.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The cover chooser: a strip of frames of the video with a framed window over the chosen place.
 * Dragging over the strip moves the window and reports the position (0..max, ms).
 */
public class CoverSelectBar extends FrameLayout {

    /**
     * The chosen position changed; fromUser: by a drag (not by setProgress).
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress, boolean fromUser);
    }

    private final LinearLayout frames;
    private final ImageView window;
    private int max;
    private int progress;
    private OnSeekBarChangeListener listener;

    public CoverSelectBar(Context context) {
        this(context, null);
    }

    public CoverSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The strip is 48 dp high, and the window is 0.66 of that height wide: at density 1 that
        // is 48 px high and (int)31.68 = 31 px wide.
        int height = (int) (48 * density);
        frames = new LinearLayout(context);
        frames.setOrientation(LinearLayout.HORIZONTAL);
        addView(frames, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        window = new ImageView(context);
        window.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke((int) (2 * density), Color.parseColor("#FFFFE000"));
        // The border is set as the foreground, so it stays drawn over the frame image that becomes
        // the window's picture.
        window.setForeground(border);
        addView(window, new LayoutParams((int) (height * 0.66f), height));
    }

    /**
     * The frames to show, in order, spread over the strip.
     */
    public void setFrames(List<String> paths) {
        frames.removeAllViews();
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            ImageView frame = new ImageView(getContext());
            frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A width of 0 with weight 1 gives each frame an equal share of the strip.
            frames.addView(frame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            Glide.with(this).load(path).into(frame);
        }
        updateWindow();
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        updateWindow();
    }

    public void setProgress(long progress) {
        // The value is clamped against the current max, so setMax must come first: while max is
        // still 0, any progress becomes 0.
        this.progress = (int) Math.max(0, Math.min(progress, max));
        updateWindow();
        if (listener != null) {
            listener.onProgressChanged(this.progress, false);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When there is no max, or no room for the window to move, the touch goes to the default
        // handling.
        if (max <= 0 || getWidth() <= window.getWidth()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float span = getWidth() - window.getWidth();
                // The finger marks the window's centre, and the window's left edge is clamped to
                // 0..span. For a width of 1000 and a window of 31, span is 969, and a touch at 500
                // puts the edge at 484.5, which is half of max.
                float x = Math.max(0, Math.min(event.getX() - window.getWidth() / 2f, span));
                // The cast truncates, so the position rounds down.
                progress = (int) (x / span * max);
                updateWindow();
                if (listener != null) {
                    listener.onProgressChanged(progress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateWindow() {
        post(() -> {
            float span = getWidth() - window.getWidth();
            // The window sits progress/max of the way along the span.
            window.setTranslationX(max <= 0 || span <= 0 ? 0 : span * progress / max);
            int count = frames.getChildCount();
            if (count > 0 && max > 0) {
                // This picks the frame under the position. Long arithmetic keeps progress*count
                // from overflowing, and min keeps progress == max on the last frame: 10 frames,
                // max 20000 and progress 20000 give 10, which is clamped to 9.
                int index = Math.min(count - 1, (int) ((long) progress * count / max));
                ImageView frame = (ImageView) frames.getChildAt(index);
                // The window shows that frame's drawable, which may still be empty while Glide is
                // loading it.
                window.setImageDrawable(frame.getDrawable());
            }
        });
    }
}
