/*
 * Stacks the gesture image view under the overlay, both filling this frame, and wires them both
 * ways. An aspect-ratio change from the image view goes to the overlay, and a crop-rectangle
 * change from the overlay goes to the image view. Callers configure both halves through the two
 * getters; the view itself keeps no other state.
 */
package com.duowan.bi.biz.faceclip;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yalantis.ucrop.callback.CropBoundsChangeListener;
import com.yalantis.ucrop.callback.OverlayViewChangeListener;
import com.yalantis.ucrop.view.GestureCropImageView;

/**
 * A picture that can be moved and zoomed under a crop frame with a guide picture. The frame and
 * the picture keep the same aspect ratio and crop rectangle.
 */
public class FaceCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final ImageOverlayView overlayView;

    public FaceCropView(Context context) {
        this(context, null);
    }

    public FaceCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new ImageOverlayView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the overlay draws on top of the image and receives touches before it.
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView.setShowCropGrid(false);
        overlayView.setShowCropFrame(true);
        cropImageView.setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                overlayView.setTargetAspectRatio(cropRatio);
            }
        });
        overlayView.setOverlayViewChangeListener(new OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                cropImageView.setCropRect(cropRect);
            }
        });
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public GestureCropImageView getGestureCropImageView() {
        return cropImageView;
    }

    public ImageOverlayView getImageOverlayView() {
        return overlayView;
    }
}
