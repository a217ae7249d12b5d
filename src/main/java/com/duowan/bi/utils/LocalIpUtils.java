/*
 * Returns CommonUtils.getClientIp(); the context argument is not used.
 */
package com.duowan.bi.utils;

import android.content.Context;

public class LocalIpUtils {

    public static String getLocalIp(Context context) {
        return CommonUtils.getClientIp();
    }
}
