/*
 * Draws a bitmap through an image matrix that is first fitted to the view and then changed by
 * pinch zoom and one-finger drag. The constructor builds a repeating chequer shader that onDraw
 * fills under the picture's mapped rectangle before the picture is drawn. setImageBitmap and size
 * changes refit the matrix, discarding any zoom or pan. getInvertMatrix returns the inverse of the
 * same matrix, so callers can turn view coordinates into bitmap pixels.
 */
package com.duowan.bi.biz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture shown whole in the middle of the view, over a grey-and-white chequer where it is
 * see-through. With scaling on, two fingers zoom it and one finger moves it. getInvertMatrix maps
 * view positions back to the picture's own pixels (to draw what lies over the view onto the
 * picture).
 */
public class TransparentBgScaleImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private final Paint checkerPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private boolean enableScale = true;
    private float lastX;
    private float lastY;

    public TransparentBgScaleImageView(Context context) {
        this(context, null);
    }

    public TransparentBgScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the ImageView draw through imageMatrix, which every gesture and
        // fit updates via setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        int cell = (int) (8 * context.getResources().getDisplayMetrics().density);
        // The tile is 2×2 cells of 8 dp each: white with grey at the top-left and bottom-right,
        // repeated in both directions to form the chequer.
        Bitmap checker = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(checker);
        canvas.drawColor(Color.WHITE);
        Paint grey = new Paint();
        grey.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRect(0, 0, cell, cell, grey);
        canvas.drawRect(cell, cell, cell * 2, cell * 2, grey);
        checkerPaint.setShader(new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // A new bitmap is always refitted, so zoom and pan from the previous picture are dropped.
        fitCenter();
    }

    public void setEnableScale(boolean enable) {
        this.enableScale = enable;
    }

    /** View position to picture pixel. */
    public Matrix getInvertMatrix() {
        // A new Matrix each call, so callers may change it freely; if imageMatrix cannot be
        // inverted, Matrix.invert returns false and leaves this one as the identity.
        Matrix invert = new Matrix();
        imageMatrix.invert(invert);
        return invert;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizing refits the picture, dropping the user's zoom and pan.
        fitCenter();
    }

    private void fitCenter() {
        // Before layout the view has no size, so fitting waits until onSizeChanged.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and centres the picture, e.g. 400×200 in a 1000×1000 view
        // scales by 2.5 to 1000×500, placed 250 px from the top.
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The chequer covers only the picture's on-screen rectangle, and super then draws the
            // bitmap over it, so it shows only through transparent pixels.
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(shown);
            canvas.drawRect(shown, checkerPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableScale || bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is in progress, so two-finger gestures only
                // zoom.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                // The last position is updated on every move, even while scaling, so panning
                // resumes without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the reference point moves to another finger still down, so
                // the next move does not jump by the distance between fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        // The whole gesture is consumed so that later move and up events keep coming to this view.
        return true;
    }
}
