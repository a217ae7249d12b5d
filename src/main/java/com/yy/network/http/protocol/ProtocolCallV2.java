/*
 * Runs one protocol request on a background task and reports results to the callback. The cache
 * policy decides whether that callback gets a cached response, a network response, or both.
 * execute() schedules a TaskExecutor task that switches on cachePolicy and calls tryLoadCache and
 * executeNet. Those methods report through notifySuccess, notifySuccessRaw or notifyFail, which
 * post to TaskExecutor.runOnUiThread. Successful network bodies are stored as Gson JSON in
 * CommonDBCache, under the key that buildCacheKey builds and tryLoadCache reads back.
 * completeCallback fires in a finally block when the task ends, and cancel() clears callback so
 * pending posts deliver nothing.
 */
package com.yy.network.http.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dralavo.commonutil.android.ResourceUtils;
import com.dralavo.commonutil.thread.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.db.CommonDBCache;
import com.yy.network.R;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.respon.ApiError;
import com.yy.network.http.respon.HttpResponse;
import com.yy.network.util.CachePolicy;
import com.yy.network.util.DataFrom;
import com.yy.network.util.NetworkUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProtocolCallV2 {

    /**
     * Handed back to completeCallback so the owner can tell which call finished.
     */
    private long requestId;
    /**
     * Replaced by a clone once it has run, so cancel() always targets the latest copy.
     */
    private Call call;
    private ProtocolRequest protocolConfig;
    private CachePolicy cachePolicy;
    private IExecuteCompleteCallback completeCallback;

    /**
     * Nulled by cancel(); the notify methods check it before posting and again inside the posted
     * runnable.
     */
    private ProtocolCallback callback;
    /**
     * The latest background task; execute() cancels it if it is still running before it starts
     * another.
     */
    private TaskExecutor.Task task;

    private Gson gson = new Gson();

    public ProtocolCallV2(long requestId, Call call, ProtocolRequest request, CachePolicy policy, ProtocolCallback callback, IExecuteCompleteCallback completeCallback) {
        this.requestId = requestId;
        this.call = call;
        this.protocolConfig = request;
        this.cachePolicy = policy;
        this.callback = callback;
        this.completeCallback = completeCallback;
    }

    /**
     * Reports at most one result. The failures are: no network, a thrown or null response, a
     * non-2xx status, and a null body. A cancelled call returns silently.
     */
    private void executeNet(ProtocolRequest config) {
        if (!NetworkUtil.isNetworkConnected()) {
            notifyFail(DataFrom.Net, ApiError.createNullNetworkError());
            return;
        }

        Response<HttpResponse> response = null;

        // A Call can run only once, so a repeated execute() works on a fresh copy.
        if (call.isExecuted()) {
            call = call.clone();
        }

        // Exceptions are swallowed, so response stays null and is reported as an unknown error
        // below.
        try {
            response = (Response<HttpResponse>) call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (call.isCanceled()) return;

        if (response == null) {
            notifyFail(DataFrom.Net, ApiError.createUnknownError());
            return;
        }

        if (!response.isSuccessful()) {
            // When the error body can't be parsed, the HTTP code is used: a 500 becomes
            // ApiError(500, parse error text).
            ApiError error = ApiError.parseError(response);
            if (error == null) {
                error = new ApiError(response.code(), getParseErrorText());
            }
            notifyFail(DataFrom.Net, error);
            return;
        }

        if (response.body() == null) {
            notifyFail(DataFrom.Net, ApiError.createServiceError());
            return;
        }

        // 是否需要解包
        if (config.config.wrapped) {

            // In a wrapped body, code 0 means business success; the response is cached before
            // success is posted.
            HttpResponse baseResponse = response.body();
            if (baseResponse.code == 0) {
                LogUtil.log(gson.toJson(baseResponse));
                saveCache(config, config.config, baseResponse);
                notifySuccess(DataFrom.Net, baseResponse);
            } else {
                LogUtil.log(baseResponse.msg);
                // An empty server msg falls back to the resource text, and the server code is
                // kept.
                String msg = TextUtils.isEmpty(baseResponse.msg) ? getBizErrorText() : baseResponse.msg;
                notifyFail(DataFrom.Net, new ApiError(baseResponse.code, msg));
            }

        } else {

            // An unwrapped body is cached and delivered whole, not as a data field.
            LogUtil.log(gson.toJson(response.body()));
            saveCache(config, config.config, response.body());
            notifySuccessRaw(DataFrom.Net, response.body());
        }
    }

    private String getBizErrorText() {
        return ResourceUtils.getString(R.string.str_error_parser_biz_data);
    }

    private String getParseErrorText() {
        return ResourceUtils.getString(R.string.str_error_parser_data);
    }

    /**
     * Returns null when "data" is empty or absent, or on any parse exception. optString gives a
     * nested object's JSON text, which Gson maps to config.getDataType(). A missing "code" reads
     * as 0.
     */
    private HttpResponse parseCache(String cache, ProtocolRequest config, Gson gson) {

        try {
            JSONObject jsonObject = new JSONObject(cache);
            String dataJson = jsonObject.optString("data");
            if (TextUtils.isEmpty(dataJson)) {
                return null;
            } else {
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                HttpResponse response = new HttpResponse();
                response.code = code;
                response.msg = msg;
                response.data = gson.fromJson(dataJson, config.getDataType());
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * CACHE_NET can post two successes, from cache then net. CACHE_PRIORITY goes to the network
     * only on a cache miss. ONLY_CACHE posts nothing on a miss. A running earlier task is
     * cancelled without interruption.
     */
    public void execute() {

        if (task != null && task.isRunning()) {
            task.cancel(false);
        }

        task = TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    switch (cachePolicy) {
                        case ONLY_NET:
                            executeNet(protocolConfig);
                            break;

                        case CACHE_NET:
                            tryLoadCache(protocolConfig);
                            executeNet(protocolConfig);
                            break;

                        case CACHE_PRIORITY:
                            if (!tryLoadCache(protocolConfig)) {
                                executeNet(protocolConfig);
                            }
                            break;

                        case ONLY_CACHE:
                            tryLoadCache(protocolConfig);
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the owner is told even when a branch throws.
                    if (completeCallback != null) {
                        completeCallback.executeComplete(requestId, ProtocolCallV2.this);
                    }
                }
            }
        });

    }

    /**
     * True only when a cached entry parsed with non-null data and a success was posted. It is
     * false for a missing URL, an empty cache, or a parse failure.
     */
    private boolean tryLoadCache(ProtocolRequest config) {

        boolean isLoad = false;

        String key = buildCacheKey(config);
        if (TextUtils.isEmpty(key)) return isLoad;

        try {
            String cache = CommonDBCache.INSTANCE.getString(key);
            if (TextUtils.isEmpty(cache))  return isLoad;


            HttpResponse response = parseCache(cache, config, gson);
            if (response != null && response.data != null) {
                notifySuccess(DataFrom.Cache, response);
                isLoad = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoad;
    }

    /**
     * Delivers only the data field, not the code and msg wrapper.
     */
    @SuppressWarnings("unchecked")
    private void notifySuccess(final DataFrom from, final HttpResponse baseResponse) {

        if (callback == null) return;

        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(from, baseResponse.data);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void notifySuccessRaw(final DataFrom from, final Object baseResponse) {

        if (callback == null) return;

        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(from, baseResponse);
                }
            }
        });
    }

    private void notifyFail(final DataFrom from, final ApiError error) {

        if (callback == null) return;
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(from, error);
                }
            }
        });

    }

    /**
     * Does nothing when the URL is empty or the response is null, so requests without a URL are
     * never cached.
     */
    private void saveCache(ProtocolRequest request, ProtocolConfig config, Object response) {
        if (TextUtils.isEmpty(config.url) || response == null) return;
        String cache = gson.toJson(response);
        LogUtil.log(cache);
        CommonDBCache.INSTANCE.put(buildCacheKey(request), cache);
    }

    /**
     * The class name and URL are joined with no separator: com.x.ListRequest with "/api/list"
     * gives "com.x.ListRequest/api/list".
     */
    private String buildCacheKey(ProtocolRequest request) {
        if (request == null || TextUtils.isEmpty(request.config.url)) return null;
        return request.getClass().getName() + request.config.url;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        if (this.call != null) {
            this.call.cancel();
        }
        if (task != null && task.isRunning()) {
            // Interrupts the task, unlike the non-interrupting cancel in execute().
            task.cancel(true);
        }
        // Runnables already posted find callback null and drop their result.
        callback = null;
    }


    /**
     * Called from the task's finally block, on the task's thread rather than the UI thread.
     */
    public interface IExecuteCompleteCallback {

        public void executeComplete(long requestId, ProtocolCallV2 call);

    }
}
