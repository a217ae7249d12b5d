package com.duowan.bi.doutu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.duowan.bi.doutu.bean.CanvasTextDrawer;
import com.duowan.bi.doutu.bean.DouTuTxt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The layer of text boxes over the picture being made into a sticker. Boxes are picked with a tap,
 * moved by dragging, resized by their bottom right handle and removed by their top left one. The
 * boxes are kept in view pixels; scale (view pixels per picture pixel) maps them onto the picture
 * when it is saved.
 */
public class DouTuEditSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnDoutuTxtOperateListener {
        /** A tap; txt is the box tapped, or null. */
        void singleTabEvent(DouTuTxt txt);

        void doubleClick(DouTuTxt txt);

        /** A tap on the more handle. */
        void moreClick(DouTuTxt txt);

        /** The box was removed. */
        void deleteClick(DouTuTxt txt);
    }

    private final List<DouTuTxt> texts = new ArrayList<>();
    private DouTuTxt current;
    private boolean generating;
    private float scale = 1;
    private OnDoutuTxtOperateListener listener;
    private final GestureDetector gestureDetector;
    /** What the finger holds since it went down: 1 a box, 2 a resize handle, 0 nothing. */
    private int dragMode;

    public DouTuEditSurfaceView(Context context) {
        this(context, null);
    }

    public DouTuEditSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragMode = 0;
                if (current != null && current.isOnMore(e.getX(), e.getY())) {
                    dragMode = 2;
                } else {
                    DouTuTxt hit = findText(e.getX(), e.getY());
                    if (hit != null) {
                        current = hit;
                        dragMode = 1;
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                if (current != null && current.isOnDelete(x, y)) {
                    DouTuTxt removed = current;
                    texts.remove(removed);
                    current = texts.isEmpty() ? null : texts.get(texts.size() - 1);
                    redraw();
                    if (listener != null) {
                        listener.deleteClick(removed);
                    }
                    return true;
                }
                if (current != null && current.isOnMore(x, y)) {
                    if (listener != null) {
                        listener.moreClick(current);
                    }
                    return true;
                }
                DouTuTxt hit = findText(x, y);
                if (hit != null) {
                    current = hit;
                    redraw();
                }
                if (listener != null) {
                    listener.singleTabEvent(hit);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                DouTuTxt hit = findText(e.getX(), e.getY());
                if (hit != null) {
                    current = hit;
                    redraw();
                }
                if (listener != null) {
                    listener.doubleClick(hit);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (current == null || dragMode == 0) {
                    return false;
                }
                if (dragMode == 2) {
                    current.resizeBy(-distanceX, -distanceY);
                } else {
                    current.moveBy(-distanceX, -distanceY);
                }
                redraw();
                return true;
            }
        });
    }

    private DouTuTxt findText(float x, float y) {
        // The top-most box wins.
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i).contains(x, y)) {
                return texts.get(i);
            }
        }
        return null;
    }

    public void setOnEditClickListener(OnDoutuTxtOperateListener listener) {
        this.listener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale <= 0 ? 1 : scale;
    }

    /**
     * While a sticker is generated the boxes can't be touched and their frames are hidden.
     */
    public void setGenerate(boolean generating) {
        this.generating = generating;
        redraw();
    }

    /**
     * Adds a box and selects it.
     */
    public void addText(String text, int left, int top, int right, int bottom, int bgColor) {
        DouTuTxt txt = new CanvasTextDrawer(getResources(), text, left, top, right, bottom, bgColor);
        texts.add(txt);
        current = txt;
        redraw();
    }

    public DouTuTxt getCurrEditDoutuTxt() {
        return current;
    }

    public void redraw() {
        SurfaceHolder holder = getHolder();
        if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (DouTuTxt txt : texts) {
                txt.draw(canvas);
            }
            if (current != null && !generating) {
                current.drawFrame(canvas);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (generating) {
            return false;
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * A copy of a picture (a GIF frame, say) with the boxes drawn on it; null if the copy can't be
     * made. The frame itself is left as it was.
     */
    public Bitmap drawEditContent(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        Bitmap result;
        try {
            result = frame.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        canvas.scale(1 / scale, 1 / scale);
        for (DouTuTxt txt : texts) {
            txt.draw(canvas);
        }
        return result;
    }

    /**
     * Draws the boxes on the picture in src and saves it as a JPEG in dest.
     */
    public boolean saveBitmap(File src, File dest) {
        Bitmap picture = BitmapFactory.decodeFile(src.getAbsolutePath());
        if (picture == null) {
            return false;
        }
        Bitmap result = drawEditContent(picture);
        picture.recycle();
        if (result == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            return result.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        } finally {
            result.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
