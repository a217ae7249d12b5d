// Replacement for the funbox WUP client, written from its callers: makes batches, keeps the address and the HTTP client, cancels by tag.
package com.funbox.lang.wup;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class WupMaster {
    /** Read when the address callback gives no address, e.g. -Dfunbox.wup.address=127.0.0.1:8080/wup. */
    public static final String ADDRESS_PROPERTY = "funbox.wup.address";

    static volatile WupAddressCallback addressCallback;
    private static volatile OkHttpClient okHttpClient;
    private static final AtomicInteger requestIds = new AtomicInteger(1);
    private static final List<WupCall> running = new ArrayList<WupCall>();

    /** Where the servants are reached. */
    public interface WupAddressCallback {
        String getAddress();

        /** A call to this address failed (HTTP error, unreadable answer, transfer error). */
        void onError(String address, Throwable throwable);
    }

    public static void setAddressCallback(WupAddressCallback callback) {
        addressCallback = callback;
    }

    static String getAddress() {
        WupAddressCallback callback = addressCallback;
        String address = callback != null ? callback.getAddress() : null;
        return TextUtils.isEmpty(address) ? System.getProperty(ADDRESS_PROPERTY) : address;
    }

    public static void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (WupMaster.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient();
                }
            }
        }
        return okHttpClient;
    }

    static int nextRequestId() {
        return requestIds.getAndIncrement();
    }

    public static WupCall create(WupRequest<?>... requests) {
        return new WupCall(null, null, requests);
    }

    /** tag: what {@link #cancel(Object)} matches (equals). */
    public static WupCall create(Object tag, WupRequest<?>... requests) {
        return new WupCall(tag, null, requests);
    }

    public static WupCall create(Object tag, OkHttpClient client, WupRequest<?>... requests) {
        return new WupCall(tag, client, requests);
    }

    /** Cancels every batch with this tag that has not finished: their callbacks do not run. */
    public static void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (running) {
            for (WupCall call : running) {
                if (tag.equals(call.tag)) {
                    call.cancel();
                }
            }
        }
    }

    static void track(WupCall call) {
        synchronized (running) {
            running.add(call);
        }
    }

    static void untrack(WupCall call) {
        synchronized (running) {
            running.remove(call);
        }
    }
}
