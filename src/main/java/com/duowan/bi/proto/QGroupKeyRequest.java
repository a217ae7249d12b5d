/*
 * Requests the key used to join a group when sharing. The request carries only a path, and the
 * static helper sends it over the network to the callback.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.QGroupKeyRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * <p/>
 * 获取Q群分享时候的加群KEY
 */

public class QGroupKeyRequest extends ProtoRequest2<QGroupKeyRsp> {

    /**
     * The first create argument is this class's own hash code, and CachePolicy.ONLY_NET is passed
     * to execute. No parameters are added.
     */
    public static void fetchQGroupKey(ProtoCallback2 callback) {
        QGroupKeyRequest rq = new QGroupKeyRequest();
        ProtoRequest.create(QGroupKeyRequest.class.hashCode(), rq).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiConfig.php";
    }
}
