/*
 * Static helpers: a connectivity check, the client shared by HttpMaster, and the debug flag that
 * WupRequestBase checks.
 */
package com.yy.network.util;

import com.dralavo.commonutil.util.net.NetworkUtils;
import com.yy.network.http.HttpMaster;

import okhttp3.OkHttpClient;

public class NetworkUtil {

    private static boolean debugEnabled;

    /**
     * 是否连网
     */
    public static boolean isNetworkConnected() {
        // Returns false only for type codes -1 and 5; any other value counts as connected.
        int netType = NetworkUtils.getNetworkType();
        return netType != -1 && netType != 5;
    }

    /**
     * 获取已经缓存的OkHttpClient
     *
     * @return OkHttpClient对象
     */
    public static OkHttpClient getHttpClient() {
        return HttpMaster.INSTANCE.getHttpClient();
    }

    /**
     * 是否启用调试
     *
     * @return 启用返回true，否则为false
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

}
