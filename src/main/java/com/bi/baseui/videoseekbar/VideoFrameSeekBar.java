package com.bi.baseui.videoseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of video frames with a position line that the user drags. Positions are in the video's
 * milliseconds, from 0 to max.
 */
public class VideoFrameSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(long position, boolean fromUser);
    }

    /**
     * Told once each time the user starts dragging.
     */
    public interface FrameSeekBarListener {
        void onStartTrackingTouch();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();
    private final List<String> snapshots = new ArrayList<>();
    private final List<Bitmap> frames = new ArrayList<>();
    private long max;
    private long progress;
    private OnSeekBarChangeListener seekBarChangeListener;
    private FrameSeekBarListener frameSeekBarListener;

    public VideoFrameSeekBar(Context context) {
        this(context, null);
    }

    public VideoFrameSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
    }

    public void setSnapshots(List<String> paths) {
        snapshots.clear();
        snapshots.addAll(paths);
        frames.clear();
        for (String path : snapshots) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                frames.add(bitmap);
            }
        }
        invalidate();
    }

    public void setMax(long max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public void setProgress(long progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    public void setFrameSeekBarListener(FrameSeekBarListener listener) {
        frameSeekBarListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!frames.isEmpty()) {
            int count = frames.size();
            for (int i = 0; i < count; i++) {
                dst.set(width * i / count, 0, width * (i + 1) / count, height);
                canvas.drawBitmap(frames.get(i), null, dst, paint);
            }
        } else {
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(0, 0, width, height, paint);
        }
        float x = max > 0 ? width * (float) progress / max : 0;
        paint.setColor(Color.WHITE);
        canvas.drawRect(x - 2, 0, x + 2, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (frameSeekBarListener != null) {
                    frameSeekBarListener.onStartTrackingTouch();
                }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                setProgress((long) (fraction * max));
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(progress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
