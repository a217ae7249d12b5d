/*
 * The crop library's base class draws the dimmed surroundings and the frame; onDraw then stretches
 * the guide bitmap over the crop rectangle. setImageUri reads the guide synchronously on the
 * calling thread and throws if it cannot open or decode it. Every setter invalidates, so a change
 * shows at the next draw. setDrawDimmedLayer gates the base class's dimming.
 */
package com.duowan.bi.biz.faceclip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;

import com.yalantis.ucrop.view.OverlayView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The crop frame with a guide picture (the face model) drawn inside it, so the user can line the
 * face up with it. The guide is inset from the frame by half the padding on each side.
 */
public class ImageOverlayView extends OverlayView {
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private Bitmap overlayImage;
    private boolean drawDimmedLayer = true;
    private int paddingInCropRect;

    public ImageOverlayView(Context context) {
        this(context, null);
    }

    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Frame colours and widths come from the crop library's own defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, com.yalantis.ucrop.R.styleable.ucrop_UCropView);
        processStyledAttributes(a);
        a.recycle();
    }

    public void setImageUri(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            // The bitmap is decoded at full size. If decoding fails, the earlier guide has already
            // been replaced by null, so nothing is drawn before the exception is thrown.
            overlayImage = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (overlayImage == null) {
            throw new IOException("cannot decode " + uri);
        }
        invalidate();
    }

    public void setDrawDimmedLayer(boolean drawDimmedLayer) {
        this.drawDimmedLayer = drawDimmedLayer;
        invalidate();
    }

    public void setPaddingInCropRect(int padding) {
        // A negative padding is clamped to 0, so the guide never extends past the frame.
        this.paddingInCropRect = Math.max(0, padding);
        invalidate();
    }

    @Override
    protected void drawDimmedLayer(Canvas canvas) {
        if (drawDimmedLayer) {
            // When switched off, the area outside the frame is not darkened at all.
            super.drawDimmedLayer(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayImage != null) {
            RectF cropRect = getCropViewRect();
            // Padding 40 on a crop rect from (100,100) to (700,700) gives a guide from (120,120)
            // to (680,680).
            float inset = paddingInCropRect / 2f;
            imageRect.set(cropRect.left + inset, cropRect.top + inset, cropRect.right - inset, cropRect.bottom - inset);
            // A padding at least as large as the crop rect leaves no positive size, and then
            // nothing is drawn.
            if (imageRect.width() > 0 && imageRect.height() > 0) {
                // A null source means the whole bitmap is used; it is stretched to imageRect
                // without keeping its aspect ratio.
                canvas.drawBitmap(overlayImage, null, imageRect, imagePaint);
            }
        }
    }
}
