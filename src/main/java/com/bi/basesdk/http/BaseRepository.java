/*
 * Base for Retrofit-backed data sources. The constructor optionally registers with
 * EnvListenerRegistry, then builds an API proxy of type getType() against the host from
 * getEnvHost(). When the environment changes, the proxy is rebuilt and the api field is replaced.
 * Calls wrapped by wrapResultCheck turn any HttpResult with a non-zero code into a ServerException
 * error. Subclasses choose the host, and can override getOkHttpClient to use a different shared
 * client.
 */
package com.bi.basesdk.http;

import com.bi.baseapi.uriprovider.ChangeEnvListener;
import com.bi.baseapi.uriprovider.Env;
import com.bi.baseapi.uriprovider.EnvListenerRegistry;
import com.bi.basesdk.http.exception.ServerException;
import com.bi.basesdk.http.protobuf.ProtobufConvertWrapperFactory;
import com.bi.utils.GsonHolder;
import com.yy.mobile.http.OkhttpClientMgr;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p> 基础数据仓库 </p>
 */
public abstract class BaseRepository<A> implements ChangeEnvListener {
    private static final String TAG = "BaseDataRepository";
    /**
     * Replaced on every createApi call, so a reference copied elsewhere keeps pointing at the old
     * host after an environment change.
     */
    protected A api;
    protected Env env;

    protected abstract Class<A> getType();

    protected abstract EnvHost getEnvHost();

    public BaseRepository() {
        this(true);
    }

    public BaseRepository(boolean registerListener) {
        if (registerListener) {
            EnvListenerRegistry.register(this);
        }
        // getType, getEnvHost and getOkHttpClient run from here, before subclass field
        // initializers. Their overrides must not rely on subclass instance state.
        createApi(getEnvHost().host());
    }


    public class ResultChecker<T extends HttpResult> implements Function<T, T> {
        @Override
        public T apply(T httpResult) throws Exception {
            checkResult(httpResult);
            return httpResult;
        }
    }

    private void checkResult(HttpResult httpResult) throws ServerException {
        int code = httpResult.code;
        // Zero is the only success code, the same rule as HttpResult.isSuccess. For example, code
        // 1001 becomes ServerException(1001), which ends the wrapped Observable with an error.
        if (code != 0) {
            throw new ServerException(code);
        }
    }

    /**
     * wrap api call with result checker
     */
    protected <T extends HttpResult> Observable<T> wrapResultCheck(Observable<T> httpApiObservable) {
        return httpApiObservable.map(new ResultChecker<>());
    }

    @Override
    public void changeEnvHost(Env env) {
        // The env argument is not read. The host is resolved again through getEnvHost().host(),
        // which consults the stored setting itself.
        createApi(getEnvHost().host());
    }

    protected void createApi(String host) {
        // Retrofit uses the first factory that returns a converter. ResultConverters and the
        // empty-body check therefore get first pick, ahead of protobuf and Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(ResultConverters.factory)
                .addConverterFactory(new EmptyBodyConverterFactory())
                .addConverterFactory(ProtobufConvertWrapperFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build();
        Class<A> type = getType();
        api = retrofit.create(type);
    }

    protected OkHttpClient getOkHttpClient() {
        return OkhttpClientMgr.getIns().getOkHttpClient(4);
    }
}
