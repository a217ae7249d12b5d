/*
 * Shows a bitmap through one picture-to-view matrix and routes touches. One finger is mapped into
 * picture coordinates and handed to whichever of the three operates is current. A second finger
 * turns the gesture into pinch zoom and pan of that same matrix. Every operate reads the matrix
 * through the host interface, and the content is drawn through it twice: once for the view, and
 * once, enlarged about the finger, for the zoom view. The callback is told after each finished
 * stroke or deletion so the screen can refresh its buttons.
 */
package com.yy.flowimage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Shows the picture to animate and edits it with one finger in the chosen mode: arrows (1), mask
 * (2) or anchors (4). Two fingers move and zoom the picture. While a finger draws, a zoom view in
 * a corner shows the spot under it, enlarged.
 */
public class GestureImageView extends View implements IHost {
    private static final int MODE_ANIMATE = 1;
    private static final int MODE_MASK = 2;
    private static final int MODE_ANCHOR = 4;
    /**
     * The zoom view enlarges twice as much as the view's own current zoom.
     */
    private static final float ZOOM_FACTOR = 2f;

    private Bitmap bitmap;
    /**
     * fitImage sets this matrix, transform changes it, and operates read it through
     * getCurrentMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch inverse of matrix. forward recomputes it on every touch, because a pinch may have
     * changed matrix since the last one.
     */
    private final Matrix inverse = new Matrix();
    private final float[] point = new float[2];
    private float minScale;
    private boolean adjustWhenViewSizeChanged;
    private ICallback callback;

    private final AnimateOperate animateOperate;
    private final MaskOperate maskOperate;
    private final AnchorOperate anchorOperate;
    private BaseOperate operate;

    /**
     * One finger edits; once a second finger comes down the gesture moves and zooms until all
     * fingers are up.
     */
    private boolean editing;
    private boolean transforming;
    /**
     * Finger spacing and midpoint from the previous pinch step. transform works in increments
     * measured from these.
     */
    private float lastDistance;
    private float lastMidX;
    private float lastMidY;
    /**
     * View coordinates of the first finger at its last forwarded event. The zoom view centres on
     * this point.
     */
    private float touchX;
    private float touchY;

    /**
     * A size of 0 turns the zoom view off, because onDraw checks zoomViewSize > 0.
     */
    private int zoomViewSize;
    private int zoomViewBgColor;
    private int zoomViewBorderColor;
    private int zoomViewBorderWidth;
    private int zoomViewShape;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path zoomClip = new Path();
    private final RectF zoomRect = new RectF();
    /**
     * One listener instance goes with every showDeleteButton call. When tapped, it deletes in
     * whatever mode is current at that moment.
     */
    private final View.OnClickListener deleteListener = v -> deleteSelected();

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animateOperate = new AnimateOperate(this);
        maskOperate = new MaskOperate(this);
        anchorOperate = new AnchorOperate(this);
        // Arrow mode is active until setOperateMode picks another.
        operate = animateOperate;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the view has no size, so fitImage does nothing; onSizeChanged fits the
        // picture once the size is known.
        fitImage();
        invalidate();
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public ICallback getCallback() {
        return callback;
    }

    /**
     * The smallest zoom, in view pixels per picture pixel.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * When set, a change of the view's size fits the picture into the view again.
     */
    public void setAdjustWhenViewSizeChanged(boolean adjust) {
        this.adjustWhenViewSizeChanged = adjust;
    }

    public void setZoomViewSize(int size) {
        this.zoomViewSize = size;
    }

    public void setZoomViewBgColor(int color) {
        this.zoomViewBgColor = color;
    }

    public void setZoomViewBorder(int color, int width) {
        this.zoomViewBorderColor = color;
        this.zoomViewBorderWidth = width;
    }

    /**
     * 1 for a round zoom view, anything else for a square one.
     */
    public void setZoomViewShape(int shape) {
        this.zoomViewShape = shape;
    }

    public void setOperateMode(int mode) {
        // Any value other than 2 or 4, including 0, selects arrow mode.
        if (mode == MODE_MASK) {
            operate = maskOperate;
        } else if (mode == MODE_ANCHOR) {
            operate = anchorOperate;
        } else {
            operate = animateOperate;
        }
        // Exactly one operate is marked foreground; the other two are drawn faded.
        animateOperate.setForeground(operate == animateOperate);
        maskOperate.setForeground(operate == maskOperate);
        anchorOperate.setForeground(operate == anchorOperate);
        invalidate();
    }

