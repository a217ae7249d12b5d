package com.bi.basesdk.util;

import java.util.Locale;

import tv.athena.util.RuntimeInfo;

/**
 * The user's country.
 */
public final class CountryUtil {

    private CountryUtil() {
    }

    /**
     * The country of the app's locale (ISO 3166 code, e.g. "US").
     */
    public static String getCountry() {
        Locale locale = RuntimeInfo.sAppContext.getResources().getConfiguration().locale;
        return locale.getCountry();
    }
}
