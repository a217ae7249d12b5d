/*
 * Looks up the device's external city and IP details over HTTP with one shared OkHttp client, and
 * keeps the latest results in two public fields. checkIpAsync starts a thread running
 * CityLookupTask, which calls queryCity; CityCallback then passes the returned cip to queryIpInfo,
 * and the original callback receives ipInfo. Both query methods block, replace their field only
 * after a non-empty body parses, and hand the field's current value to a non-null callback from
 * finally. getSummary joins both fields into one string.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.duowan.bi.entity.CheckExtIPInfo;
import com.funbox.lang.utils.BoxLog;
import com.google.gson.Gson;
import com.dralavo.commonutil.util.Method;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ExtNetworkIpChecker {

    /**
     * Created lazily by getHttpClient, using double-checked locking on the OkHttpClient class
     * object.
     */
    private static OkHttpClient httpClient;

    /**
     * Eager singleton; its constructor calls getHttpClient, so the shared client exists before any
     * query runs.
     */
    private static final ExtNetworkIpChecker instance = new ExtNetworkIpChecker();

    /**
     * Both fields start as empty beans, so getSummary and callbacks have objects to read before
     * any lookup finishes.
     */
    public CheckExtIPInfo.ExtCityBean cityBean = new CheckExtIPInfo.ExtCityBean();
    public CheckExtIPInfo.ExtIPInfo ipInfo = new CheckExtIPInfo.ExtIPInfo();

    private ExtNetworkIpChecker() {
        getHttpClient();
    }

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (OkHttpClient.class) {
                if (httpClient == null) {
                    HttpLoggingInterceptor logging = null;
                    // Full body logging is added only in debuggable builds; otherwise logging
                    // stays null and is never added.
                    if (isDebug()) {
                        logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                            @Override
                            public void log(String message) {
                                BoxLog.debug("OkHttpLogging", message);
                            }
                        });
                        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                    }
                    OkHttpClient.Builder b = new OkHttpClient.Builder();
                    b.connectTimeout(30, TimeUnit.SECONDS);
                    b.readTimeout(30, TimeUnit.SECONDS);
                    b.writeTimeout(30, TimeUnit.SECONDS);
                    if (isDebug() && logging != null) {
                        b.addInterceptor(logging);
                    }
                    // Added after the logger, so the logger records each request as it was before
                    // this interceptor runs.
                    b.addInterceptor(new HttpClientHolder.ClientInterceptor());
                    b.retryOnConnectionFailure(true);
                    httpClient = b.build();
                    // Allows up to 10 concurrent calls per host, above OkHttp's default of 5.
                    httpClient.dispatcher().setMaxRequestsPerHost(10);
                }
            }
        }

        return httpClient;
    }

    private static boolean isDebug() {
        Context context = AppContextHolder.getContext();
        // Reads the FLAG_DEBUGGABLE bit of the app's flags; with no context available it reports
        // false and logging stays off.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static ExtNetworkIpChecker getInstance() {
        return instance;
    }

    public void refresh() {
        // Reruns both lookups, updating the cached fields, with no callback.
        checkIpAsync(null);
    }

    /**
     * 获取外网IP ***.***.***.**
     */
    public void checkIpAsync(final Method.Action1<CheckExtIPInfo.ExtIPInfo> callback) {
        try {
            // Keeps the two blocking requests off the caller's thread; this catch covers only
            // starting the thread, not errors inside the lookups.
            new Thread(new CityLookupTask(this, callback)).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on the network through execute(), so it belongs on a worker thread such as the one
     * checkIpAsync starts.
     */
    public CheckExtIPInfo.ExtIPInfo queryIpInfo(String ip, final Method.Action1<CheckExtIPInfo.ExtIPInfo> callback) {
        String responseData = null;

        try {
            String urlStr = String.format("http://ip.taobao.com/service/getIpInfo.php?ip=%s", ip);

            Request.Builder b = new Request.Builder();
            b.url(urlStr);
            b.addHeader("Content-Type", "application/octet-stream");
            b.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; CIBA; .NET CLR 2.0.50727; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; .NET4.0C; InfoPath.2; .NET4.0E)");
            Request request = b.build();
            Response response;
            response = getHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                responseData = readStream(response.body().byteStream());
            }
            // The body is closed whatever the status; only a successful response is read into
            // responseData.
            response.body().close();

            if (!responseData.isEmpty()) {
                Gson gson = new Gson();
                // A parse failure throws into the catch blocks and leaves the previous ipInfo in
                // place.
                ipInfo = gson.fromJson(responseData, CheckExtIPInfo.ExtIPInfo.class);
            }

            Log.e("ExtNetworkIPUtil", "checkExternalNetworkCityIP()-->mExtIPInfo:" + (ipInfo != null ? ipInfo.toString() : ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, failures included, so the callback gets the latest value, which
            // may be stale or the initial empty bean.
            if (callback != null) {
                callback.invoke(ipInfo);
            }
        }
        return ipInfo;
    }

    /**
     * 功能摘要
     */
    public String getSummary() {
        // Yields cityBean's text, then ", " and either the data brief or, when data is null, the
        // code; any exception returns null.
        try {
            StringBuffer sb = new StringBuffer();

            if (cityBean != null) {
                sb.append(cityBean.toString());
            }

            if (ipInfo != null) {
                if (ipInfo != null && ipInfo.data != null) {
                    sb.append(", ");
                    sb.append(ipInfo.data.getDataBrief());
                } else {
                    sb.append(", ");
                    sb.append(ipInfo.code);
                }
            }

            return sb.toString();

        } catch (Exception ignored) {
        }
        return null;
    }

    // 获取外网城市和IP
    public CheckExtIPInfo.ExtCityBean queryCity(final Method.Action1<CheckExtIPInfo.ExtCityBean> callback) {
        String responseData = null;

        try {
            String urlStr = "http://pv.sohu.com/cityjson?ie=utf-8";

            Request.Builder b = new Request.Builder();
            b.url(urlStr);
            b.addHeader("Content-Type", "application/octet-stream");
            Request request = b.build();
            Response response;

            response = getHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                responseData = readStream(response.body().byteStream());
            }
            response.body().close();

            if (!responseData.isEmpty()) {
                // Keeps only the text from the first "{" through the first "}", so 'x = {"a":1};'
                // becomes '{"a":1}'; this requires a flat object with no nested braces.
                responseData = responseData.substring(responseData.indexOf("{"), responseData.indexOf("}") + 1);
                Gson gson = new Gson();
                cityBean = gson.fromJson(responseData, CheckExtIPInfo.ExtCityBean.class);
            }

            Log.e("ExtNetworkIPUtil", "checkExternalNetworkCityIP()-->mExtCityBean:" + (cityBean != null ? cityBean.toString() : ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(cityBean);
            }
        }
        return cityBean;
    }

    private String readStream(InputStream inputStream) {
        try {
            @SuppressWarnings("resource")
            Scanner s = new Scanner(inputStream).useDelimiter("\\A");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream gives "".
            return s.hasNext() ? s.next() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