    public void setMaskMode(boolean isErase) {
        maskOperate.setEraseMode(isErase);
    }

    public void setMaskPaintColor(int color) {
        maskOperate.setPaintColor(color);
        invalidate();
    }

    public void setMaskPaintWidth(int width) {
        maskOperate.setPaintWidth(width);
    }

    /**
     * The mask at the picture's size: white where painted, black elsewhere.
     */
    public Bitmap getMaskBitmap() {
        return maskOperate.createMaskBitmap();
    }

    public boolean canUndo() {
        return operate.canUndo();
    }

    public boolean canRedo() {
        return operate.canRedo();
    }

    public void undo() {
        // Undo and redo act only on the current mode's history. The delete button is refreshed
        // because the selection may change.
        operate.undo();
        updateDeleteButton();
    }

    public void redo() {
        operate.redo();
        updateDeleteButton();
    }

    /**
     * Whether an arrow or anchor is selected in the current mode.
     */
    public boolean getSelectedState() {
        return operate.hasSelected();
    }

    public void deleteSelected() {
        operate.deleteSelected();
        updateDeleteButton();
        // The callback is told because a deletion changes what can be undone.
        if (callback != null) {
            callback.notifyCanUndoRedoStateChanged();
        }
    }

    private void updateDeleteButton() {
        if (callback != null) {
            // The button follows the current operate's selection.
            callback.showDeleteButton(operate.hasSelected(), deleteListener);
        }
    }

