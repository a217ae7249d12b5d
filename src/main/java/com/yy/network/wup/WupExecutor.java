/*
 * Runs a batch of WUP request handlers either against a local byte cache or as one HTTP POST, and
 * collects the outcome in a WupResponse. Both load paths first call buildResponse, which registers
 * and configures every handler. The network path builds the request from WupMaster's shared
 * address, interceptor and client, then splits the reply stream into length-prefixed packets. Each
 * packet is matched to its handler by request id and written back to the cache, and readFromCache
 * and writeToCache use the same key scheme. notifyCallback posts results to the UI thread unless
 * the executor is cancelled.
 */
package com.yy.network.wup;

import android.text.TextUtils;
import android.util.SparseArray;

import com.duowan.jce.wup.UniPacket;
import com.dralavo.commonutil.thread.TaskExecutor;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.db.CommonDBCache;
import com.yy.network.util.DataFrom;
import com.yy.network.util.NetworkUtil;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WupExecutor {

    /**
     * Process-wide counter shared by every executor, so ids stay distinct across threads; they
     * start at 0 and wrap once the int overflows.
     */
    private static AtomicInteger idCounter = new AtomicInteger(0);
    private List<WupResponseHandler<?>> requests;
    private Object tag;
    private Call call;
    private OkHttpClient client;

    /**
     * Volatile so a cancel from another thread is seen by notifyCallback; it only stops delivery,
     * not loading that has already started.
     */
    volatile boolean cancelled;

    public static int nextId() {
        return idCounter.getAndIncrement();
    }


    /**
     * Always reports SUCCESS, whatever the cache holds. A handler with no key, no stored entry or
     * undecodable bytes is parsed with a null packet, so handlers must cope with null.
     */
    final WupResponse loadFromCache() {
        WupResponse response = buildResponse();
        final DataFrom from = DataFrom.Cache;
        response.resultCode = ResponseCode.SUCCESS;
        response.dataFrom = from;
        for (WupResponseHandler requestHandle : requests) {
            requestHandle.parseResponse(from, readFromCache(requestHandle.params));
        }
        return response;
    }

    final WupResponse loadFromNet() {
        WupResponse response = buildResponse();
        response.dataFrom = DataFrom.Net;

        // Without connectivity this returns ERR_NET_NULL before any request is built, and the
        // address callback's onError is not invoked for this case.
        if (!NetworkUtil.isNetworkConnected()) {
            response.resultCode = ResponseCode.ERR_NET_NULL;
            return response;
        }

        InputStream is = null;
        Response resp = null;
        String url = null;
        Exception error = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            WupRequestBody body = new WupRequestBody(requests);

            // The address is fetched again on every call. A null callback or an empty address
            // throws here, and the catch below turns that into ERR_BUILD.
            url = WupMaster.addressCallback != null ? WupMaster.addressCallback.getAddress() : null;
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("getResultFromNet url isEmpty");
            }
            String requestUrl = !url.startsWith("http://") && !url.startsWith("https://")
                    ? "http://" + url : url;

            requestBuilder.addHeader("Content-Type", "application/multipart-formdata");
            // Because gzip is requested explicitly, OkHttp does not decompress transparently,
            // which is why the body is unwrapped by hand below when Content-Encoding says gzip.
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            requestBuilder.addHeader("Content-Length", String.valueOf(body.contentLength()));
            // The interceptor runs after the default headers, so it can add to or override them,
            // and before the URL and body are set.
            if (WupMaster.requestInterceptor != null) {
                WupMaster.requestInterceptor.process(requestBuilder);
            }

            requestBuilder.url(requestUrl).post(body);

            if (null != tag) {
                requestBuilder.tag(tag);
            }

            // A client set on this executor takes precedence; otherwise the shared client from
            // WupMaster is used.
            if (null != getClient()) {
                call = getClient().newCall(requestBuilder.build());
            } else {
                call = WupMaster.getHttpClient().newCall(requestBuilder.build());
            }

        } catch (Throwable err) {
            LogUtil.error("Wup", "Http Exception is : " + err.getMessage());
            err.printStackTrace();
            // Any failure while building, such as a missing address or an interceptor exception,
            // returns ERR_BUILD at once, so the onError notification at the end is skipped.
            response.resultCode = ResponseCode.ERR_BUILD;
            return response;
        }

        try {

            // Blocks the calling thread until the response arrives, so this method belongs off the
            // main thread.
            resp = call.execute();
            if (resp.isSuccessful()) {
                String encoding = resp.header("Content-Encoding");
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(resp.body().byteStream());
                } else {
                    is = resp.body().byteStream();
                }
                // parse the response to packets
                SparseArray<UniPacket> array;
                // A null result means the stream was malformed. Packets decoded before the fault
                // are discarded and the whole batch becomes ERR_PARSE.
                array = readPackets(is);
                if (array == null) {
                    error = new PacketDecodeException();
                    response.resultCode = ResponseCode.ERR_PARSE;
                } else {
                    // parse packets to responses
                    for (WupResponseHandler requestHandler : requests) {
                        // If a handler's id is missing from the reply, it gets a null packet; its
                        // netResult then stays at the sentinel and writeToCache skips it.
                        UniPacket packet = array.get(requestHandler.getRequestId());
                        requestHandler.parseResponse(DataFrom.Net, packet);
                        // This must follow parseResponse, because resultFor(Net) returns the code
                        // that parseResponse just stored.
                        writeToCache(requestHandler.params, requestHandler.resultFor(DataFrom.Net), packet);
                    }
                    response.resultCode = ResponseCode.SUCCESS;
                }
            } else {
                // For a non-2xx reply the HTTP status is kept on the exception passed to onError,
                // and the result is ERR_REQUEST.
                error = new HttpResponseCodeException();
                if (resp != null) {
                    int status = resp.code();
                    LogUtil.error("http resp code is : " + status);
                    ((HttpResponseCodeException) error).mRespCode = status;
                }
                response.resultCode = ResponseCode.ERR_REQUEST;
            }

        } catch (Exception err) {
            LogUtil.error("Wup", "Http Exception is : " + err.getMessage());
            // IO failures, cancelled calls, gzip errors and handler exceptions rethrown in debug
            // builds all end up here as ERR_UNKNOW.
            response.resultCode = ResponseCode.ERR_UNKNOW;
            error = err;
            error.printStackTrace();
        } finally {
            // Runs on every path after execute, including partial reads, so the stream and the
            // response are both released.
            FileUtils2.closeQuietly(is);
            if (resp != null) {
                resp.close();
            }
        }

        // Reports failures with the address that was used, so the address provider can react.
        // Connectivity and build failures returned earlier never reach this point.
        if (response.resultCode != ResponseCode.SUCCESS) {
            if (null != WupMaster.addressCallback) {
                WupMaster.addressCallback.onError(url, error);
            }
        }

        return response;
    }

    /**
     * Calls configureRequest on every handler each time it runs, so a cache load followed by a net
     * load configures the handlers twice. In debug builds an empty servantName or funcName throws
     * IllegalArgumentException; otherwise the request goes out as is.
     */
    private WupResponse buildResponse() {
        WupResponse response = new WupResponse();
        for (WupResponseHandler requestHandle : requests) {
            response.addHandler(requestHandle);
            // configure the wup info
            requestHandle.configureRequest(requestHandle.params);
            if (NetworkUtil.isDebugEnabled() && (TextUtils.isEmpty(requestHandle.params.servantName) ||
                    TextUtils.isEmpty(requestHandle.params.funcName))) {
                throw new IllegalArgumentException("协议配置异常,方法名或函数名不能为空" +
                        requestHandle.getClass().getSimpleName());
            }
        }
        return response;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The cancelled flag is checked on the caller's thread when posting, so a cancel after the
     * post still delivers. The callback itself always runs on the UI thread.
     */
    final void notifyCallback(final ProtoCallback callback, final WupResponse response) {
        if (callback == null || cancelled) {
            return;
        }
        TaskExecutor.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                }
        );

    }

    private UniPacket readFromCache(WupRequestInfo info) {
        if (TextUtils.isEmpty(info.key)) {
            return null;
        }
        // For example, servantName "hezi", funcName "getList" and key "p1" give "hezi_getList_p1";
        // writeToCache builds the same string, so reads find what writes stored.
        String servantFuncAndKey = info.servantName + "_" + info.funcName + "_" + info.key;
        byte[] srcBytes = CommonDBCache.INSTANCE.getBytes(servantFuncAndKey);
        if (srcBytes == null) {
            return null;
        }

        try {
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.decode(srcBytes);
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean writeToCache(WupRequestInfo info, int result, UniPacket packet) {
        // Nothing is cached without a key, for a negative result code (the -1000000 sentinel
        // included) or for a missing packet; the return value says whether the cache accepted the
        // write.
        if (TextUtils.isEmpty(info.key) || result < 0 || packet == null) {
            return false;
        }
        String servantFuncAndKey = info.servantName + "_" + info.funcName + "_" + info.key;
        byte[] srcBytes = packet.encode();

        return CommonDBCache.INSTANCE.put(servantFuncAndKey, srcBytes);
    }

    /**
     * Splits the stream into frames, each starting with a 4-byte big-endian length that counts the
     * header itself. Decoded packets are keyed by request id. A clean end of stream returns the
     * map, while any framing or decode error is logged and gives null.
     */
    private SparseArray<UniPacket> readPackets(InputStream is) {
        if (is == null) {
            return null;
        }
        Exception error = null;
        try {
            SparseArray<UniPacket> packets = new SparseArray<>();
            byte[] lenBuffer = new byte[4];
            LOOP_READ_HEADERS:
            for (; ; ) {
                int len = 0;
                int readCount = 0;
                for (; readCount < lenBuffer.length; ) {
                    int byteCount = is.read();
                    lenBuffer[readCount] = (byte) byteCount;
                    if (byteCount != -1) {
                        // For example, bytes 00 00 01 2C give 0x12C = 300, so 296 body bytes
                        // follow. A first byte of 0x80 or more shifts into the sign bit and makes
                        // len negative, which the range check below rejects.
                        len = len | (lenBuffer[readCount] & 0xff) << (3 - readCount) * 8;
                        readCount++;
                    } else {
                        // End of stream before any header byte is the normal end of the reply; end
                        // of stream partway through a header is an error.
                        if (readCount != 0) {
                            // 读取的时候已经-1，并未完整读取到4字节的长度
                            error = new Exception("wup响应解包过程中，读取头部不完整");
                            break LOOP_READ_HEADERS;
                        }
                        // read fully
                        break LOOP_READ_HEADERS;
                    }
                }
                // Valid lengths are 5 to 2,097,152 (1 << 21). A length of 4 or less would leave no
                // body.
                if (len <= 4 || len > (1 << 21)) {
                    // error
                    error = new Exception("wup响应包解包过程中，包长度异常" + len);
                    break;
                }
                // read body
                byte[] packetData = new byte[len];
                // The length header is copied to the front, so decode receives the whole frame
                // including its prefix.
                System.arraycopy(lenBuffer, 0, packetData, 0, lenBuffer.length);
                int remain = len - lenBuffer.length;
                int bodyOffset = lenBuffer.length;
                for (; remain > 0; ) {
                    // read may return fewer bytes than requested, so the loop advances the offset
                    // until the body is full or the stream ends early.
                    int byteCount = is.read(packetData, bodyOffset, remain);
                    if (byteCount == -1) {
                        // error
                        error = new Exception("wup响应包解包过程中，读取包内容不完整");
                        break LOOP_READ_HEADERS;
                    }
                    remain -= byteCount;
                    bodyOffset += byteCount;
                }

                try {
                    UniPacket uniPacket = new UniPacket();
                    uniPacket.setEncodeName("UTF-8");
                    uniPacket.decode(packetData);
                    // If two frames carry the same request id, the later one replaces the earlier.
                    packets.put(uniPacket.getRequestId(), uniPacket);
                } catch (Throwable err) {
                    error = new Exception("wup响应包解包过程中,解包异常" + err);
                    break LOOP_READ_HEADERS;
                }

            }
            if (error != null) {
                throw error;
            }
            return packets;
        } catch (Exception err) {
            LogUtil.error("Wup", err);
        }

        return null;
    }
}
