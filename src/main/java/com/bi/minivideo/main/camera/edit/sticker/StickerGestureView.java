/*
 * An image view built on uCrop's TransformImageView that plays a list of bitmaps as a looping
 * frame animation and accepts only the MATRIX scale type. setImageBitmaps resets the loop and
 * starts it when there is more than one frame. Each run of switchRunnable calls switchBitmap,
 * which advances currentIndex (wrapping to 0), shows that frame and posts the runnable again after
 * duration ms.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.yalantis.ucrop.util.RectUtils;
import com.yalantis.ucrop.view.TransformImageView;

import java.util.List;

public class StickerGestureView extends TransformImageView {

    private List<Bitmap> bitmaps;


    /**
     * Delay between frames in milliseconds; a change applies from the next post onward.
     */
    private long duration = 100;
    private int currentIndex = 0;
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            switchBitmap();
        }
    };

    public StickerGestureView(Context context) {
        this(context, null);
    }

    public StickerGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps around the list, e.g. with 3 frames the index goes 0, 1, 2, 0.
     */
    private void switchBitmap() {
        currentIndex++;
        if(currentIndex >= bitmaps.size()) {
            currentIndex = 0;
        }

        setImageBitmap(bitmaps.get(currentIndex));
        postDelayed(switchRunnable, duration);
    }

    public List<Bitmap> getBitmaps(){return bitmaps;}
    public long getDuration(){return duration;}

    /**
     * @return - current image corners position
     */
    public RectF getImageCornersRect() {
        // Bounding rect of the current corner points; null when it is empty.
        RectF cornersRect = RectUtils.trapToRect(mCurrentImageCorners);
        if (cornersRect.isEmpty()) {
            return null;
        }
        return cornersRect;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }


    /**
     * A null or empty list is ignored and the previous frames keep playing. Removing the pending
     * runnable first keeps two loops from running at once, and a single bitmap is shown without
     * the loop.
     */
    public void setImageBitmaps(List<Bitmap> _bitmaps) {
        if(_bitmaps == null || _bitmaps.isEmpty()) {
            return;
        }

        this.bitmaps = _bitmaps;
        currentIndex = 0;
        removeCallbacks(switchRunnable);

        if(bitmaps.size() > 1) {
            postDelayed(switchRunnable, duration);
        }
        setImageBitmap(bitmaps.get(0));
    }


    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any scale type other than MATRIX is logged and ignored, so the current type stays as it
        // was.
        if (scaleType == ImageView.ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            Log.w("StickerGestureView", "Invalid ScaleType. Only ScaleType.MATRIX can be used");
        }
    }

}
