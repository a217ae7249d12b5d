/*
 * A ShareEntityView that passes its default label to the base class, which does all of the
 * sharing.
 */
package com.duowan.bi.common.view.share;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The share button for 微信.
 */
public class WXShareView extends ShareEntityView {

    public WXShareView(Context context) {
        this(context, null);
    }

    public WXShareView(Context context, AttributeSet attrs) {
        super(context, attrs, "微信");
    }
}
