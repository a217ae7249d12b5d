// Replacement for the commonutil mobile network helper (not served), written from its callers.
package com.dralavo.commonutil.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import tv.athena.util.RuntimeInfo;

public final class MobileNetUtil {
    private MobileNetUtil() {
    }

    /** The mobile network's operator code (MCC+MNC), "" when unknown. */
    public static String getNetworkId() {
        TelephonyManager manager = (TelephonyManager) RuntimeInfo.sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
