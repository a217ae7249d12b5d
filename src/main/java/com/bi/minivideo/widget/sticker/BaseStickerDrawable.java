/*
 * Sticker backed by one Drawable whose intrinsic size gives the sticker's size. The size is at
 * least 1×1 px, so a drawable with no intrinsic size (-1) still gets bounds. The drawable is drawn
 * at (0,0)-(w,h), and the sticker matrix, concatenated onto the canvas, places it on the view. The
 * static recycle frees bitmaps, walking the frames of an animation recursively.
 */
package com.bi.minivideo.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A sticker that shows a drawable (a picture or a frame animation).
 */
public class BaseStickerDrawable extends Sticker {

    private Drawable drawable;

    /**
     * The drawable must not be null, because its bounds are set at once.
     */
    public BaseStickerDrawable(Drawable drawable) {
        this.drawable = drawable;
        updateDrawableBounds();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        updateDrawableBounds();
    }

    private void updateDrawableBounds() {
        // Must run whenever the drawable changes, since draw relies on these bounds.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public boolean isTextSticker() {
        return false;
    }

    @Override
    public int getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep this sticker's matrix off the canvas used by the next sticker.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Frees the bitmaps of a picture or of every frame of an animation.
     */
    public static void recycle(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                recycle(animation.getFrame(i));
            }
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
