/*
 * Implements the editor's server API over Retrofit. A shared Retrofit instance turns the private
 * ServerApi interface into calls, and query, requestApi and upload each build a call, run it
 * synchronously with execute and map the outcome to a response object. They never throw: HTTP
 * failures carry the status code, and exceptions become fixed negative codes. Each call passes an
 * absolute URL through @Url, chosen by the test-environment flag, which replaces the builder's
 * base URL. Because execute blocks, these methods must run off the Android main thread.
 */
package com.dralavo.videoeditor;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.dralavo.kt.download.client.HttpClientHolder;
import com.dralavo.commonutil.util.EnvUtil;
import com.dralavo.commonutil.util.SignUtil;
import com.dralavo.log.AppLogger;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.QueryResponse;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serverapi.TokenResponse;
import com.yy.bi.videoeditor.serverapi.UploadResponse;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.GsonUtils;
import com.yy.bi.videoeditor.utils.VeMiscUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import tv.athena.annotation.ServiceRegister;
import tv.athena.util.RuntimeInfo;

@ServiceRegister(serviceInterface = ServerAPIService.class)
public class ServerAPIRepositoryImpl implements ServerAPIService {

    private static final String TAG = "ServerAPIRepositoryImpl";

    /**
     * 后端接口Retrofit实例
     */
    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://server.example/app/index.php/")
            // ScalarsConverterFactory的支持将返回body转化为String
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            // 添加RxJava2的支持 (可选)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            // 设置http client，同样复用OkHttpClient
            .client(HttpClientHolder.INSTANCE.getClient())
            .build();

    /**
     * Created from the shared Retrofit for each instance, and the factory makes a new instance on
     * every createServerAPIService call.
     */
    private final ServerApi api = retrofit.create(ServerApi.class);

    // ------------------------------------------------ retrofit 接口 ------------------------------------------------

    private interface ServerApi {
        /**
         * 文件上传
         */
        @Multipart
        @POST
        Call<UploadResponse> uploadFile(
                @Url String url,
                @QueryMap Map<String, String> params,
                @Part MultipartBody.Part uploadFile
        );

        /**
         * 请求访问业务接口
         */
        @POST
        Call<TokenResponse> requestApi(@Url String url, @Query("r") String r, @Query("data") String data, @Query("timestamp") String timestamp, @Query("sign") String sign);

        /**
         * 业务接口：查询状态
         */
        @POST
        Call<QueryResponse> query(@Url String url, @Query("r") String r, @Query("token") String token);
    }

    // ------------------------------------------------ 通用链接处理 ------------------------------------------------
    private String getBaseUrl() {
        // Both URLs are absolute, so Retrofit uses them as given rather than resolving them
        // against the builder's base URL.
        return EnvUtil.isTestEnv() ?
                "http://test.server.example/app/index.php" :
                "http://server.example/app/index.php";
    }

    @Override
    public QueryResponse query(String token) {
        // A 2xx response returns the parsed body, which can be null for an empty body. Any other
        // status returns the HTTP code and reason phrase, and any exception, timeouts included,
        // returns code -75.
        try {
            Response<QueryResponse> response = buildQueryCall(getBaseUrl(), token).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                QueryResponse failed = new QueryResponse();
                failed.code = response.code();
                failed.msg = response.message();
                return failed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            QueryResponse failed = new QueryResponse();
            failed.code = -75;
            failed.msg = "网络似乎有问题.";
            return failed;
        }
    }

    @Override
    public TokenResponse requestApi(String r, InputBean.ServerInputCfg data) {
        try {
            // The input config is sent as JSON in the data query parameter, not in the request
            // body.
            String dataStr = GsonUtils.toJson(data);
            Response<TokenResponse> response = buildRequestApiCall(getBaseUrl(), r, dataStr).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                TokenResponse failed = new TokenResponse();
                failed.code = response.code();
                failed.msg = response.message();
                return failed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TokenResponse failed = new TokenResponse();
            // The code -76 separates a requestApi exception from query's -75 and from the upload
            // codes.
            failed.code = -76;
            failed.msg = "网络似乎有问题.";
            return failed;
        }
    }

