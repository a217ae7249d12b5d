package com.bi.minivideo.widget.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A picture placed on a StickerView: the picture and the matrix that moves, scales and turns it.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /**
     * The picture's own rectangle, before the matrix.
     */
    public RectF getBounds() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * The rectangle around the picture as it is placed on the view.
     */
    public RectF getMappedBounds() {
        RectF mapped = new RectF();
        matrix.mapRect(mapped, getBounds());
        return mapped;
    }

    public float getCurrentScale() {
        matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * The turn in degrees.
     */
    public float getCurrentAngle() {
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
    }

    /**
     * The picture's centre on the view.
     */
    public float[] getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /**
     * Whether the view point lies on the (turned) picture.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getBounds().contains(point[0], point[1]);
    }
}
