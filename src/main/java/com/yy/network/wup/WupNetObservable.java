/*
 * Wraps a network-only WUP batch as an RxJava Observable. NetSubscribeTask runs the whole request
 * on the subscribing thread: it checks connectivity, builds the POST from WupMaster's address and
 * interceptor, executes it, and decodes length-prefixed packets for the handlers. Each
 * subscription emits one WupResponse carrying a result code and then completes, and onError is
 * reserved for exceptions thrown outside those handled cases. Disposing the subscription sets a
 * cancel flag and cancels the OkHttp call, and the monitor on the task hands the call between
 * threads. Decoded packets go to the callback's storePacket instead of straight into a cache.
 */
package com.yy.network.wup;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.duowan.jce.wup.UniPacket;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.network.util.DataFrom;
import com.yy.network.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * a network only wup request
 */
public class WupNetObservable extends WupRequestBase<WupResponse> {

    public WupNetObservable(OkHttpClient client, WupRequestBase callback) {

    }

    /**
     * Every subscription repeats the full request with the same handler array and client, and the
     * work runs on whatever thread subscribe is called on.
     */
    private static class NetSubscribeTask extends Observable<WupResponse> {
        private WupRequestBase callback;
        private OkHttpClient client;
        private WupResponseHandler[] requests;
        /**
         * Null until a request is built. It is written under this task's monitor in
         * subscribeActual and read under the same monitor in cancel.
         */
        @Nullable
        private Call call;
        /**
         * Set by cancel from any thread and checked just before execute, which covers a dispose
         * that comes before the call exists.
         */
        private volatile boolean cancelled;

