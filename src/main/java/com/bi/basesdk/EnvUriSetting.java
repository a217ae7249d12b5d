package com.bi.basesdk;

import com.bi.baseapi.uriprovider.Env;
import com.bi.baseapi.uriprovider.EnvListenerRegistry;
import com.yy.mobile.util.pref.CommonPref;

/**
 * The server environment chosen in the debug settings (kept in the common preferences; Product
 * until one is chosen).
 */
public final class EnvUriSetting {

    private static final String KEY = "PREF_URI_SETTING";

    private EnvUriSetting() {
    }

    public static Env getUriSetting() {
        int ordinal = CommonPref.instance().getInt(KEY, Env.Product.ordinal());
        Env[] values = Env.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : Env.Product;
    }

    public static void setUriSetting(Env env) {
        CommonPref.instance().putInt(KEY, env.ordinal());
        EnvListenerRegistry.notifyChanged(env);
    }

    public static boolean isTest() {
        return getUriSetting() != Env.Product;
    }
}
