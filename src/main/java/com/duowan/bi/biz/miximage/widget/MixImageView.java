/*
 * A touch layer holding a list of stickers. Each sticker is a bitmap with a centre, a size and a
 * rotation in view pixels, and the stickers are painted in list order, so the last one is on top.
 * Adding goes through createSticker, which also records the picture's bounds from the offset, and
 * then through addLoaded. This happens at once for files and drawables, and later on the UI thread
 * when the image pipeline delivers a remote picture. Touches drive the mode field: a down chooses
 * delete, scale handle or drag; a second finger switches to pinch; moves apply the current mode;
 * lifting a finger resets it. drawStickers paints the same stickers, without frame or handles,
 * onto another canvas through a given matrix.
 */
package com.duowan.bi.biz.miximage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.duowan.bi.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer over the picture being decorated (it lies exactly over the picture's view).
 * Stickers (pictures from an address or a file, or drawables) are added at a point with a size;
 * a tap selects one, dragging moves it (its centre stays on the picture), the corner handle (or
 * two fingers) scales and turns it, the other corner removes it. drawStickers draws the stickers
 * onto the picture itself, through the picture view's inverse matrix.
 */
public class MixImageView extends View {

    /**
     * width and height are the size shown on screen in view pixels, independent of the bitmap's
     * own pixel size; matrix() bridges the two.
     */
    private static class Sticker {
        Bitmap bitmap;
        float centerX;
        float centerY;
        float width;
        float height;
        float rotation;

        Matrix matrix() {
            Matrix m = new Matrix();
            if (bitmap != null) {
                // Example: a 200×100 bitmap shown at 100×50, centred at (300,400) and turned 90°.
                // The matrix scales it by 0.5, shifts it by (-50,-25) to put its centre at the
                // origin, turns it about that centre, then moves it to (300,400). Rotating before
                // the shift would turn the sticker about its top-left corner instead.
                m.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
            }
            m.postTranslate(-width / 2, -height / 2);
            m.postRotate(rotation);
            m.postTranslate(centerX, centerY);
            return m;
        }

        /** A view point in the sticker's own unrotated frame, centred on it. */
        float[] toLocal(float x, float y) {
            Matrix m = new Matrix();
            m.postTranslate(-centerX, -centerY);
            // Undoes the translation and then the rotation, but not the scaling, so the result is
            // in display units with (0,0) at the sticker's centre.
            m.postRotate(-rotation);
            float[] p = {x, y};
            m.mapPoints(p);
            return p;
        }

        boolean contains(float x, float y) {
            float[] p = toLocal(x, y);
            // For a 100×50 sticker, the local point (40,-20) is inside and (60,0) is outside;
            // toLocal has already removed any rotation.
            return Math.abs(p[0]) <= width / 2 && Math.abs(p[1]) <= height / 2;
        }

        /** The view position of a corner: sx, sy = -1 or 1. */
        float[] corner(int sx, int sy) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            m.postTranslate(centerX, centerY);
            // For an unrotated 100×50 sticker centred at (300,400), corner(1,1) gives (350,425).
            float[] p = {sx * width / 2, sy * height / 2};
            m.mapPoints(p);
            return p;
        }
    }

    /**
     * Gesture state kept in mode between touch events; it is set on down or second-finger down and
     * cleared when a finger lifts.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon;
    private final Drawable scaleIcon;
    /**
     * 24 dp. The icon is drawn handleSize wide, but onHandle accepts touches up to handleSize away
     * in each direction, so the hit box is twice the icon's size.
     */
    private final float handleSize;
    /**
     * 24 dp; the lower bound for each side, applied when a sticker is created and when it is
     * scaled.
     */
    private final float minSize;
    private Sticker selected;
    private boolean editable = true;
    /**
     * Only stored and returned here; createSticker uses its own refer argument.
     */
    private boolean zoomRefer = true;
    /**
     * Only stored and returned here; nothing in this class reads it for drawing.
     */
    private float scale = 1f;
    /** Where the picture lies in this view; stickers' centres stay inside. */
    private final RectF imageBounds = new RectF();

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    /**
     * Values captured when a scale or pinch begins. applyScaleRotate works from these rather than
     * from the current values, so successive moves do not compound.
     */
    private float startDistance;
    private float startAngle;
    private float startWidth;
    private float startHeight;
    private float startRotation;

    public MixImageView(Context context) {
        this(context, null);
    }

    public MixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleSize = 24 * density;
        minSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(1.5f * density);
        // Dashes of 12 px with gaps of 8 px, in raw pixels not scaled by density.
        framePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        // A dark shadow under the white frame keeps it visible over light areas of the picture.
        framePaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.sticker_ic_delete);
        scaleIcon = ContextCompat.getDrawable(context, R.drawable.sticker_ic_scale);
    }

    /** Draws the layer above the picture below it. */
    public void setZOrderOnTop(boolean onTop) {
        if (onTop) {
            // bringToFront only reorders this view within its parent; passing false does nothing.
            bringToFront();
        }
    }

    /**
     * @param refer true when the picture fills the view's width (gaps above and below), false when
     *              it fills the height
     */
    public void setZoomRefer(boolean refer) {
        this.zoomRefer = refer;
    }

    public boolean getZoomRefer() {
        return zoomRefer;
    }

    /** The picture's pixels to view pixels. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** Not editable: no frame, no handles, no touches (while the result is made). */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            // The selection is dropped so that no frame is drawn; after editing is turned back on,
            // nothing is selected until the next tap.
            selected = null;
        }
        invalidate();
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /** Removes every sticker. */
    public void reset() {
        for (Sticker sticker : stickers) {
            if (sticker.bitmap != null) {
                // Each bitmap is recycled; onDraw and drawStickers skip recycled bitmaps.
                sticker.bitmap.recycle();
            }
        }
        stickers.clear();
        selected = null;
        invalidate();
    }

    /**
     * Adds a sticker from an address or file path, centred on x, y (view pixels).
     *
     * @param rotation the sticker's turn in degrees
     * @param offset   the gap between this view and the picture on the refer axis
     * @param refer    see setZoomRefer
     */
    public void addSticker(String url, int x, int y, int width, int height, int rotation, int offset, boolean refer) {
        // An empty url adds nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Sticker sticker = createSticker(x, y, width, height, rotation, offset, refer);
        // Absolute paths and file: URIs are decoded right away on the calling thread. A file that
        // is missing or cannot be decoded is dropped without any notice.
        if (url.startsWith("/") || url.startsWith("file:")) {
            String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
            sticker.bitmap = decodeFile(path, width, height);
            if (sticker.bitmap != null) {
                addLoaded(sticker);
            }
            return;
        }
        // Any other address goes through the Fresco pipeline. The sticker, already built with its
        // place and size, is added only when a decoded bitmap arrives, delivered on the UI thread
        // by this executor; on failure nothing is added.
        ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The pipeline's bitmap is released after this call.
                    sticker.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    addLoaded(sticker);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /** Adds a drawable as a sticker; see addSticker. */
    public void addResSticker(@DrawableRes int resId, int x, int y, int width, int height, int rotation, int offset, boolean refer) {
        Sticker sticker = createSticker(x, y, width, height, rotation, offset, refer);
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable == null) {
            return;
        }
        // A drawable without an intrinsic size, such as a plain colour, is rendered at the
        // requested size. Math.max keeps a zero size from reaching createBitmap; for example, an
        // intrinsic size of 0 with a requested width of 0 gives 1.
        int w = Math.max(1, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width);
        int h = Math.max(1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        sticker.bitmap = bitmap;
        addLoaded(sticker);
    }

    private Sticker createSticker(int x, int y, int width, int height, int rotation, int offset, boolean refer) {
        if (refer) {
            // imageBounds is shared by every sticker and rewritten on each add, so dragging is
            // clamped to the bounds from the latest add. For example, with a 1080×1920 view, refer
            // true and an offset of 300, the bounds are (0,300,1080,1620).
            imageBounds.set(0, offset, getWidth(), getHeight() - offset);
        } else {
            imageBounds.set(offset, 0, getWidth() - offset, getHeight());
        }
        Sticker sticker = new Sticker();
        sticker.centerX = x;
        sticker.centerY = y;
        // Sizes below minSize are raised to it; at density 3, minSize is 72, so a requested width
        // of 40 becomes 72.
        sticker.width = Math.max(minSize, width);
        sticker.height = Math.max(minSize, height);
        sticker.rotation = rotation;
        return sticker;
    }

    private static Bitmap decodeFile(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still meets the target. For a 1000×800 file
        // and a 200×200 target: sample 2 passes (500, 400), sample 4 passes (250, 200), and sample
        // 8 fails (125), so the file decodes at 250×200. Math.max(…, 1) stops a zero target from
        // keeping the loop going once the quotient reaches 0, and an unreadable header (sizes of
        // -1) skips the loop.
        while (options.outWidth / (sample * 2) >= Math.max(width, 1) && options.outHeight / (sample * 2) >= Math.max(height, 1)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void addLoaded(Sticker sticker) {
        stickers.add(sticker);
        // A new sticker becomes the selection only while the view is editable.
        selected = editable ? sticker : null;
        invalidate();
    }

    /**
     * Draws the stickers (no frames) onto a canvas of the picture's own pixels.
     *
     * @param invert the picture view's view-to-picture matrix
     */
    public void drawStickers(Canvas canvas, Matrix invert) {
        canvas.save();
        if (invert != null) {
            // Sticker geometry is in view pixels; concatenating the matrix maps it onto the target
            // canvas's pixels. A null matrix draws in view coordinates.
            canvas.concat(invert);
        }
        // Iterates over a snapshot, so changes to the list do not disturb this loop.
        for (Sticker sticker : new ArrayList<>(stickers)) {
            if (sticker.bitmap != null && !sticker.bitmap.isRecycled()) {
                canvas.drawBitmap(sticker.bitmap, sticker.matrix(), bitmapPaint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is paint order, so the last sticker is drawn on top, which matches
        // findSticker's search from the end.
        for (Sticker sticker : stickers) {
            if (sticker.bitmap != null && !sticker.bitmap.isRecycled()) {
                canvas.drawBitmap(sticker.bitmap, sticker.matrix(), bitmapPaint);
            }
        }
        // The frame joins the four rotated corners. Delete sits at the top-left corner and scale
        // at the bottom-right, the same corners onTouchEvent tests.
        if (editable && selected != null) {
            float[] tl = selected.corner(-1, -1);
            float[] tr = selected.corner(1, -1);
            float[] br = selected.corner(1, 1);
            float[] bl = selected.corner(-1, 1);
            canvas.drawLine(tl[0], tl[1], tr[0], tr[1], framePaint);
            canvas.drawLine(tr[0], tr[1], br[0], br[1], framePaint);
            canvas.drawLine(br[0], br[1], bl[0], bl[1], framePaint);
            canvas.drawLine(bl[0], bl[1], tl[0], tl[1], framePaint);
            drawHandle(canvas, deleteIcon, tl);
            drawHandle(canvas, scaleIcon, br);
        }
    }

    private void drawHandle(Canvas canvas, Drawable icon, float[] at) {
        if (icon == null) {
            return;
        }
        int half = (int) (handleSize / 2);
        // The icon is centred on the corner, in a square handleSize wide.
        icon.setBounds((int) at[0] - half, (int) at[1] - half, (int) at[0] + half, (int) at[1] + half);
        icon.draw(canvas);
    }

    private boolean onHandle(float[] at, float x, float y) {
        return Math.abs(at[0] - x) <= handleSize && Math.abs(at[1] - y) <= handleSize;
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the end, so the topmost sticker under the finger wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through to the views below while editing is off.
        if (!editable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                // The delete handle is tested before the scale handle, so a touch that hits both
                // deletes the sticker.
                if (selected != null && onHandle(selected.corner(-1, -1), x, y)) {
                    stickers.remove(selected);
                    selected = null;
                    invalidate();
                    return true;
                }
                if (selected != null && onHandle(selected.corner(1, 1), x, y)) {
                    mode = MODE_HANDLE;
                    startHandle(selected, x, y);
                } else {
                    // A touch on an empty spot clears the selection. Returning false for that down
                    // means the rest of the gesture is not delivered here.
                    selected = findSticker(x, y);
                    if (selected != null) {
                        // The touched sticker comes to the top.
                        stickers.remove(selected);
                        stickers.add(selected);
                        mode = MODE_DRAG;
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return selected != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch starts only when exactly two pointers are down; a third finger does not
                // restart it.
                if (selected != null && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startWidth = selected.width;
                    startHeight = selected.height;
                    startRotation = selected.rotation;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (mode == MODE_DRAG && event.getPointerCount() == 1) {
                    // The centre moves by the finger's delta and is clamped to imageBounds; for
                    // example, with a left bound of 0, a centre at 10 dragged by -30 ends at 0.
                    selected.centerX = clamp(selected.centerX + x - lastX, imageBounds.left, imageBounds.right);
                    selected.centerY = clamp(selected.centerY + y - lastY, imageBounds.top, imageBounds.bottom);
                } else if (mode == MODE_HANDLE) {
                    float d = distance(selected.centerX, selected.centerY, x, y);
                    // The scale factor is the finger's current distance from the centre divided by
                    // the start distance. Starting at 100 px and now at 150 px gives 1.5, so a
                    // sticker that was 100 wide becomes 150. The angle change is added to the
                    // starting rotation.
                    applyScaleRotate(d / startDistance, angle(selected.centerX, selected.centerY, x, y) - startAngle);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float d = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    applyScaleRotate(d / startDistance, angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Back to moving with the finger left.
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startHandle(Sticker sticker, float x, float y) {
        // Held to at least 1 px, so a grab exactly on the centre cannot make the later division by
        // zero.
        startDistance = Math.max(1f, distance(sticker.centerX, sticker.centerY, x, y));
        startAngle = angle(sticker.centerX, sticker.centerY, x, y);
        startWidth = sticker.width;
        startHeight = sticker.height;
        startRotation = sticker.rotation;
    }

    private void applyScaleRotate(float factor, float deltaAngle) {
        if (startDistance <= 0 || Float.isNaN(factor)) {
            return;
        }
        float newWidth = startWidth * factor;
        float newHeight = startHeight * factor;
        // If either side would drop below minSize, the size stays at its last accepted value while
        // the rotation still follows the finger.
        if (newWidth >= minSize && newHeight >= minSize) {
            selected.width = newWidth;
            selected.height = newHeight;
        }
        // Measured from the gesture's start: with a start of 30° and a finger turned through 45°,
        // the rotation becomes 75°.
        selected.rotation = startRotation + deltaAngle;
    }

    private static float clamp(float value, float min, float max) {
        // An empty or inverted range, such as bounds never set or a zero-sized view, leaves the
        // value unclamped.
        if (max <= min) {
            return value;
        }
        return Math.max(min, Math.min(max, value));
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees in (-180, 180]; screen y grows downward, so positive angles turn clockwise on
        // screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
