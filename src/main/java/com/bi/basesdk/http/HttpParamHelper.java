package com.bi.basesdk.http;

import com.bi.basesdk.util.AppVersionUtil;
import com.bi.basesdk.util.CountryUtil;
import com.yy.hiidostatis.api.HiidoSDK;

import java.util.Locale;

import tv.athena.util.RuntimeInfo;

/**
 * The values the HTTP clients send with each request: app version, device id, country, language.
 */
public final class HttpParamHelper {

    private HttpParamHelper() {
    }

    public static String getVersion() {
        return AppVersionUtil.getAppVersion();
    }

    /**
     * The Hiido device id.
     */
    public static String getHiidoId() {
        String hdid = HiidoSDK.instance().getHdid(RuntimeInfo.sAppContext);
        return hdid != null ? hdid : "";
    }

    /**
     * The app's country (follows the app's locale).
     */
    public static String getCountry() {
        return CountryUtil.getCountry();
    }

    /**
     * The device's own country setting.
     */
    public static String getSysCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return RuntimeInfo.sAppContext.getResources().getConfiguration().locale.getLanguage();
    }
}
