/*
 * Lets the user paint and erase a mask by touch, rendering it on screen and into a black-and-white
 * bitmap. Touch actions drive a current stroke that is drawn live with a cursor ring and copied
 * into maskList on lift. Undo and redo move strokes between maskList and redoList, and any new
 * stroke empties redoList. drawMask replays every stored stroke with the caller's colors, painting
 * strokes in SRC mode and erase strokes in DST_OUT mode, so an erase removes earlier paint beneath
 * it. Both lists and the brush settings round-trip through a Bundle.
 */
package com.yy.flowimage.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

public class MaskOperate extends BaseOperate {
    /**
     * Parks the cursor ring outside the visible canvas whenever no stroke is in progress.
     */
    private static final PointF OFFSCREEN_POINT = new PointF(-999, -999);

    private int strokeColor = 0x88aa0000;
    /**
     * Translucent version of strokeColor, shown when foreground is false; setPaintColor keeps its
     * alpha at half of strokeColor's.
     */
    private int overlayColor = 0x44aa0000;

    private final Xfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private final Xfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private boolean drawing = false;
    private boolean eraseMode = false;
    private boolean foreground = true;
    //当前画笔的大小
    private float paintWidth;
    private float cursorWidth;
    private PointF cursorPoint;
    final RectF clipRect = new RectF();

    /**
     * Scratch stroke reused between touches; finishStroke stores a copy, never this instance.
     */
    private MaskBean currentMask = new MaskBean();
    private ArrayList<MaskBean> maskList = new ArrayList<>();
    private ArrayList<MaskBean> redoList = new ArrayList<>();
    private Paint paint;

