package com.bi.baseui.imageview.xuanimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that tells a callback each time it is redrawn (e.g. for a blur view that copies
 * it).
 */
public class XuanImageView extends AppCompatImageView {

    private Runnable invalidateCallback;

    public XuanImageView(Context context) {
        super(context);
    }

    public XuanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XuanImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInvalidateCallback(Runnable callback) {
        invalidateCallback = callback;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (invalidateCallback != null) {
            invalidateCallback.run();
        }
    }
}
