package com.duowan.bi.view;

import android.content.Context;

import com.duowan.bi.utils.ScreenUtil;

/**
 * dp to px, under the name some screens call.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }
}
