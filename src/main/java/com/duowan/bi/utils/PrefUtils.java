package com.duowan.bi.utils;

import com.dralavo.commonutil.util.PrefUtil;

/**
 * The app's preferences, under the name some screens call.
 */
public class PrefUtils {

    public static int getInt(int keyResId, int defValue) {
        return PrefUtil.getInt(keyResId, defValue);
    }
}