    @Override
    public UploadResponse upload(File file) {
        // The start time and strResultDesc are read by the finally block, which sends two
        // statistics events on every path, the early returns included.
        long nStartTime = System.currentTimeMillis();
        String strResultDesc = null;
        try {
            Call<UploadResponse> call = buildUploadCall(file);
            Response<UploadResponse> response = call.execute();
            if (response.isSuccessful()) {
                AppLogger.info(TAG, "uploadFile is Successful");
                UploadResponse ret = response.body();
                if (ret != null) {
                    // Success needs a success flag, a data object and an http or https URL.
                    // Otherwise only the server's code and msg are copied into a new response, so
                    // partial data is not passed on.
                    if (ret.isSuccess() && ret.data != null && URLUtil.isNetworkUrl(ret.data.url)) {
                        AppLogger.info(TAG, "uploadFile success " + ret.data.url);
                        strResultDesc = "成功";
                        return ret;
                    } else {
                        AppLogger.error(TAG, "uploadFile failed. code=" + ret.code + ", msg=" + ret.msg);
                        strResultDesc = "失败(" + ret.code + ")," + ret.msg;
                        UploadResponse failed = new UploadResponse();
                        failed.code = ret.code;
                        failed.msg = ret.msg;
                        return failed;
                    }
                } else {
                    AppLogger.error(TAG, "uploadFile result is null");
                    strResultDesc = "失败(result is null)";
                    UploadResponse failed = new UploadResponse();
                    // The code -63 marks a 2xx response whose body is empty.
                    failed.code = -63;
                    failed.msg = "网络似乎有问题.";
                    return failed;
                }
            } else {
                AppLogger.error(TAG, "uploadFile is not Successful, " + response.code());
                strResultDesc = "失败(httpcode=" + response.code() + ")";
                UploadResponse failed = new UploadResponse();
                // Unlike query and requestApi, this HTTP failure keeps the status code but
                // replaces the reason phrase with the generic network text.
                failed.code = response.code();
                failed.msg = "网络似乎有问题.";
                return failed;
            }
        } catch (SocketTimeoutException e) {
            AppLogger.logException(TAG, e);
            strResultDesc = e.getMessage();
            UploadResponse failed = new UploadResponse();
            failed.code = -55;
            failed.msg = "请求超时";
            return failed;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            strResultDesc = e.getMessage();
            UploadResponse failed = new UploadResponse();
            failed.code = -58;
            failed.msg = "网络似乎有问题.";
            return failed;
        } finally {
            // getMessage can return null, and an Error skips both catches. In either case the
            // fallback label is reported instead of null.
            VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerUploadResult", strResultDesc != null ? strResultDesc : "未知错误");
            // Elapsed milliseconds are bucketed by getDurationRange before they are reported.
            VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerUploadSpendTime", VeMiscUtils.getDurationRange(System.currentTimeMillis() - nStartTime));
        }
    }

    /**
     * The timestamp is in whole seconds, so 1234567 ms gives "1234". A route r of "x" becomes
     * "ai/x" and the signed text is "route:ai/x&call_from:adr&content:1234". The data JSON is not
     * part of the signature.
     */
    private Call<TokenResponse> buildRequestApiCall(@NotNull String baseUrl, String r, String data) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        r = "ai/" + r;
        String sign = SignUtil.sign("route:" + r + "&call_from:adr&content:" + timestamp.replace(" ", ""));
        return api.requestApi(baseUrl, r, data, timestamp, sign);
    }

    /**
     * Query calls are unsigned and send only the fixed ai/query route and the token.
     */
    private Call<QueryResponse> buildQueryCall(@NotNull String baseUrl, String token) {
        String r = "ai/query";
        return api.query(baseUrl, r, token);
    }

    /**
     * Signs the sdk/uploadFile route the same way as buildRequestApiCall. The r, timestamp, sign
     * and mime_type values go as query parameters, and the file goes as the multipart part named
     * upload under its own file name.
     */
    private Call<UploadResponse> buildUploadCall(File file) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String r = "sdk/uploadFile";
        String sign = SignUtil.sign("route:" + r + "&call_from:adr&content:" + timestamp.replace(" ", ""));

        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("r", r);
        loginParams.put("timestamp", timestamp);
        loginParams.put("sign", sign);
        String mimeType = getMimeTypeFromUri(Uri.fromFile(file));
        if (mimeType == null) {
            mimeType = getMimeTypeFromUrl(file.getAbsolutePath());
            if (mimeType == null) {
                mimeType = "application/*";
            }
        }
        loginParams.put("mime_type", mimeType);

        // The same MIME type is sent as the mime_type parameter and set as the part's content
        // type.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), requestFile);
        return api.uploadFile(getUploadBaseUrl(), loginParams, body);
    }

    /**
     * Uploads take their URL from here rather than getBaseUrl, so changing one leaves the other
     * alone; for now both return the same two URLs.
     */
    private String getUploadBaseUrl() {
        return EnvUtil.isTestEnv() ?
                "http://test.server.example/app/index.php" :
                "http://server.example/app/index.php";
    }

    /**
     * 根据URI获取mimeType
     * 例如：file:///sdcard/demo/demo1/demo/logo.jpg ==> image/jpeg
     */
    public String getMimeTypeFromUri(@NotNull Uri uri) {
        String mimetype = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            //返回内容提供其给定Url的MIME类型
            mimetype = RuntimeInfo.sAppContext.getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimetype;
    }

    /**
     * Unlike the URI variant, this does not lowercase the extension and never asks a content
     * resolver. It returns null when MimeTypeMap knows no type for the extension.
     */
    public static String getMimeTypeFromUrl(String imageUrl) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
