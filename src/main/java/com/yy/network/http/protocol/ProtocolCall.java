/*
 * Runs one prepared Retrofit call on a TaskExecutor worker thread under a CachePolicy, reading and
 * writing JSON in CommonDBCache and posting every result to the UI thread. execute chooses the
 * order of loadCache and requestNetwork. loadCache rebuilds an HttpResponse from stored JSON
 * through parseResponse, while requestNetwork executes the call synchronously, turns each failure
 * into an ApiError and caches successful bodies through saveCache. The completion hook runs in
 * finally once the chosen branch ends, and because results are posted, callbacks may still arrive
 * after it.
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

public class ProtocolCall {

    public interface IExecuteCompleteCallback {
        void executeComplete(long taskId, ProtocolCall protocolCall);
    }

    private Gson gson = new Gson();
    private long taskId;
    private Call call;
    private CachePolicy policy;
    private ProtocolRequest request;
    private ProtocolCallback callback;
    private IExecuteCompleteCallback completeCallback;

    public ProtocolCall(long taskId, Call call, ProtocolRequest request, CachePolicy policy,
            ProtocolCallback callback, IExecuteCompleteCallback completeCallback) {
        this.taskId = taskId;
        this.call = call;
        this.request = request;
        this.policy = policy;
        this.callback = callback;
        this.completeCallback = completeCallback;
    }

    private String getBizErrorMessage() {
        return ResourceUtils.getString(R.string.str_error_parser_biz_data);
    }

    private String getParseErrorMessage() {
        return ResourceUtils.getString(R.string.str_error_parser_data);
    }


    /**
     * Returns true only when a stored entry exists, parses into a response with non-null data and
     * success has been posted. A missing url, empty entry or parse error returns false, which
     * CACHE_PRIORITY treats as a miss.
     */
    private boolean loadCache(ProtocolRequest request, ProtocolCallback callback) {
        String json;
        String key = buildCacheKey(request);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            json = CommonDBCache.INSTANCE.getString(key);
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            HttpResponse response = parseResponse(json, request, gson);
            if (response == null || response.data == null) {
                return false;
            } else {
                deliverSuccess(DataFrom.Cache, request, response, callback);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void execute() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (policy) {
                        // The cached result, if any, is posted before the network call starts, so
                        // the callback can get onSuccess twice, first from Cache and then from
                        // Net.
                        case CACHE_NET:
                            loadCache(request, callback);
                            requestNetwork(request, callback);
                            break;
                        case CACHE_PRIORITY:
                            boolean isSuccess = loadCache(request, callback);
                            if (isSuccess) {
                                // Returning inside try still runs finally, so the completion hook
                                // fires on a cache hit too.
                                return;
                            } else {
                                requestNetwork(request, callback);
                            }
                            break;
                        // On a cache miss nothing is delivered, neither onSuccess nor onFail.
                        case ONLY_CACHE:
                            loadCache(request, callback);
                            break;
                        case ONLY_NET:
                            requestNetwork(request, callback);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (completeCallback != null) {
                        completeCallback.executeComplete(taskId, ProtocolCall.this);
                    }
                }
            }
        });
    }

    private void requestNetwork(ProtocolRequest request, ProtocolCallback callback) {
        // Without a connection the call is never executed and a null-network error is posted at
        // once.
        if (!NetworkUtil.isNetworkConnected()) {
            deliverFailure(DataFrom.Net, request, ApiError.createNullNetworkError(), callback);
            return;
        }

        Response response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked before the null test so that a call cancelled mid-flight, which may have thrown,
        // stays silent instead of reporting an unknown error.
        if (call.isCanceled()) {
            // ignore canceled response
            return;
        }

        // the call threw before producing a response
        if (response == null) {
            deliverFailure(DataFrom.Net, request, ApiError.createUnknownError(), callback);
            return;
        }

        // For a non-2xx status the error comes from ApiError.parseError, falling back to the
        // status code with the generic parse-error text.
        if (!response.isSuccessful()) {
            ApiError error = ApiError.parseError(response);
            if (error == null) {
                error = new ApiError(response.code(), getParseErrorMessage());
            }
            deliverFailure(DataFrom.Net, request, error, callback);
            return;
        }

        if (response.body() == null) {
            deliverFailure(DataFrom.Net, request, ApiError.createServiceError(), callback);
            return;
        }
        // A wrapped body is the HttpResponse envelope, and only envelope code 1 counts as success.
        // For example, code 3 with an empty msg becomes ApiError(3, biz error text).
        if (request.config.wrapped) {
            HttpResponse httpResponse = (HttpResponse) response.body();
            if (httpResponse.code == 1) {
                LogUtil.debug((Object) gson.toJson(httpResponse));
                // The whole envelope is cached, which matches the data, code and msg keys that
                // parseResponse reads back.
                saveCache(request, request.config, httpResponse);
                deliverSuccess(DataFrom.Net, request, httpResponse, callback);
            } else {
                LogUtil.debug((Object) httpResponse.msg);
                String errorMsg = httpResponse.msg;
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getBizErrorMessage();
                }
                ApiError error = new ApiError(httpResponse.code, errorMsg);
                deliverFailure(DataFrom.Net, request, error, callback);
            }
        } else {
            LogUtil.debug((Object) gson.toJson(response.body()));
            // The bare body is cached, so loadCache can rebuild it only if that JSON itself has
            // data, code and msg fields.
            saveCache(request, request.config, response.body());
            deliverSuccess(DataFrom.Net, request, response.body(), callback);
        }
    }

    /**
     * Requires data, code and msg keys. data is decoded into request.getDataType(), and any
     * missing key, bad JSON or empty data string yields null.
     */
    private HttpResponse parseResponse(String data, ProtocolRequest request, Gson gson) {
        try {
            JSONObject obj = new JSONObject(data);
            String dataStr = obj.get("data").toString();
            if (TextUtils.isEmpty(dataStr)) {
                return null;
            }
            int code = obj.getInt("code");
            String msg = obj.getString("msg");
            obj.optJSONObject("page");
            HttpResponse response = new HttpResponse();
            response.code = code;
            response.msg = msg;
            response.data = gson.fromJson(dataStr.toString(), request.getDataType());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the callback only the envelope's data field, not its code or msg; nothing is posted
     * when callback is null.
     */
    private void deliverSuccess(final DataFrom from, final ProtocolRequest request,
            final HttpResponse response, final ProtocolCallback callback) {
        if (callback != null) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(from, response.data);
                }
            });
        }
    }

    private void deliverSuccess(final DataFrom from, final ProtocolRequest request,
            final Object data, final ProtocolCallback callback) {
        if (callback != null) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(from, data);
                }
            });
        }
    }

    /**
     * Always posts to the UI thread and checks for a null callback only inside the posted task.
     */
    private void deliverFailure(final DataFrom from, final ProtocolRequest request,
            final ApiError error, final ProtocolCallback callback) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(from, error);
                }
            }
        });
    }

    private void saveCache(ProtocolRequest request, ProtocolConfig config, Object obj) {
        // Nothing is stored without a url, since buildCacheKey would return null, or when there is
        // nothing to serialise.
        if (TextUtils.isEmpty(config.url) || obj == null) {
            return;
        }
        String json = gson.toJson(obj);
        LogUtil.debug((Object) json);
        CommonDBCache.INSTANCE.put(buildCacheKey(request), json);
    }

    /**
     * Cache key made of the request's class name and its url; null when there is no url.
     */
    private String buildCacheKey(ProtocolRequest request) {
        String cacheKey = null;
        if (request != null && !TextUtils.isEmpty(request.config.url)) {
            // For example, a request of class com.x.UserRequest with url user/info is stored under
            // com.x.UserRequestuser/info.
            cacheKey = request.getClass().getName() + request.config.url;
        }
        return cacheKey;
    }

    /**
     * Cancelling makes requestNetwork drop any response it later receives; results already posted
     * from cache are unaffected.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
