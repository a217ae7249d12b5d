/*
 * Request dispatcher like HttpMasterV2 without the pre-production URL: it builds one Retrofit
 * instance in init and runs each ProtocolRequest as a ProtocolCallV2 keyed by a task id. The base
 * URL is chosen once inside init, so setTest must come first to have any effect. Running calls
 * stay in mCallMap until their completion hook or cancel removes them.
 */
package com.yy.network.http;

import com.dralavo.commonutil.util.LogUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.OkhttpClientMgr;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.protocol.ProtocolCallV2;
import com.yy.network.http.protocol.ProtocolRequest;
import com.yy.network.util.CachePolicy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public enum HttpMasterV3 {
    INSTANCE;

    private Retrofit mRetrofit;
    private boolean mIsTest = false;
    private volatile long mTaskIdIndex = 0;

    private String mBaseUrl = "";
    private String mBaseUrlTest = "";

    private Map<Long, ProtocolCallV2> mCallMap = new ConcurrentHashMap<>();

    /**
     * The test URL is used only when the build is debuggable and mIsTest is set; any other
     * combination returns the production URL.
     */
    private String baseUrl() {
        if (BasicConfig.getInstance().isDebuggable()){
            if (mIsTest){
                return mBaseUrlTest;
            }else{
                return mBaseUrl;
            }
        }else{
            return mBaseUrl;
        }
    }

    private synchronized long generateTaskId() {
        return mTaskIdIndex++;
    }

    public void cancel(long taskId) {
        ProtocolCallV2 call = mCallMap.remove(taskId);
        if (call != null) {
            call.cancel();
        }
    }

    public <T> T createApi(final Class<T> service) {
        return mRetrofit.create(service);
    }

    public OkHttpClient getHttpClient(){
        return OkhttpClientMgr.getIns().getOkHttpClient(2);
    }

    /**
     * Retrofit here uses the client for argument 4, unlike getHttpClient, which returns the one
     * for argument 2.
     */
    public void init(final String baseUrl, final String baseUrlTest) {
        mBaseUrl = baseUrl;
        mBaseUrlTest = baseUrlTest;
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(new NullableBodyConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        builder.client(OkhttpClientMgr.getIns().getOkHttpClient(4));
        mRetrofit = builder.build();
    }

    public long request(ProtocolRequest request, ProtocolCallback callback) {
        return request(request, CachePolicy.ONLY_NET, callback);
    }

    public void setTest(boolean test) {
        mIsTest = test;
    }

    /**
     * Steps run in order: prepare the request before building its call, reserve an id, wrap the
     * call, register it, then execute. The returned id is the only handle for cancel.
     */
    public long request(ProtocolRequest request, CachePolicy policy, ProtocolCallback callback) {
        request.prepare();
        long taskId = generateTaskId();
        Call call;
        if (request.config.wrapped) {
            call = request.createWrappedCall();
        } else {
            call = request.createCall();
        }

        ProtocolCallV2 protocolCall = new ProtocolCallV2(taskId, call, request, policy, callback, new ProtocolCallV2.IExecuteCompleteCallback() {
            @Override
            public void executeComplete(long taskId, ProtocolCallV2 protocolCall) {
                LogUtil.debug((Object) "execute complete");
                if (mCallMap.containsKey(taskId)) {
                    mCallMap.remove(taskId);
                }
            }
        });
        // Adding the entry after execute could let a fast completion hook run first and leave a
        // stale entry behind.
        mCallMap.put(taskId, protocolCall);
        protocolCall.execute();
        return taskId;
    }
}
