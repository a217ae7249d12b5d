/*
 * An image view that tints part of its drawn image with a three-color diagonal gradient. onDraw
 * draws the image into an offscreen layer, then fills the band from startX spanning barLength
 * pixels with SRC_ATOP, so only pixels the image already covers take the gradient. setStart and
 * setLength move and size that band, and updateGradient fits the gradient to given bounds.
 */
package com.bi.minivideo.main.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MusicClipWaveView extends AppCompatImageView {
    private Paint paint;
    private int startColor = Color.parseColor("#00ffd7");
    private int midColor = Color.parseColor("#faff41");
    private int endColor = Color.parseColor("#00ffd7");
    private int startX;
    private int barLength = 0;

    public MusicClipWaveView(Context context) {
        this(context, null);
    }

    public MusicClipWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicClipWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        paint.setXfermode(xfermode);

        int[] colors = new int[] {startColor, midColor, endColor};
        // The shader uses the view size at construction, before layout; updateGradient replaces it
        // with explicit bounds.
        Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(),
                colors, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public void setStart(int startX) {
        // Negative values are ignored, but a redraw is still requested.
        if (startX >= 0) {
            this.startX = startX;
        }
        invalidate();
    }

    public void setLength(int barLength) {
        if (barLength >= 0) {
            this.barLength = barLength;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer limits SRC_ATOP to this view's own image instead of whatever lies
        // beneath it.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        if (paint != null) {
            // With barLength 0, the starting value, the band is empty and only the plain image
            // shows.
            canvas.drawRect(startX, 0, startX + barLength, getHeight(), paint);
        }
        canvas.restoreToCount(saveCount);
    }


    public void updateGradient(int width, int height,
                                  int startColor, int midColor, int endColor) {
        // Creates the paint when missing, with the same fill and SRC_ATOP setup that initPaint
        // uses.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
            paint.setXfermode(xfermode);
        }
        int[] colors = new int[] {startColor, midColor, endColor};
        Shader shader = new LinearGradient(0, 0, width, height,
                colors, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        invalidate();
    }

}
