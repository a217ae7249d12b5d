// Replacement for the commonutil context helper (not served), written from its callers.
package com.dralavo.commonutil.util.context;

import android.app.Activity;
import android.content.Context;

import com.dralavo.commonutil.util.ActivityUtil;

public final class ContextUtil {
    private ContextUtil() {
    }

    /** False for a context whose activity is finishing or destroyed. */
    public static boolean isValid(Context context) {
        Activity activity = ActivityUtil.getActivity(context);
        return context != null && (activity == null || !(activity.isFinishing() || activity.isDestroyed()));
    }
}
