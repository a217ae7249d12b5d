/*
 * Draws video frame thumbnails as equal tiles across the width, lays effect segments and pause
 * markers over them scaled from milliseconds to pixels, and finishes with a white position line.
 * Callers push state through setters (setMax, setProgress, the segment and break point methods),
 * and each of these invalidates so that onDraw repaints from the fields. A touch maps the finger's
 * x to a position, routes it through setProgress and reports it to the change listener.
 * setProgress also turns the arc view while lastStartPointPos and effectDuration are set, and
 * resetArcProgress clears both.
 */
package com.bi.baseui.videoseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bi.baseui.dialog.ArcProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A strip of video frames with a position line that the user drags. Positions are in the video's
 * milliseconds, from 0 to max. Over it lie the segments of applied effects (a colour or an icon
 * from start to end, exclusive ones on top), the one being recorded framed; while an effect is
 * recorded from its start point, the arc view fills with the part of the effect's duration played.
 */
public class VideoFrameSeekBar extends View {

    /**
     * Receives each position set by a touch, with fromUser true; setProgress called from code does
     * not notify it.
     */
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
    /**
     * Holds decoded frames only: a path whose decode returns null adds nothing, so this list can
     * be shorter than snapshots and the tiles are split among the frames that loaded.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private long max;
    private long progress;
    private OnSeekBarChangeListener seekBarChangeListener;
    private FrameSeekBarListener frameSeekBarListener;
    /**
     * Keyed by segment id; insertion order fixes the drawing order within a pass, so a segment
     * added later paints over an earlier one.
     */
    private final Map<Integer, Segment> segments = new LinkedHashMap<>();
    /**
     * Id of the segment drawn with a white frame; -1 means none.
     */
    private int editSegmentId = -1;
    private boolean canTouchSeekBar = true;
    private final List<Integer> breakPoints = new ArrayList<>();
    private Drawable breakPointIndicator;
    private ArcProgressView arcProgressView;
    private long effectDuration;
    /**
     * Start position of the recording segment for the arc; -1 turns the arc update off, and so
     * does an effectDuration of 0.
     */
    private int lastStartPointPos = -1;

    private static final class Segment {
        int start;
        int end;
        int color;
        Bitmap icon;
        boolean exclusive;
        boolean visible = true;
    }

    public VideoFrameSeekBar(Context context) {
        this(context, null);
    }

    public VideoFrameSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum height of 48 dp, converted to pixels with the display density.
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
        // A negative max becomes 0, and progress is pulled down so it never exceeds the new max.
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
        // Clamped to 0..max. The arc angle is 360 times the part of effectDuration played since
        // lastStartPointPos: start 1000, duration 2000 and progress 2000 give 360 * 1000 / 2000 =
        // 180 degrees.
        this.progress = Math.max(0, Math.min(progress, max));
        if (arcProgressView != null && lastStartPointPos >= 0 && effectDuration > 0) {
            arcProgressView.setSweepAngle(360f * (this.progress - lastStartPointPos) / effectDuration);
        }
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

    /**
     * False while an effect is recorded: the user cannot seek.
     */
    public void setCanTouchSeekBar(boolean canTouch) {
        canTouchSeekBar = canTouch;
    }

    public void addColorSegment(int id, int start, int end, int color, int exclusive) {
        Segment segment = segment(id, start, end, exclusive);
        segment.color = color;
        invalidate();
    }

    public void addIconSegment(int id, int start, int end, String iconPath, int exclusive) {
        Segment segment = segment(id, start, end, exclusive);
        // The icon is decoded only the first time. Later calls for the same id update the range
        // and exclusiveness but keep the first icon. If decoding returns null, the segment is
        // drawn as a gray rectangle instead.
        if (segment.icon == null) {
            segment.icon = BitmapFactory.decodeFile(iconPath);
            segment.color = Color.GRAY;
        }
        invalidate();
    }

    /**
     * Creates or updates the segment for id. Only a newly created segment becomes the framed edit
     * segment; updating an existing one leaves editSegmentId alone. Any exclusive value other than
     * 1 means not exclusive.
     */
    private Segment segment(int id, int start, int end, int exclusive) {
        Segment segment = segments.get(id);
        if (segment == null) {
            segment = new Segment();
            segments.put(id, segment);
            editSegmentId = id;
        }
        segment.start = start;
        segment.end = end;
        segment.exclusive = exclusive == 1;
        return segment;
    }

    public void setSegmentVisible(int id, boolean visible) {
        Segment segment = segments.get(id);
        if (segment != null) {
            segment.visible = visible;
            invalidate();
        }
    }

