/*
 * Unwraps a context to its Activity, or null, through AppContextHolder.
 */
package com.duowan.bi.utils;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {

    public static Activity getActivity(Context context) {
        return AppContextHolder.getActivity(context);
    }
}
