package com.yy.flowimage.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * One editing mode of GestureImageView (arrows, mask or anchors): takes the one-finger touches in
 * picture coordinates, draws its marks, and keeps its own undo and redo.
 */
abstract class BaseOperate {
    protected final IHost host;

    BaseOperate(IHost host) {
        this.host = host;
    }

    public abstract void onTouchEvent(MotionEvent event, float touchX, float touchY);

    public abstract void onDraw(Canvas canvas);

    public abstract boolean canUndo();

    public abstract boolean canRedo();

    public abstract void undo();

    public abstract void redo();

    public abstract void saveState(Bundle outState);

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void release();

    /**
     * Drawn as the active mode (true) or faded behind another mode (false).
     */
    public abstract void setForeground(boolean foreground);

    public void setPaintColor(int color) {
    }

    public void setPaintWidth(int width) {
    }

    public void setEraseMode(boolean eraseMode) {
    }

    public boolean hasSelected() {
        return false;
    }

    public void deleteSelected() {
    }

    /**
     * The scale of a matrix that only scales and translates.
     */
    protected float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