    public void removeSegment(int id) {
        segments.remove(id);
        // Removing the framed segment also clears the frame, so no id of a missing segment stays
        // selected.
        if (editSegmentId == id) {
            editSegmentId = -1;
        }
        invalidate();
    }

    /**
     * The segment being recorded is done: it loses its frame.
     */
    public void finishSegment() {
        editSegmentId = -1;
        invalidate();
    }

    public void clearEditFrame() {
        editSegmentId = -1;
        invalidate();
    }

    /**
     * Where the segment being recorded starts; the arc counts from here.
     */
    public void setLastStartPointPos(int position) {
        lastStartPointPos = position;
    }

    /**
     * How long the effect being recorded lasts (ms): the arc is full after that much video.
     */
    public void setEffectDuration(long duration) {
        effectDuration = duration;
    }

    public void setArcProgressView(ArcProgressView view) {
        arcProgressView = view;
    }

    public void resetArcProgress() {
        // Both are reset so that setProgress stops turning the arc until a new start and duration
        // are given.
        lastStartPointPos = -1;
        effectDuration = 0;
        if (arcProgressView != null) {
            arcProgressView.setSweepAngle(0);
        }
    }

    /**
     * The positions where the recording was paused, marked with the indicator.
     */
    public void setBreakPoint(List<Integer> points) {
        breakPoints.clear();
        breakPoints.addAll(points);
        invalidate();
    }

    public void setBreakPointIndicatorDrawable(Drawable drawable) {
        breakPointIndicator = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!frames.isEmpty()) {
            int count = frames.size();
            for (int i = 0; i < count; i++) {
                // Tile i spans width*i/count to width*(i+1)/count; with width 1000 and 3 frames
                // that is 0-333, 333-666 and 666-1000, so integer rounding leaves no gaps.
                dst.set(width * i / count, 0, width * (i + 1) / count, height);
                canvas.drawBitmap(frames.get(i), null, dst, paint);
            }
        } else {
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(0, 0, width, height, paint);
        }
        // With max 0 there is no scale, so segments and break points are skipped and the line sits
        // at x 0.
        if (max > 0) {
            // Pass 0 draws the non-exclusive segments and pass 1 the exclusive ones, so exclusive
            // segments end up on top.
            for (int pass = 0; pass < 2; pass++) {
                for (Map.Entry<Integer, Segment> entry : segments.entrySet()) {
                    Segment segment = entry.getValue();
                    if (!segment.visible || segment.exclusive != (pass == 1)) {
                        continue;
                    }
                    // Casting to long before multiplying keeps width * position from overflowing
                    // int: width 1080 times a start of 3,000,000 ms would exceed the int range.
                    dst.set((int) (width * (long) segment.start / max), 0, (int) (width * (long) segment.end / max), height);
                    if (segment.icon != null) {
                        canvas.drawBitmap(segment.icon, null, dst, paint);
                    } else {
                        paint.setColor(segment.color);
                        canvas.drawRect(dst, paint);
                    }
                    if (entry.getKey() == editSegmentId) {
                        paint.setColor(Color.WHITE);
                        // The frame is two 3 px white bars along the segment's top and bottom
                        // edges.
                        canvas.drawRect(dst.left, 0, dst.right, 3, paint);
                        canvas.drawRect(dst.left, height - 3, dst.right, height, paint);
                    }
                }
            }
            if (breakPointIndicator != null) {
                // Each marker is a square a quarter of the view's height, centred on its position
                // and drawn at the top.
                int size = height / 4;
                for (int point : breakPoints) {
                    int bx = (int) (width * (long) point / max);
                    breakPointIndicator.setBounds(bx - size / 2, 0, bx + size / 2, size);
                    breakPointIndicator.draw(canvas);
                }
            }
        }
        // Example: width 1000, max 20000 and progress 5000 give x 250; the line is 4 px wide and
        // centred on x.
        float x = max > 0 ? width * (float) progress / max : 0;
        paint.setColor(Color.WHITE);
        canvas.drawRect(x - 2, 0, x + 2, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Width 0 is refused because the fraction below divides by it. When the view is disabled
        // or canTouchSeekBar is false, touches are not consumed.
        if (!isEnabled() || !canTouchSeekBar || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (frameSeekBarListener != null) {
                    frameSeekBarListener.onStartTrackingTouch();
                }
            // ACTION_DOWN falls through to here, so the press itself seeks as well as reporting
            // the start of the drag.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The x is clamped to the view, so dragging past an edge pins the position to 0 or
                // max; x 300 on width 1000 with max 20000 gives 6000.
                float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                setProgress((long) (fraction * max));
                if (seekBarChangeListener != null) {
                    // Reports the clamped progress, not the raw touch value.
                    seekBarChangeListener.onProgressChanged(progress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
