/*
 * A ShareEntityView that passes its default label to the base class, which does all of the
 * sharing.
 */
package com.duowan.bi.common.view.share;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The share button for QQ.
 */
public class QQShareView extends ShareEntityView {

    public QQShareView(Context context) {
        this(context, null);
    }

    public QQShareView(Context context, AttributeSet attrs) {
        super(context, attrs, "QQ");
    }
}
