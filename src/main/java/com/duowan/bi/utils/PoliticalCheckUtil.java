/*
 * Sends a text to the server for a publishing check, over the network only, and reports the
 * verdict once to the listener.
 */
package com.duowan.bi.utils;

import com.duowan.bi.entity.CheckPoliticalRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.CheckPoliticalRequest;
import com.funbox.lang.wup.CachePolicy;

/**
 * Asks the server whether a text may be published.
 */
public class PoliticalCheckUtil {

    public interface OnPoliticalCheckListener {
        void onPoliticalSuccess();

        void onPoliticalFailure(String message);
    }

    /**
     * The request is tagged with listener.hashCode(), so listener must not be null; passing needs
     * a non-negative transport result, a parsed body and a non-negative body code.
     */
    public static void checkPolitical(String text, final OnPoliticalCheckListener listener) {
        ProtoRequest.create(listener.hashCode(), new CheckPoliticalRequest(text)).execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                CheckPoliticalRsp rsp = response.getResponse(CheckPoliticalRequest.class);
                if (response.resultCode >= 0 && rsp != null && rsp.code >= 0) {
                    listener.onPoliticalSuccess();
                } else {
                    // Without a body the listener gets a fixed network message; with one, it gets
                    // the server's own msg.
                    listener.onPoliticalFailure(rsp != null ? rsp.msg : "网络不给力");
                }
            }
        });
    }
}
