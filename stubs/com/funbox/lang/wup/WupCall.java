// Replacement for the funbox WUP client, written from its callers: one batch of requests sent in one HTTP POST.
package com.funbox.lang.wup;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.db.cache.KeyValueCache;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The body is the requests' packets one after another, each framed by UniPacket.encode(); the
 * answer is frames of the same kind, matched to the requests by request id. A request's result
 * code is the answer packet's int under "". Answers with a cache key and a code >= 0 are stored
 * (as servant_func_cacheKey) for CachePolicy.ONLY_CACHE / CACHE_NET.
 */
public class WupCall {
    private static final String TAG = "Wup";
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/multipart-formdata");
    private static final int MAX_FRAME = 1 << 21;

    final Object tag;
    private final OkHttpClient client;
    private final List<WupRequest<?>> requests = new ArrayList<WupRequest<?>>();
    private volatile boolean cancelled;
    private volatile Call call;

    WupCall(Object tag, OkHttpClient client, WupRequest<?>[] requests) {
        this.tag = tag;
        this.client = client;
        // Callers leave empty slots in their arrays: those are skipped.
        for (WupRequest<?> request : requests) {
            if (request != null) {
                this.requests.add(request);
            }
        }
    }

    /** Sends in the background; the callback (may be null) runs on the main thread, twice for CACHE_NET. */
    public void execute(final CachePolicy policy, final ProtoCallback callback) {
        WupMaster.track(this);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WupArguments[] arguments = buildArguments();
                    if (arguments == null) {
                        deliver(callback, failed(ResponseCode.ERR_BUILD));
                        return;
                    }
                    if (policy != CachePolicy.ONLY_NET && !cancelled) {
                        deliver(callback, loadFromCache(arguments));
                    }
                    if (policy != CachePolicy.ONLY_CACHE && !cancelled) {
                        deliver(callback, loadFromNet(arguments));
                    }
                } finally {
                    // After the deliveries, so that a cancel by tag still stops them.
                    TaskExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            WupMaster.untrack(WupCall.this);
                        }
                    });
                }
            }
        });
    }

    public void execute(ProtoCallback callback) {
        execute(CachePolicy.ONLY_NET, callback);
    }

    /** Sends from the calling thread (not the main thread) and returns the answer. */
    public WupResponse execute() {
        WupMaster.track(this);
        try {
            WupArguments[] arguments = buildArguments();
            return arguments == null ? failed(ResponseCode.ERR_BUILD) : loadFromNet(arguments);
        } finally {
            WupMaster.untrack(this);
        }
    }

    /** No callback runs after this, and a transfer under way is aborted. */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void deliver(final ProtoCallback callback, final WupResponse response) {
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

    /** Null when a request fails to fill in its arguments. */
    private WupArguments[] buildArguments() {
        WupArguments[] arguments = new WupArguments[requests.size()];
        try {
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = new WupArguments();
                requests.get(i).buildArguments(arguments[i]);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot build the request: " + e);
            return null;
        }
        return arguments;
    }

    private WupResponse failed(int responseCode) {
        int[] codes = new int[requests.size()];
        Arrays.fill(codes, WupResponse.NO_RESULT);
        return new WupResponse(responseCode, DataFrom.Net, requests, codes, new Object[requests.size()]);
    }

    private WupResponse loadFromCache(WupArguments[] arguments) {
        int[] codes = new int[requests.size()];
        Object[] results = new Object[requests.size()];
        for (int i = 0; i < codes.length; i++) {
            UniPacket packet = null;
            if (!TextUtils.isEmpty(arguments[i].cacheKey)) {
                byte[] bytes = KeyValueCache.getInstance().getBytes(cacheKey(arguments[i]));
                if (bytes != null) {
                    try {
                        packet = newPacket();
                        packet.decode(bytes);
                    } catch (RuntimeException e) {
                        packet = null;
                    }
                }
            }
            codes[i] = resultCode(packet);
            results[i] = parse(requests.get(i), DataFrom.Cache, codes[i], packet);
        }
        return new WupResponse(ResponseCode.SUCCESS, DataFrom.Cache, requests, codes, results);
    }

    private WupResponse loadFromNet(WupArguments[] arguments) {
        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            return failed(ResponseCode.ERR_NET_NULL);
        }
        int[] codes = new int[requests.size()];
        Object[] results = new Object[requests.size()];
        Arrays.fill(codes, WupResponse.NO_RESULT);

        String url;
        int[] ids = new int[requests.size()];
        Request request;
        try {
            url = WupMaster.getAddress();
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("no WUP address");
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < ids.length; i++) {
                UniPacket packet = newPacket();
                ids[i] = WupMaster.nextRequestId();
                packet.setRequestId(ids[i]);
                packet.setServantName(arguments[i].servantName);
                packet.setFuncName(arguments[i].funcName);
                for (Map.Entry<String, Object> e : arguments[i].values.entrySet()) {
                    packet.put(e.getKey(), e.getValue());
                }
                body.write(packet.encode());
            }
            request = new Request.Builder().url(url).post(RequestBody.create(CONTENT_TYPE, body.toByteArray())).build();
        } catch (Exception e) {
            Log.e(TAG, "cannot build the request: " + e);
            return failed(ResponseCode.ERR_BUILD);
        }

        int responseCode;
        Exception error = null;
        Response response = null;
        try {
            call = (client != null ? client : WupMaster.getOkHttpClient()).newCall(request);
            if (cancelled) {
                call.cancel();
            }
            response = call.execute();
            if (!response.isSuccessful()) {
                error = new IOException("HTTP " + response.code());
                responseCode = ResponseCode.ERR_REQUEST;
            } else {
                SparseArray<UniPacket> packets = readPackets(response.body().byteStream());
                for (int i = 0; i < ids.length; i++) {
                    UniPacket packet = packets.get(ids[i]);
                    codes[i] = resultCode(packet);
                    results[i] = parse(requests.get(i), DataFrom.Net, codes[i], packet);
                    if (packet != null && codes[i] >= 0 && !TextUtils.isEmpty(arguments[i].cacheKey)) {
                        KeyValueCache.getInstance().putBytes(cacheKey(arguments[i]), packet.encode());
                    }
                }
                responseCode = ResponseCode.SUCCESS;
            }
        } catch (PacketException e) {
            error = e;
            responseCode = ResponseCode.ERR_PARSE;
        } catch (Exception e) {
            error = e;
            responseCode = ResponseCode.ERR_UNKNOW;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        if (error != null && !cancelled) {
            Log.e(TAG, "WUP call to " + url + " failed: " + error);
            WupMaster.WupAddressCallback addressCallback = WupMaster.addressCallback;
            if (addressCallback != null) {
                addressCallback.onError(url, error);
            }
        }
        return new WupResponse(responseCode, DataFrom.Net, requests, codes, results);
    }

    private static UniPacket newPacket() {
        UniPacket packet = new UniPacket();
        packet.setEncodeName("UTF-8");
        return packet;
    }

    private static String cacheKey(WupArguments arguments) {
        return arguments.servantName + "_" + arguments.funcName + "_" + arguments.cacheKey;
    }

    private static int resultCode(UniPacket packet) {
        if (packet == null) {
            return WupResponse.NO_RESULT;
        }
        try {
            Integer code = packet.getByClass("", 0);
            return code != null ? code : WupResponse.NO_RESULT;
        } catch (RuntimeException e) {
            return WupResponse.NO_RESULT;
        }
    }

    /** A request that fails to read its answer gets null. */
    private static Object parse(WupRequest<?> request, DataFrom from, int code, UniPacket packet) {
        try {
            return request.parseResponse(from, code, packet);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read the answer of " + request.getClass().getSimpleName() + ": " + e);
            return null;
        }
    }

    private static final class PacketException extends IOException {
        PacketException(String message) {
            super(message);
        }
    }

    /** Frames: a 4-byte big-endian length that counts itself, then the packet. */
    private static SparseArray<UniPacket> readPackets(InputStream is) throws IOException {
        SparseArray<UniPacket> packets = new SparseArray<UniPacket>();
        DataInputStream in = new DataInputStream(is);
        while (true) {
            int first = in.read();
            if (first < 0) {
                return packets;
            }
            int len;
            byte[] frame;
            try {
                len = (first << 24) | (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
                if (len <= 4 || len > MAX_FRAME) {
                    throw new PacketException("bad packet length " + len);
                }
                frame = new byte[len];
                frame[0] = (byte) (len >>> 24);
                frame[1] = (byte) (len >>> 16);
                frame[2] = (byte) (len >>> 8);
                frame[3] = (byte) len;
                in.readFully(frame, 4, len - 4);
            } catch (EOFException e) {
                throw new PacketException("truncated packet");
            }
            try {
                UniPacket packet = newPacket();
                packet.decode(frame);
                packets.put(packet.getRequestId(), packet);
            } catch (RuntimeException e) {
                throw new PacketException("bad packet: " + e);
            }
        }
    }
}
