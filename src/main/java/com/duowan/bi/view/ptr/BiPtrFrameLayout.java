/*
 * Configures the pull-to-refresh frame entirely in its constructor, so every construction path
 * gets the same header and behavior.
 */
package com.duowan.bi.view.ptr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull to refresh with the app's header: the content is kept in place while refreshing.
 */
public class BiPtrFrameLayout extends PtrFrameLayout {

    public BiPtrFrameLayout(Context context) {
        this(context, null);
    }

    public BiPtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BiPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        // The header is both the visible header and a UI handler, so it receives the pull and
        // refresh state changes it draws.
        addPtrUIHandler(header);
        setKeepHeaderWhenRefresh(true);
        disableWhenHorizontalMove(true);
    }
}
