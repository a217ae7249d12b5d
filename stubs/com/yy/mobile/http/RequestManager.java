// Replacement for the YY mobile request manager (not served), written from its callers.
package com.yy.mobile.http;

import okhttp3.Call;
import okhttp3.Dispatcher;

/** Requests of the shared OkHttp client (OkhttpClientMgr), cancelled by their tag. */
public final class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private final RequestProcessor commonProcessor = new RequestProcessor();

    private RequestManager() {
    }

    public static RequestManager instance() {
        return INSTANCE;
    }

    public RequestProcessor getCommonProcessor() {
        return commonProcessor;
    }

    public static final class RequestProcessor {
        /** Cancels every queued or running call whose request carries this tag (DownloadMgr tags by URL). */
        public void cancelAll(Object tag) {
            if (tag == null) {
                return;
            }
            Dispatcher dispatcher = OkhttpClientMgr.getIns().getOkHttpClient().dispatcher();
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
