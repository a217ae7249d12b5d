// Replacement for the maker's multi-column list (com.duowan.plalistview, not in the tree), written from its callers: the footer of an XListView, told the load state.
package com.duowan.plalistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class XListViewFooterBase extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;

    public XListViewFooterBase(Context context) {
        super(context);
    }

    public XListViewFooterBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setState(int state);
}
