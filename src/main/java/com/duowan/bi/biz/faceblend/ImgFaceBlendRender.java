/*
 * Uses the GL renderer callbacks only as a clock: onSurfaceCreated sets the ready flag, and each
 * onDrawFrame blends on a CPU Canvas once all four inputs (face picture, face landmarks, template
 * picture, template landmarks) are set. The setters, reset and the blend share one lock, so a
 * frame never sees a half-replaced set of inputs. Inputs stay after a blend, so each later frame
 * blends again until reset clears them. The callback runs on the GL thread with a new direct
 * buffer.
 */
package com.duowan.bi.biz.faceblend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Puts a face into a template picture. The face's landmarks (pixels of the face picture) and the
 * template's (0..1 of the template) give the two face boxes; the face is scaled onto the
 * template's box through a soft-edged oval, and the blended picture goes to the callback as RGBA
 * pixels. It runs when the surface it renders for draws a frame.
 */
public class ImgFaceBlendRender implements GLSurfaceView.Renderer {

    public interface IFaceBlendCallback {
        void onBlendResult(ByteBuffer buffer, int width, int height);
    }

    /**
     * volatile so that a thread polling isInitialized sees the flag once the GL thread has set it.
     */
    private volatile boolean initialized;
    private String beautyEffectPath;
    private String blendEffectPath;
    private Bitmap faceBitmap;
    private float[] facePoints;
    private Bitmap modelBitmap;
    private float[] modelPoints;
    private IFaceBlendCallback callback;

    public void setBeautyEffectPath(String path) {
        this.beautyEffectPath = path;
    }

    public void setBlendEffectPath(String path) {
        this.blendEffectPath = path;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void setFaceBitmap(Bitmap bitmap) {
        this.faceBitmap = bitmap;
    }

    public synchronized void setFacePoints(float[] points) {
        this.facePoints = points;
    }

    public synchronized void setModelBitmap(Bitmap bitmap) {
        this.modelBitmap = bitmap;
    }

    public synchronized void setModelPoints(float[] points) {
        this.modelPoints = points;
    }

    public void setFaceBlendCallback(IFaceBlendCallback callback) {
        this.callback = callback;
    }

    /**
     * Forgets the pictures and points of the last blend.
     */
    public synchronized void reset() {
        faceBitmap = null;
        facePoints = null;
        modelBitmap = null;
        modelPoints = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        initialized = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only the viewport is set; nothing in this class issues GL drawing.
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Bitmap result;
        // The lock covers the input check and the blend only. The callback runs after the lock is
        // released, so the setters are not held up while it consumes the pixels.
        synchronized (this) {
            if (faceBitmap == null || facePoints == null || modelBitmap == null || modelPoints == null) {
                return;
            }
            result = blend();
        }
        if (result != null && callback != null) {
            // For ARGB_8888, getByteCount is width × height × 4, so a 720×1280 result gives
            // 3,686,400 bytes. copyPixelsToBuffer leaves the position at the end, so rewind lets
            // the consumer read from the start.
            ByteBuffer buffer = ByteBuffer.allocateDirect(result.getByteCount());
            result.copyPixelsToBuffer(buffer);
            buffer.rewind();
            callback.onBlendResult(buffer, result.getWidth(), result.getHeight());
        }
        if (result != null) {
            // The bitmap is recycled once the callback has returned; the callback only ever
            // receives the copied buffer.
            result.recycle();
        }
    }

    private Bitmap blend() {
        // Face landmarks are already in pixels, so the scale is 1. Template landmarks are
        // fractions scaled by the template's size: (0.5, 0.25) on a 640×960 template becomes (320,
        // 240).
        RectF faceBox = bounds(facePoints, 1, 1);
        RectF modelBox = bounds(modelPoints, modelBitmap.getWidth(), modelBitmap.getHeight());
        // With no points, or with all points on one line, the box has zero area. Returning null
        // means the frame delivers nothing.
        if (faceBox.isEmpty() || modelBox.isEmpty()) {
            return null;
        }
        int width = modelBitmap.getWidth();
        int height = modelBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The template is the base that the masked face layer is composited onto.
        canvas.drawBitmap(modelBitmap, 0, 0, null);

        // The face layer: the face box scaled onto the template's box, then cut to a soft oval.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        // Left and top are floored and right and bottom are ceiled, so the source covers every
        // landmark. For example, 10.4..99.2 becomes 10..100.
        Rect src = new Rect((int) faceBox.left, (int) faceBox.top, (int) Math.ceil(faceBox.right), (int) Math.ceil(faceBox.bottom));
        // Limits the source to the face picture's bounds.
        src.intersect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
        Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The face is stretched to fill modelBox, so a face box and a template box with different
        // aspect ratios distort the face.
        canvas.drawBitmap(faceBitmap, src, modelBox, facePaint);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The mask is a round gradient: opaque out to 75% of the radius, then fading to clear at
        // the radius. A 200×300 box gives a radius of 150, solid to 112.5px and gone at 150px.
        float radius = Math.max(modelBox.width(), modelBox.height()) / 2f;
        maskPaint.setShader(new RadialGradient(modelBox.centerX(), modelBox.centerY(), radius,
                new int[]{0xff000000, 0xff000000, 0x00000000}, new float[]{0f, 0.75f, 1f}, Shader.TileMode.CLAMP));
        // DST_IN keeps the face layer only where the mask has alpha. Because the rectangle covers
        // the whole canvas and CLAMP extends the clear end colour, everything beyond the radius is
        // erased from the layer.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, maskPaint);
        // Restoring composites the masked face layer over the template in result.
        canvas.restoreToCount(layer);
        return result;
    }

    private static RectF bounds(float[] points, float scaleX, float scaleY) {
        // The box starts inverted, so the first pair sets all four sides.
        RectF box = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        // Reads x,y pairs; a trailing odd value is ignored.
        for (int i = 0; i + 1 < points.length; i += 2) {
            float x = points[i] * scaleX;
            float y = points[i + 1] * scaleY;
            box.left = Math.min(box.left, x);
            box.top = Math.min(box.top, y);
            box.right = Math.max(box.right, x);
            box.bottom = Math.max(box.bottom, y);
        }
        // If no pair was read, left is still greater than right, so an empty RectF is returned
        // instead of the inverted box.
        return box.left > box.right ? new RectF() : box;
    }
}
