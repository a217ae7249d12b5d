// Replacement for PhotoDraweeView (bi.photo.draweeview, not served), written from its callers: a Fresco drawee that shows a photo which pinches, pans and double-taps to zoom.
package bi.photo.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Zooms and pans the drawn photo through one matrix: onTouchEvent feeds a pinch detector and a
 * gesture detector, and fitBounds keeps the image over the view after each change. Unlike the
 * PhotoDraweeView library, zoom changes here jump without animation, and a fling does not carry
 * the photo on. A double tap goes straight from the fitted size to three times it and back, where
 * the library first steps to a middle scale.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private int imageWidth = -1;
    private int imageHeight = -1;
    private OnPhotoTapListener photoTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                fitBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(getScale() > 1.01f ? 1f / getScale() : MAX_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoDraweeView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else if (photoTapListener != null) {
                    photoTapListener.onOutsidePhotoTap();
                }
                return true;
            }
        });
    }

    /** The size of the loaded image, which sets the zoom and pan bounds; the zoom starts again. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        matrix.reset();
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        float applied = target / getScale();
        matrix.postScale(applied, applied, focusX, focusY);
        fitBounds();
    }

    /** Where the image is drawn: fitted into the view, then zoomed and panned. */
    private RectF getDisplayRect() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        RectF rect;
        if (imageWidth > 0 && imageHeight > 0) {
            float fit = Math.min(width * 1f / imageWidth, height * 1f / imageHeight);
            float w = imageWidth * fit;
            float h = imageHeight * fit;
            rect = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            rect = new RectF(0, 0, width, height);
        }
        matrix.mapRect(rect);
        return rect;
    }

    /** Keeps the zoomed image over the view: centred when smaller, edge to edge when larger. */
    private void fitBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, a pager around the photo does not take the drag.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
