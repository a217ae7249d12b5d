/*
 * Shows a drawable through one Matrix that every transform goes to. applyInitTransform builds it
 * to turn and fit the picture, the scale detector and pans post onto it, and setImageMatrix keeps
 * that same matrix in force. cropBitmap replays the matrix on an offscreen canvas, so the cut-out
 * matches what is on screen. decodeBitmap is a separate helper that loads a downsampled picture to
 * show here.
 */
package com.yy.bi.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/**
 * An image the user moves with one finger and zooms with two, drawn through its own matrix. The
 * part under a rectangle of the view can be cut out as a bitmap.
 */
public class GestureZoomImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Degrees fed to postRotate by applyInitTransform; kept until set again.
     */
    private int initRotationDegree;
    /**
     * Centroid of the pointers at the last event, so a move pans by how far the centroid shifted.
     */
    private float lastX;
    private float lastY;
    /**
     * Pointer count at the last event. It is 0 after the gesture ends, so the next touch resets
     * the centroid instead of panning.
     */
    private int activePointers;

    public GestureZoomImageView(Context context) {
        this(context, null);
    }

    public GestureZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, composed after any earlier pan or zoom.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * The turn the picture needs to show upright (its EXIF rotation), applied by applyInitTransform.
     */
    public void setInitRotationDegree(int degree) {
        initRotationDegree = degree;
    }

    /**
     * Turns the picture upright and fits it, centred, into the view.
     */
    public void applyInitTransform() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Before layout the view's size is 0 and the fit scale would divide by it, so the work is
        // posted to run again later.
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::applyInitTransform);
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        matrix.reset();
        // Rotating about the picture's centre can move its bounds into negative coordinates;
        // mapRect measures them and the first translate brings them back to the origin. Example: a
        // 400x200 picture turned 90 degrees spans (100,-100)-(300,300). In a 1000x1000 view the
        // scale is min(1000/200, 1000/400) = 2.5, giving 500x1000, which is shifted right by 250
        // to centre it.
        matrix.postRotate(initRotationDegree, dw / 2f, dh / 2f);
        RectF bounds = new RectF(0, 0, dw, dh);
        matrix.mapRect(bounds);
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bounds.width() * scale) / 2f, (getHeight() - bounds.height() * scale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageMatrix(Matrix m) {
        // Copies a matrix set from outside into the field so gestures keep building on what is
        // shown; the field itself is what the view receives.
        if (m != matrix) {
            matrix.set(m);
        }
        super.setImageMatrix(matrix);
    }

    /**
     * What the view shows inside cropRect (view pixels), scaled to outWidth x outHeight.
     */
    public Bitmap cropBitmap(Rect cropRect, int outWidth, int outHeight) {
        // Width and height are at least 1 because createBitmap rejects 0. With nothing to draw,
        // this transparent bitmap is returned.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, outWidth), Math.max(1, outHeight), Bitmap.Config.ARGB_8888);
        Drawable d = getDrawable();
        if (d == null || cropRect.width() <= 0 || cropRect.height() <= 0) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // Canvas operations apply to what is drawn in reverse order. The drawable goes through the
        // view matrix, then is shifted so the crop corner is the origin, then scaled to the
        // output. Example: cropping (50,50)-(250,150) into 400x200 scales by 2, so view point
        // (50,50) lands on (0,0).
        canvas.scale(outWidth / (float) cropRect.width(), outHeight / (float) cropRect.height());
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.concat(matrix);
        d.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view that is not clickable passes touches on untouched.
        if (!isClickable()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int pointers = event.getPointerCount();
        float x = 0;
        float y = 0;
        // Averaging all pointers gives one position, so a two-finger gesture also pans while it
        // zooms.
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointers;
        y /= pointers;
        // When a finger is added or lifted the centroid jumps; resetting the last position keeps
        // that jump from being applied as a pan.
        if (pointers != activePointers) {
            lastX = x;
            lastY = y;
            activePointers = pointers;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointers = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Decodes a picture no larger than needed for maxWidth x maxHeight (sampled down by powers of
     * two); null when it cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample while the halved picture still covers both limits. Example: for
            // 4000x3000 with limits of 1000x1000, sample 2 passes (2000x1500) but sample 4 would
            // leave 750 rows, so 2 is kept.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // The stream is opened again because the bounds pass consumed the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure to open or decode gives null.
            return null;
        }
    }
}
