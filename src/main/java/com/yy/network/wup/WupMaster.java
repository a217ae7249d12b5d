/*
 * Static holder for the HTTP client, address callback and request interceptor used by Wup
 * requests. The two callback fields are package-private, so classes in the package read them
 * directly. Both stay null until their setters are called.
 */
package com.yy.network.wup;

import com.yy.network.util.NetworkUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Wup 请求使用的工具类
 */
public class WupMaster {

    /**
     * Read directly within the package; null until setRequestInterceptor is called.
     */
    static HttpRequestInterceptor requestInterceptor;
    /**
     * Read directly within the package; null until setAddressCallback is called.
     */
    static WupAddressCallback addressCallback;

    private static OkHttpClient httpClient;

    /**
     * The first call fetches the shared client from NetworkUtil and keeps it. Later calls return
     * that same instance even if the shared client changes.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = NetworkUtil.getHttpClient();
        }
        return httpClient;
    }

    /**
     * 获取大中台地址回调设置
     *
     * @param callback 地址回调
     */
    public static void setAddressCallback(WupAddressCallback callback) {
        addressCallback = callback;
    }

    /**
     * 设置框架内部http请求拦截器
     *
     * @param requestInterceptor 在该方法内设置对{@link Request.Builder}参数处理
     */
    public static void setRequestInterceptor(final HttpRequestInterceptor requestInterceptor) {
        WupMaster.requestInterceptor = requestInterceptor;
    }

    /**
     * 获取后台当前协议地址
     */
    public interface WupAddressCallback {

        /**
         * 获取大中台地址
         *
         * @return 地址
         */
        String getAddress();

        /**
         * 通知错误信息
         *
         * @param error    错误信息
         * @param throwable 异常信息(null无异常)
         */
        void onError(String error, Throwable throwable);

    }

    /**
     * Http拦截器
     */
    public interface HttpRequestInterceptor {
        /**
         * 执行前自定已在方法内处理
         *
         * @param builder 请求对象
         */
        void process(Request.Builder builder);
    }
}