    public void saveInstanceState(Bundle outState) {
        // All three operates write into the same bundle, and restoreInstanceState reads them back
        // in the same order.
        animateOperate.saveState(outState);
        maskOperate.saveState(outState);
        anchorOperate.saveState(outState);
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        animateOperate.restoreState(savedInstanceState);
        maskOperate.restoreState(savedInstanceState);
        anchorOperate.restoreState(savedInstanceState);
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public int getOriginalWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getOriginalHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public Matrix getCurrentMatrix() {
        // This is the live matrix, so callers see later pans and zooms.
        return matrix;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The picture is fitted on first layout (old size 0). On later size changes it is fitted
        // only when the flag is set; otherwise the current pan and zoom are kept.
        if (adjustWhenViewSizeChanged || oldw == 0 || oldh == 0) {
            fitImage();
        }
    }

    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000x500 picture in a 1080x1920 view gives min(1.08, 3.84) = 1.08.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // This centres the scaled picture. In the example it is 1080x540, shifted down by (1920 -
        // 540) / 2 = 690.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    private float fitScale() {
        // Same scale fitImage uses. transform takes 8 times this as the largest zoom and only
        // calls it once a bitmap is set.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false leaves the gesture unclaimed while there is no picture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts as an edit by the first finger.
                editing = true;
                transforming = false;
                forward(event, MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (editing) {
                    // The operate receives a cancel so it drops the unfinished stroke. editing
                    // stays false until all fingers are up, so this gesture edits no further.
                    forward(event, MotionEvent.ACTION_CANCEL);
                    editing = false;
                }
                transforming = true;
                // Seeds the pinch baseline from pointers 0 and 1, so the first transform step
                // starts with no jump.
                lastDistance = distance(event);
                lastMidX = (event.getX(0) + event.getX(1)) / 2f;
                lastMidY = (event.getY(0) + event.getY(1)) / 2f;
                break;
            case MotionEvent.ACTION_MOVE:
                // After one of two fingers lifts, one pointer is left, transforming is still true
                // and editing is false, so moves are ignored until ACTION_UP.
                if (transforming && event.getPointerCount() >= 2) {
                    transform(event);
                } else if (editing) {
                    forward(event, MotionEvent.ACTION_MOVE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (editing) {
                    forward(event, MotionEvent.ACTION_UP);
                    // Lifting the finger may have selected or drawn something, so the delete
                    // button and undo state are refreshed.
                    updateDeleteButton();
                    if (callback != null) {
                        callback.notifyCanUndoRedoStateChanged();
                    }
                }
                editing = false;
                transforming = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (editing) {
                    forward(event, MotionEvent.ACTION_CANCEL);
                }
                editing = false;
                transforming = false;
                break;
        }
        // The view redraws after every event, so the zoom view follows the finger and disappears
        // on up.
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Hands the first finger to the operate, in picture coordinates.
     */
    private void forward(MotionEvent event, int action) {
        touchX = event.getX(0);
        touchY = event.getY(0);
        // Example: a matrix with scale 2 and translate (40, 0) maps a touch at (240, 100) to
        // picture point (100, 50).
        matrix.invert(inverse);
        point[0] = touchX;
        point[1] = touchY;
        inverse.mapPoints(point);
        // The copy lets the action be overridden without changing the event the system passed in.
        // It is recycled as soon as the operate returns.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setAction(action);
        operate.onTouchEvent(copy, point[0], point[1]);
        copy.recycle();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void transform(MotionEvent event) {
        float distance = distance(event);
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        float current = getScale();
        // The factor falls back to 1 when the previous spacing is 0, which avoids dividing by
        // zero.
        float factor = lastDistance > 0 ? distance / lastDistance : 1f;
        // Example: fitScale 1.08, current 8 and factor 1.2 ask for 9.6. That is capped at 8.64, so
        // the applied factor becomes 1.08.
        float target = Math.max(minScale, Math.min(fitScale() * 8, current * factor));
        factor = target / current;
        // Scaling about the previous midpoint and then shifting by how far the midpoint moved
        // keeps the picture point under the fingers following them.
        matrix.postScale(factor, factor, lastMidX, lastMidY);
        matrix.postTranslate(midX - lastMidX, midY - lastMidY);
        lastDistance = distance;
        lastMidX = midX;
        lastMidY = midY;
    }

    /**
     * The matrix only scales and translates, so MSCALE_X is the zoom.
     */
    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        drawContent(canvas, matrix);
        // The zoom view shows only while a finger is editing.
        if (editing && zoomViewSize > 0) {
            drawZoomView(canvas);
        }
    }

    private void drawContent(Canvas canvas, Matrix contentMatrix) {
        canvas.save();
        canvas.concat(contentMatrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // the mask erases with DST_OUT, so it is drawn in a layer of its own
        int layer = canvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null);
        maskOperate.onDraw(canvas);
        canvas.restoreToCount(layer);
        animateOperate.onDraw(canvas);
        anchorOperate.onDraw(canvas);
        canvas.restore();
    }

    /**
     * In the top left corner, or the top right one when the finger is there.
     */
    private void drawZoomView(Canvas canvas) {
        // Example: with size 200 and a touch at (100, 150), both values are under 240, so the zoom
        // view moves to the top right.
        float left = touchX < zoomViewSize * 1.2f && touchY < zoomViewSize * 1.2f ? getWidth() - zoomViewSize : 0;
        zoomRect.set(left, 0, left + zoomViewSize, zoomViewSize);
        zoomClip.reset();
        if (zoomViewShape == 1) {
            zoomClip.addCircle(zoomRect.centerX(), zoomRect.centerY(), zoomViewSize / 2f, Path.Direction.CW);
        } else {
            zoomClip.addRect(zoomRect, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(zoomClip);
        canvas.drawColor(zoomViewBgColor);
        // A copy, so the view's matrix is left untouched.
        Matrix zoomMatrix = new Matrix(matrix);
        zoomMatrix.postScale(ZOOM_FACTOR, ZOOM_FACTOR, touchX, touchY);
        // Example: a touch at (300, 400) stays fixed while scaling, then the shift by (-200, -300)
        // puts it at the zoom rect's centre (100, 100).
        zoomMatrix.postTranslate(zoomRect.centerX() - touchX, zoomRect.centerY() - touchY);
        drawContent(canvas, zoomMatrix);
        canvas.restore();
        // The border is stroked after the clip is restored, so the outer half of the stroke is not
        // cut away.
        if (zoomViewBorderWidth > 0) {
            borderPaint.setColor(zoomViewBorderColor);
            borderPaint.setStrokeWidth(zoomViewBorderWidth);
            canvas.drawPath(zoomClip, borderPaint);
        }
    }
}
