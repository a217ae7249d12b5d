// Stand-in for the share SDK (not served): the plain share button laid out in XML; the whole view is its icon.
package com.bigger.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ShareView extends BaseShareView {
    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public void setTextVisibility(int visibility) {
    }
}
