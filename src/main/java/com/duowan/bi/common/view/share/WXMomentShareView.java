/*
 * A ShareEntityView that only supplies its default label; the base class handles taps and sharing.
 */
package com.duowan.bi.common.view.share;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The share button for 朋友圈.
 */
public class WXMomentShareView extends ShareEntityView {

    public WXMomentShareView(Context context) {
        this(context, null);
    }

    public WXMomentShareView(Context context, AttributeSet attrs) {
        super(context, attrs, "朋友圈");
    }
}
