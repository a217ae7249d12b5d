package com.duowan.bi.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.bi.BiApplication;
import com.duowan.bi.net.Address.AddressRegistry;
import com.duowan.bi.net.Address.ServerAddress;
import com.funbox.lang.db.cache.KeyValueCache;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupMaster;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends ProtoRequest2s, each in its own HTTP call, to the server AddressRegistry picks for its
 * AddressType (or to the address in the system property {@link #ADDRESS_PROPERTY}, keeping the
 * picked host in the Host header). The answer is JSON: {"code": int (>= 0: done), "msg": text,
 * "data": what the request names, "count": int}. Callbacks run on the main thread.
 */
public class ProtoRequest {
    private static final String TAG = "ProtoRequest";
    /** Replaces every picked address, e.g. -Dbi.proto.address=127.0.0.1:8080. */
    public static final String ADDRESS_PROPERTY = "bi.proto.address";
    private static final String CACHE_PREFIX = "ProtoRequest2_";
    private static final List<ProtoRequest> running = new ArrayList<ProtoRequest>();
    private static final Gson gson = new Gson();

    private final Object tag;
    private final OkHttpClient client;
    private final List<ProtoRequest2<?>> requests;
    private final List<Call> calls = new ArrayList<Call>();
    private volatile boolean cancelled;

    private ProtoRequest(Object tag, OkHttpClient client, List<ProtoRequest2<?>> requests) {
        this.tag = tag;
        this.client = client;
        this.requests = requests;
    }

    /** tag: what {@link #cancel(Object)} matches (equals); may be null. */
    public static ProtoRequest create(Object tag, ProtoRequest2<?> request, ProtoRequest2<?>... more) {
        return create(tag, null, request, more);
    }

    /** client: the HTTP client to send with (null: the WUP client's). */
    public static ProtoRequest create(Object tag, OkHttpClient client, ProtoRequest2<?> request, ProtoRequest2<?>... more) {
        List<ProtoRequest2<?>> list = new ArrayList<ProtoRequest2<?>>();
        list.add(request);
        list.addAll(Arrays.asList(more));
        return new ProtoRequest(tag, client, list);
    }

    /** Cancels every call with this tag that has not finished: their callbacks do not run. */
    public static void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (running) {
            for (ProtoRequest r : running) {
                if (tag.equals(r.tag)) {
                    r.cancel();
                }
            }
        }
    }

    private void cancel() {
        cancelled = true;
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    public void execute(ProtoCallback2 callback) {
        execute(CachePolicy.ONLY_NET, callback);
    }

    /** Sends in the background; callback may be null. */
    public void execute(final CachePolicy policy, final ProtoCallback2 callback) {
        synchronized (running) {
            running.add(this);
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ProtoRequest2<?> request : requests) {
                        if (request != null && !cancelled) {
                            load(request, policy, callback);
                        }
                    }
                } finally {
                    // After the deliveries, so that a cancel by tag still stops them.
                    TaskExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (running) {
                                running.remove(ProtoRequest.this);
                            }
                        }
                    });
                }
            }
        });
    }

    private void load(ProtoRequest2<?> request, CachePolicy policy, ProtoCallback2 callback) {
        RequestBuilder2 builder = new RequestBuilder2();
        try {
            request.buildRequest(builder);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot build " + request.getClass().getSimpleName() + ": " + e);
            ProtoResponse failed = new ProtoResponse(request, DataFrom.Net);
            failed.resultCode = ResponseCode2.ERROR;
            deliver(callback, failed);
            return;
        }
        String cacheKey = builder.cacheEnabled && !TextUtils.isEmpty(builder.cacheKey) ? CACHE_PREFIX + builder.cacheKey : null;
        byte[] cached = null;
        if (policy != CachePolicy.ONLY_NET) {
            cached = cacheKey != null ? KeyValueCache.getInstance().getBytes(cacheKey) : null;
            if (cached != null) {
                deliver(callback, parse(request, DataFrom.Cache, cached));
            } else if (policy == CachePolicy.ONLY_CACHE) {
                ProtoResponse none = new ProtoResponse(request, DataFrom.Cache);
                none.resultCode = ResponseCode2.CACHE;
                deliver(callback, none);
            } else {
                // CACHE_NET with nothing stored: a cache answer without data (code SUCCESS), then the network's.
                deliver(callback, new ProtoResponse(request, DataFrom.Cache));
            }
        }
        if (policy == CachePolicy.ONLY_CACHE || cancelled) {
            return;
        }
        ProtoResponse response = new ProtoResponse(request, DataFrom.Net);
        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            response.resultCode = ResponseCode2.NETWORK_UNAVAILABLE;
            deliver(callback, response);
            return;
        }
        Call call;
        try {
            Request.Builder http = new Request.Builder();
            response.extra = url(builder, http);
            call = client(builder).newCall(http.build());
        } catch (RuntimeException | LinkageError e) {
            // LinkageError: an address selector that cannot start (no preferences yet).
            Log.e(TAG, "cannot build " + request.getClass().getSimpleName() + ": " + e);
            response.resultCode = ResponseCode2.ERROR;
            deliver(callback, response);
            return;
        }
        synchronized (calls) {
            calls.add(call);
        }
        if (cancelled) {
            call.cancel();
        }
        byte[] body;
        try (Response http = call.execute()) {
            if (!http.isSuccessful()) {
                Log.e(TAG, request.getClass().getSimpleName() + ": HTTP " + http.code());
                response.resultCode = ResponseCode2.ERROR;
                deliver(callback, response);
                return;
            }
            body = http.body().bytes();
        } catch (Exception e) {
            Log.e(TAG, request.getClass().getSimpleName() + ": " + e);
            response.resultCode = ResponseCode2.NETWORK_ERROR;
            deliver(callback, response);
            return;
        } finally {
            synchronized (calls) {
                calls.remove(call);
            }
        }
        ProtoResponse answer = parse(request, DataFrom.Net, body);
        answer.extra = response.extra;
        if (answer.resultCode >= ResponseCode2.SUCCESS && cacheKey != null) {
            if (cached != null && Arrays.equals(cached, body)) {
                answer.resultCode = ResponseCode2.NO_UPDATE;
            } else {
                KeyValueCache.getInstance().putBytes(cacheKey, body);
            }
        }
        deliver(callback, answer);
    }

    /** Fills in the URL (and the body) and returns the address it goes to. */
    private static String url(RequestBuilder2 builder, Request.Builder http) {
        String path = builder.path == null ? "" : builder.path;
        HttpUrl url;
        String address;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            url = HttpUrl.get(path);
            address = url.host() + ":" + url.port();
        } else {
            ServerAddress server = AddressRegistry.selectorFor(builder.addressType).currentAddress();
            address = server.toString();
            String setting = System.getProperty(ADDRESS_PROPERTY);
            if (!TextUtils.isEmpty(setting)) {
                http.header("Host", address);
                address = setting;
            }
            url = HttpUrl.get("http://" + address + "/" + (path.startsWith("/") ? path.substring(1) : path));
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (builder.commonParamsEnabled) {
            params.put("version", versionName());
            params.put("platform", "android");
        }
        if (!TextUtils.isEmpty(builder.accessToken)) {
            params.put("accessToken", builder.accessToken);
        }
        params.putAll(builder.params);
        if (builder.method == RequestMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            http.url(url).post(form.build());
        } else {
            HttpUrl.Builder query = url.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
            http.url(query.build()).get();
        }
        return address;
    }

    private static String versionName() {
        Context context = BiApplication.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    private OkHttpClient client(RequestBuilder2 builder) {
        OkHttpClient c = client != null ? client : WupMaster.getOkHttpClient();
        if (c.connectTimeoutMillis() != builder.connectTimeout * 1000
                || c.readTimeoutMillis() != builder.readTimeout * 1000
                || c.writeTimeoutMillis() != builder.writeTimeout * 1000) {
            c = c.newBuilder()
                    .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                    .build();
        }
        return c;
    }

    /** Reads the answer; what cannot be read gives ResponseCode2.ERROR. */
    private static ProtoResponse parse(ProtoRequest2<?> request, DataFrom from, byte[] body) {
        ProtoResponse response = new ProtoResponse(request, from);
        try {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            response.resultCode = json.has("code") ? json.get("code").getAsInt() : ResponseCode2.ERROR;
            if (json.has("msg") && !json.get("msg").isJsonNull()) {
                response.message = json.get("msg").getAsString();
            }
            if (json.has("count") && !json.get("count").isJsonNull()) {
                response.count = json.get("count").getAsInt();
            }
            JsonElement data = json.get("data");
            Type type = request.responseType();
            if (data != null && !data.isJsonNull() && type != Void.class) {
                response.data = gson.fromJson(data, type);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read the answer of " + request.getClass().getSimpleName() + ": " + e);
            response.resultCode = ResponseCode2.ERROR;
            response.data = null;
        }
        return response;
    }

    private void deliver(final ProtoCallback2 callback, final ProtoResponse response) {
        if (callback == null || cancelled) {
            return;
        }
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onResponse(response);
                }
            }
        });
    }
}
