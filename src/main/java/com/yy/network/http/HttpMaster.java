/*
 * Single shared entry point that builds one Retrofit instance and runs ProtocolRequests as
 * ProtocolCalls identified by numeric task ids. init must run before createApi. The base URL is
 * read only inside init, so setTest changes nothing unless it is called before init. request
 * prepares the request, builds a wrapped or plain Retrofit call, registers the ProtocolCall in
 * mCallMap and starts it; the call's completion hook removes the entry, and cancel removes and
 * cancels it by id.
 */
package com.yy.network.http;

import com.dralavo.commonutil.util.LogUtil;
import com.yy.mobile.http.OkhttpClientMgr;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.protocol.ProtocolCall;
import com.yy.network.http.protocol.ProtocolRequest;
import com.yy.network.util.CachePolicy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public enum  HttpMaster {
    INSTANCE;

    private Retrofit mRetrofit;
    private boolean mIsTest = false;
    /**
     * Next task id; ids start at 0 and rise by one per request, handed out under the synchronized
     * generateTaskId because ++ on a volatile field is not atomic.
     */
    private volatile long mTaskIdIndex = 0;

    private String mBaseUrl = "";
    private String mBaseUrlTest = "";

    private Map<Long, ProtocolCall> mCallMap = new ConcurrentHashMap<>();

    private String baseUrl() {
        if (mIsTest) {
            return mBaseUrlTest;
        } else {
            return mBaseUrl;
        }
    }

    private synchronized long generateTaskId() {
        return mTaskIdIndex++;
    }

    public void cancel(long taskId) {
        ProtocolCall protocolCall = mCallMap.remove(taskId);
        if (protocolCall != null) {
            protocolCall.cancel();
        }
    }

    public <T> T createApi(final Class<T> service) {
        return mRetrofit.create(service);
    }

    public OkHttpClient getHttpClient() {
        return OkhttpClientMgr.getIns().getOkHttpClient(2);
    }

    public void init(final String baseUrl, final String baseUrlTest) {
        mBaseUrl = baseUrl;
        mBaseUrlTest = baseUrlTest;
        // Retrofit asks converter factories in the order they were added, so the empty-body check
        // sees every response first and passes the rest on to the scalar, then the Gson
        // converters.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(new NullableBodyConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        builder.client(OkhttpClientMgr.getIns().getOkHttpClient(2));
        mRetrofit = builder.build();
    }

    public long request(ProtocolRequest request, ProtocolCallback callback) {
        return request(request, CachePolicy.ONLY_NET, callback);
    }

    public void setTest(boolean test) {
        mIsTest = test;
    }

    public long request(ProtocolRequest request, CachePolicy policy, ProtocolCallback callback) {
        request.prepare();
        long taskId = generateTaskId();
        Call call;
        if (request.config.wrapped) {
            call = request.createWrappedCall();
        } else {
            call = request.createCall();
        }

        ProtocolCall protocolCall = new ProtocolCall(taskId, call, request, policy, callback, new ProtocolCall.IExecuteCompleteCallback() {
            @Override
            public void executeComplete(long taskId, ProtocolCall protocolCall) {
                LogUtil.debug((Object) "execute complete");
                if (mCallMap.containsKey(taskId)) {
                    mCallMap.remove(taskId);
                }
            }
        });
        // Registered before execute so cancel can find the task at once, and so the completion
        // hook, which runs on a background thread, never fires before the entry exists.
        mCallMap.put(taskId, protocolCall);
        protocolCall.execute();
        return taskId;
    }
}
