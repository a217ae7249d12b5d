package com.bi.baseui.utils;

import android.app.Activity;

/**
 * A tip line over the screen (as {@link TipHelper}) that is dismissed by the caller.
 */
public class TipPopupHelper {

    private final TipHelper tipHelper = new TipHelper();

    public void show(Activity activity, String tip) {
        tipHelper.show(activity, tip);
    }

    public void dismiss() {
        tipHelper.hide();
    }
}