    MaskOperate(IHost host) {
        super(host);
        // Brush and cursor widths are density-scaled, e.g. at density 3 the brush is 90 and the
        // cursor outline 2.1 screen pixels.
        float ddpi = host.getHostContext().getResources().getDisplayMetrics().density;
        paintWidth = ddpi * 30;
        cursorWidth = ddpi * 0.7f;
        cursorPoint = new PointF();
        cursorPoint.set(OFFSCREEN_POINT);
        paint = new Paint();

        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(paintWidth);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(5);
        paint.setPathEffect(cornerPathEffect);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setPaintColor(int color) {
        // Only the colors are stored; stroke beans keep no color, so a change recolors every
        // stroke on the next draw. An alpha of 0x88 (136) gives an overlay alpha of 68, i.e. 0x44.
        strokeColor = color;
        int alpha = Color.alpha(strokeColor);
        overlayColor = Color.argb(alpha / 2, Color.red(strokeColor),
                Color.green(strokeColor), Color.blue(strokeColor));
    }

    @Override
    public void setPaintWidth(int width) {
        // Does not touch the paint: startStroke reads this width, so only strokes begun later use
        // it.
        paintWidth = width;
    }

    @Override
    public void setEraseMode(boolean eraseMode) {
        // Read at startStroke, so a stroke in progress keeps the mode it began with.
        this.eraseMode = eraseMode;
    }

    @Override
    public boolean canUndo() {
        return maskList.size() > 0;
    }

    @Override
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void onTouchEvent(MotionEvent event, float touchX, float touchY) {
        // Only these four actions are handled; any other action value, including secondary-pointer
        // ones, leaves the stroke as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                finishStroke(touchX, touchY);
                break;
            case MotionEvent.ACTION_DOWN:
                startStroke(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(touchX, touchY);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelStroke(touchX, touchY);
                break;
        }
    }

    @Override
    public void redo() {
        if (redoList.size() > 0) {
            maskList.add(redoList.remove(redoList.size() - 1));
            invalidateView();
        }
    }

    @Override
    public void undo() {
        if (maskList.size() > 0) {
            redoList.add(maskList.remove(maskList.size() - 1));
            invalidateView();
        }
    }

    public Bitmap createMaskBitmap() {
        // Sized to the host's original width and height, the same bounds drawMask clips to;
        // painted strokes go down white over a black fill, erase strokes in black with DST_OUT.
        Bitmap bitmap = Bitmap.createBitmap(host.getOriginalWidth(),
                host.getOriginalHeight(), Bitmap.Config.RGB_565);
        bitmap.setHasAlpha(false);
        Canvas canvas = new Canvas(bitmap);
        int backgroundColor = 0xff000000;
        canvas.drawColor(backgroundColor);
        drawMask(canvas, false, 0xffffffff, 0xff000000);
        return bitmap;
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("key_mask_path_list", maskList);
        outState.putSerializable("key_mask_redo_list", redoList);
        outState.putSerializable("key_mask_current_paint_width", paintWidth);
        outState.putSerializable("key_mask_current_paint_color", strokeColor);
        outState.putSerializable("key_mask_is_erase_mode", eraseMode);
        outState.putSerializable("key_mask_is_foreground", foreground);
    }

    @Override
    public boolean canRedo() {
        return redoList.size() > 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreState(Bundle savedInstanceState) {
        ArrayList<MaskBean> list = (ArrayList<MaskBean>)
                savedInstanceState.getSerializable("key_mask_path_list");
        if (list != null) {
            maskList = list;
            for (MaskBean maskPath : maskList) {
                maskPath.restorePathState();
            }
            invalidateView(); // 通知View更新界面
        }

        ArrayList<MaskBean> redo = (ArrayList<MaskBean>)
                savedInstanceState.getSerializable("key_mask_redo_list");
        if (redo != null) {
            redoList = redo;
            for (MaskBean maskPath : redoList) {
                maskPath.restorePathState();
            }
            invalidateView(); // 通知View更新界面
        }

        // Each setting goes through its setter only when it differs from the current one, so a
        // restored color also recomputes overlayColor.
        boolean foreground = savedInstanceState.getBoolean("key_mask_is_foreground", this.foreground);
        if (this.foreground != foreground) {
            setForeground(foreground);
        }

        boolean eraseMode = savedInstanceState.getBoolean("key_mask_is_erase_mode", this.eraseMode);
        if (this.eraseMode != eraseMode) {
            setEraseMode(eraseMode);
        }

        float paintWidth = savedInstanceState.getFloat("key_mask_current_paint_width", this.paintWidth);
        if (this.paintWidth != paintWidth) {
            // The setter takes an int, so the width is truncated, e.g. 52.5 becomes 52.
            setPaintWidth((int) paintWidth);
        }

        int strokeColor = savedInstanceState.getInt("key_mask_current_paint_color", this.strokeColor);
        if (this.strokeColor != strokeColor) {
            setPaintColor(strokeColor);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips drawing when there is neither a stored stroke nor one in progress; foreground
        // picks the full stroke color, otherwise the half-alpha overlay.
        if (maskList.size() > 0 || drawing) {
            int color = foreground ? strokeColor : overlayColor;
            drawMask(canvas, false, color, 0xff000000);
        }
    }

    private void drawMask(Canvas canvas, boolean clearColor, int worldColor, int bgColor) {
        if (canvas == null) {
            return;
        }

        if (clearColor) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // The save count is recorded so the clip is undone exactly once: before the cursor while
        // drawing, or at the end otherwise.
        int restoreCount = canvas.getSaveCount();
        canvas.save();

        clipRect.set(0, 0, host.getOriginalWidth(), host.getOriginalHeight());
        canvas.clipRect(clipRect);

        for (MaskBean maskPath : maskList) {
            // The shared paint's color, mode and width are all set again before each path, since
            // the previous path may have left any of them changed.
            if (maskPath.isErase) {
                paint.setColor(bgColor);
                paint.setXfermode(dstOutXfermode);
            } else {
                paint.setColor(worldColor);
                paint.setXfermode(srcXfermode);
            }

            paint.setStrokeWidth(maskPath.paintWidth);
            canvas.drawPath(maskPath.getPath(), paint);
        }

        if (drawing) {
            if (currentMask.isErase) {
                paint.setColor(bgColor);
                paint.setXfermode(dstOutXfermode);
            } else {
                paint.setColor(worldColor);
                paint.setXfermode(srcXfermode);
            }

            paint.setStrokeWidth(currentMask.paintWidth);
            canvas.drawPath(currentMask.getPath(), paint);
            canvas.restoreToCount(restoreCount);

            // cursor ring outside the clip, outline width independent of zoom
            paint.setColor(0xffffffff);
            paint.setXfermode(srcXfermode);
            // Dividing by the view scale keeps the outline's on-screen thickness fixed: a 1.4
            // outline at scale 2 becomes 0.7 canvas units, which still shows as 1.4 pixels.
            paint.setStrokeWidth(cursorWidth / getScale(host.getCurrentMatrix()));
            // The radius is half the stroke width, so the ring outlines the brush footprint.
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, currentMask.paintWidth / 2, paint);
        }

        if (!drawing) {
            canvas.restoreToCount(restoreCount);
        }
    }

    private void continueStroke(float x, float y) {
        // Moves that arrive without a preceding down, or after a cancel, are ignored.
        if (drawing) {
            currentMask.lineTo(x, y);
            cursorPoint.set(x, y);
            invalidateView();
        }
    }

    private void finishStroke(float x, float y) {
        if (drawing) {
            // Stored as a copy because currentMask is reset right after and reused by the next
            // stroke.
            MaskBean finishedMask = new MaskBean(currentMask);
            maskList.add(finishedMask);
            redoList.clear();
        }
        // Runs even when no stroke was active, so the cursor is cleared on every lift.
        drawing = false;
        currentMask.reset();
        cursorPoint.set(OFFSCREEN_POINT);
        invalidateView();
    }

    private void startStroke(float x, float y) {
        currentMask.isErase = eraseMode;

        currentMask.reset();
        // moveTo followed by lineTo on the same point gives a zero-length segment, so a tap with
        // no movement still leaves a dot under the round cap.
        currentMask.moveTo(x, y);
        currentMask.lineTo(x, y);
        // Dividing by the current view scale keeps the brush the same size on screen at any zoom:
        // a width of 90 at scale 2 stores 45.
        currentMask.paintWidth = 1.0f / getScale(host.getCurrentMatrix()) * paintWidth;

        cursorPoint.set(x, y);
        drawing = true;
        invalidateView();
    }

    private void cancelStroke(float x, float y) {
        // Discards the stroke without adding it to maskList or touching redoList.
        drawing = false;
        currentMask.reset();
        cursorPoint.set(OFFSCREEN_POINT);
        invalidateView();
    }

    private void invalidateView() {
        host.invalidate();
    }
}