        /**
         * Parses frames of the form [4-byte big-endian total length][rest of packet] until end of
         * stream and keys the decoded packets by request id. Any truncated header, out-of-range
         * length, short body or decode failure is logged and the method returns null.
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
                            // For example, bytes 00 01 00 00 give 1 << 16 = 65536 bytes for the
                            // whole frame, of which 65532 are body.
                            len = len | (lenBuffer[readCount] & 0xff) << (3 - readCount) * 8;
                            readCount++;
                        } else {
                            if (readCount != 0) {
                                // 读取的时候已经-1，并未完整读取到4字节的长度
                                error = new Exception("wup响应解包过程中，读取头部不完整");
                                break LOOP_READ_HEADERS;
                            }
                            // read fully
                            break LOOP_READ_HEADERS;
                        }
                    }
                    // Frames must be between 5 bytes and 2 MiB (1 << 21); a negative len from a
                    // high first byte fails here too.
                    if (len <= 4 || len > (1 << 21)) {
                        // error
                        error = new Exception("wup响应包解包过程中，包长度异常" + len);
                        break;
                    }
                    // read body
                    byte[] packetData = new byte[len];
                    System.arraycopy(lenBuffer, 0, packetData, 0, lenBuffer.length);
                    int remain = len - lenBuffer.length;
                    int bodyOffset = lenBuffer.length;
                    // Loops because a single read can return only part of the requested bytes.
                    for (; remain > 0; ) {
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
                        // A later frame with the same request id overwrites the earlier one.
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


        @Override
        protected void subscribeActual(Observer<? super WupResponse> e) {
            // The disposable reaches the observer before any blocking work, so it can cancel the
            // call while execute is still waiting.
            CallDisposable cd = new CallDisposable(this);
            e.onSubscribe(cd);
            // Set just before onComplete. An exception after that point goes to RxJavaPlugins
            // rather than onError, since a terminal event has already been sent.
            boolean disposeCalled = false;
            try {
                WupResponse response = buildPacket(requests);
                response.dataFrom = DataFrom.Net;
                InputStream is = null;
                Response resp = null;
                Exception error = null;
                // No connectivity is emitted as an ERR_NET_NULL value followed by completion, not
                // as an error.
                if (!NetworkUtil.isNetworkConnected()) {
                    response.resultCode = ResponseCode.ERR_NET_NULL;
                    if (!cd.isDisposed()) {
                        e.onNext(response);
                    }
                    if (!cd.isDisposed()) {
                        disposeCalled = true;
                        e.onComplete();
                    }
                } else {
                    String url = null;
                    try {
                        Request.Builder requestBuilder = new Request.Builder();
                        WupRequestBody body = new WupRequestBody(requests);

                        // A missing address callback or an empty address throws here and becomes
                        // ERR_BUILD below.
                        url = WupMaster.addressCallback != null ? WupMaster.addressCallback.getAddress() : null;
                        if (TextUtils.isEmpty(url)) {
                            throw new NullPointerException("请求地址不能为空");
                        }
                        String requestUrl = !url.startsWith("http://") && !url.startsWith("https://")
                                ? "http://" + url : url;
                        requestBuilder.addHeader("Content-Type", "application/multipart-formdata");
                        // Asking for gzip explicitly turns off OkHttp's transparent decompression,
                        // which is why the body is unwrapped by hand further down.
                        requestBuilder.addHeader("Accept-Encoding", "gzip");
                        requestBuilder.addHeader("Content-Length", String.valueOf(body.contentLength()));

                        if (WupMaster.requestInterceptor != null) {
                            WupMaster.requestInterceptor.process(requestBuilder);
                        }

                        requestBuilder.url(requestUrl).post(body);

                        // Pairs with the lock in cancel, so a dispose from another thread sees the
                        // call as soon as it is assigned.
                        synchronized (this) {
                            call = client.newCall(requestBuilder.build());
                        }

                    } catch (Throwable err) {
                        LogUtil.error("Wup", "Http Exception is : " + err.getMessage());
                        err.printStackTrace();
                        // A build failure is emitted as an ERR_BUILD value, not as an error, and
                        // the return skips the address callback's onError.
                        response.resultCode = ResponseCode.ERR_BUILD;
                        if (!cd.isDisposed()) {
                            e.onNext(response);
                        }
                        if (!cd.isDisposed()) {
                            disposeCalled = true;
                            e.onComplete();
                        }
                        return;
                    }

                    // start execute the call
                    try {
                        // Handles a dispose that arrived before the call existed. Executing a
                        // cancelled OkHttp call throws an IOException, which the catch below turns
                        // into ERR_UNKNOW; its emission is then suppressed because the disposable
                        // is already disposed.
                        if (cancelled) {
                            call.cancel();
                        }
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
                            array = readPackets(is);
                            // A null map means the stream was malformed, and the batch becomes
                            // ERR_PARSE with no partial results.
                            if (array == null) {
                                error = new PacketDecodeException();
                                response.resultCode = ResponseCode.ERR_PARSE;
                            } else {
                                // parse packets to responses
                                for (WupResponseHandler requestHandler : requests) {
                                    // Handlers are matched by request id; a missing id gives a
                                    // null packet, and the handler's net result stays at its
                                    // sentinel.
                                    UniPacket packet = array.get(requestHandler.getRequestId());
                                    requestHandler.parseResponse(DataFrom.Net, packet);
                                    if (callback != null) {
                                        // Storing is delegated to the callback, and is skipped
                                        // when no callback is set; resultFor must be read after
                                        // parseResponse has recorded the code.
                                        callback.storePacket(requestHandler.params,
                                                requestHandler.resultFor(DataFrom.Net), packet);
                                    }
                                }
                                response.resultCode = ResponseCode.SUCCESS;
                            }
                        } else {
                            // The HTTP status travels on this exception to the address callback's
                            // onError.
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
                        // IO errors, cancellation, gzip failures and handler exceptions rethrown
                        // in debug builds are reported as ERR_UNKNOW.
                        response.resultCode = ResponseCode.ERR_UNKNOW;
                        error = err;
                        error.printStackTrace();
                    } finally {
                        FileUtils2.closeQuietly(is);
                        if (resp != null) {
                            resp.close();
                        }
                    }

                    // Only failures that got as far as a built request reach this notification,
                    // together with the address used.
                    if (response.resultCode != ResponseCode.SUCCESS) {
                        if (null != WupMaster.addressCallback) {
                            WupMaster.addressCallback.onError(url, error);
                        }
                    }

                    // Disposal is checked separately before onNext and before onComplete, so a
                    // dispose between the two suppresses completion.
                    if (!cd.isDisposed()) {
                        e.onNext(response);
                    }

                    if (!cd.isDisposed()) {
                        disposeCalled = true;
                        e.onComplete();
                    }

                }


            } catch (Exception err1) {
                // errors.
                Exceptions.throwIfFatal(err1);
                // Fatal errors are rethrown by throwIfFatal. Otherwise an error that follows
                // onComplete goes to the global handler, one that arrives while still active goes
                // to onError, and one after disposal is dropped.
                if (disposeCalled) {
                    io.reactivex.plugins.RxJavaPlugins.onError(err1);
                } else if (!cd.isDisposed()) {
                    try {
                        e.onError(err1);
                    } catch (Throwable err2) {
                        Exceptions.throwIfFatal(err2);
                        // If onError itself throws, both errors go to the global handler together
                        // so neither is lost.
                        io.reactivex.plugins.RxJavaPlugins.onError(new CompositeException(err1, err2));
                    }
                }
            }
        }

        /**
         * Safe to call from any thread. If the call is not built yet, only the flag is set and
         * subscribeActual cancels the call before executing it.
         */
        public void cancel() {
            cancelled = true;
            Call c;
            synchronized (this) {
                c = call;
            }
            if (c != null) {
                c.cancel();
            }
        }

        /**
         * Links the observer's dispose to the task's call cancellation, and its flag is what
         * subscribeActual checks before every emission.
         */
        private static final class CallDisposable implements Disposable {
            private volatile boolean disposed;
            private NetSubscribeTask owner;

            public CallDisposable(NetSubscribeTask owner) {
                this.owner = owner;
            }

            @Override
            public void dispose() {
                // The flag is set before cancelling, so any result caused by the cancelled call is
                // already suppressed when subscribeActual reaches its emission checks.
                disposed = true;
                owner.cancel();
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        }
    }


}
