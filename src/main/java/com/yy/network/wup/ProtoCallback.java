package com.yy.network.wup;

/**
 * Receives the WupResponse of a protocol request.
 */
public interface ProtoCallback {

    /**
     * 协议请求回调
     * @param wupResponse 协议回调对象
     */
    void onResponse(WupResponse wupResponse);
}
