package com.bi.basesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

import tv.athena.util.RuntimeInfo;

/**
 * The user's country.
 */
public final class CountryUtil {

    private CountryUtil() {
    }

    private static final String PREF_NAME = "country_setting";
    private static final String KEY_COUNTRY = "country";

    /**
     * The country chosen on the debug screen, else the country of the app's locale (ISO 3166 code,
     * e.g. "US").
     */
    public static String getCountry() {
        String chosen = prefs().getString(KEY_COUNTRY, "");
        if (!TextUtils.isEmpty(chosen)) {
            return chosen;
        }
        Locale locale = RuntimeInfo.sAppContext.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * Stores the country chosen on the debug screen; an empty code goes back to the locale's.
     */
    public static void setCountry(String country) {
        prefs().edit().putString(KEY_COUNTRY, country).apply();
    }

    private static SharedPreferences prefs() {
        return RuntimeInfo.sAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
