// Replacement for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served), written from its callers: shows a picture with a movable, resizable crop frame and cuts it out.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.util.concurrent.Executor;

public class CropImageView extends FrameLayout {

    private static final int MAX_SIDE = 2048;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final CropOverlay overlay;
    private boolean showProgressBar = true;
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new CropOverlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Decodes the picture on the executor and shows it. */
    public void setImageUriAsync(final Uri uri, Executor executor) {
        progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
        // Unlike the library, whose setImageUriAsync takes only the Uri and loads on its own
        // background task, this stub runs the load on the given executor, and when it is done it
        // calls no OnSetImageUriCompleteListener.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(uri);
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        bitmap = decoded;
                        imageView.setImageBitmap(decoded);
                        overlay.resetFrame();
                    }
                });
            }
        });
    }

    /**
     * The picture is decoded as stored, with no turn for its EXIF orientation, which the library
     * does apply. Any failure gives null, which leaves the view empty and is not reported as the
     * library would report it.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        if (!showProgressBar) {
            progressBar.setVisibility(GONE);
        }
    }

    /** Keeps the crop frame at aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        overlay.resetFrame();
    }

    /** The part of the picture inside the frame, or null before a picture is shown. */
    public Bitmap getCroppedImage() {
        RectF image = imageRect();
        if (bitmap == null || image == null) {
            return null;
        }
        float scale = bitmap.getWidth() / image.width();
        RectF frame = overlay.frame;
        int x = clamp((int) ((frame.left - image.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp((int) ((frame.top - image.top) * scale), 0, bitmap.getHeight() - 1);
        int w = clamp((int) (frame.width() * scale), 1, bitmap.getWidth() - x);
        int h = clamp((int) (frame.height() * scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Where the picture is drawn in the view (fit-centred). */
    private RectF imageRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float fit = Math.min(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
        float w = bitmap.getWidth() * fit;
        float h = bitmap.getHeight() * fit;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        overlay.resetFrame();
    }

    /** Dims the picture outside the frame; a drag inside moves the frame, a drag at a corner resizes it. */
    private class CropOverlay extends View {
        final RectF frame = new RectF();
        private final Paint dim = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float handle;
        private int corner = -1;
        private float lastX;
        private float lastY;

        CropOverlay(Context context) {
            super(context);
            dim.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            handle = 24 * getResources().getDisplayMetrics().density;
        }

        void resetFrame() {
            RectF image = imageRect();
            if (image == null) {
                frame.setEmpty();
            } else {
                float w = image.width() * 0.8f;
                float h = image.height() * 0.8f;
                if (aspectX > 0 && aspectY > 0) {
                    if (w / h > aspectX / (float) aspectY) {
                        w = h * aspectX / aspectY;
                    } else {
                        h = w * aspectY / aspectX;
                    }
                }
                frame.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (frame.isEmpty()) {
                return;
            }
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, dim);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF image = imageRect();
            if (image == null || frame.isEmpty()) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = -1;
                    // Only the four corners resize the frame in this stub, while the library also
                    // lets each edge be dragged.
                    float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
                    for (int i = 0; i < 4; i++) {
                        if (Math.abs(x - corners[i][0]) < handle && Math.abs(y - corners[i][1]) < handle) {
                            corner = i;
                        }
                    }
                    lastX = x;
                    lastY = y;
                    return corner >= 0 || frame.contains(x, y);
                case MotionEvent.ACTION_MOVE:
                    if (corner < 0) {
                        float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, x - lastX));
                        float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, y - lastY));
                        frame.offset(dx, dy);
                    } else {
                        resize(image, x, y);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                default:
                    corner = -1;
                    return true;
            }
        }

        /** Moves the held corner to (x, y) within the picture; the opposite corner stays. */
        private void resize(RectF image, float x, float y) {
            float min = handle * 2;
            float fixedX = corner == 0 || corner == 3 ? frame.right : frame.left;
            float fixedY = corner == 0 || corner == 1 ? frame.bottom : frame.top;
            float w = Math.max(min, Math.abs(Math.max(image.left, Math.min(image.right, x)) - fixedX));
            float h = Math.max(min, Math.abs(Math.max(image.top, Math.min(image.bottom, y)) - fixedY));
            if (aspectX > 0 && aspectY > 0) {
                h = w * aspectY / aspectX;
            }
            float left = corner == 0 || corner == 3 ? fixedX - w : fixedX;
            float top = corner == 0 || corner == 1 ? fixedY - h : fixedY;
            RectF next = new RectF(left, top, left + w, top + h);
            if (image.contains(next)) {
                frame.set(next);
            }
        }
    }
}
