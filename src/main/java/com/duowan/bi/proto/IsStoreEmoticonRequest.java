/*
 * Asks by POST whether a user has stored a given emoticon, parsed into an EmoticonIsStoreRsp. The
 * static request helper always executes with CachePolicy.ONLY_NET and the CreateEmoticonRequest
 * class hashCode as id.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.EmoticonIsStoreRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.funbox.lang.wup.CachePolicy;

/**
 * 是否已收藏
 */

public class IsStoreEmoticonRequest extends ProtoRequest2<EmoticonIsStoreRsp> {

    private long uId;
    private String emoticonId;

    public IsStoreEmoticonRequest(long uId, String emoticonId) {
        this.uId = uId;
        this.emoticonId = emoticonId;
    }

    public static void request(long uId, String emoticonId, ProtoCallback2 callback) {
        IsStoreEmoticonRequest request = new IsStoreEmoticonRequest(uId, emoticonId);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        // funcName travels in the path's query string, while uId and the emoticon id are added as
        // params; the id is sent under the name "id", not "emoticonId".
        reqBuilder.path = "doutu/apiEmoticon.php?funcName=IsStoreEmoticonImg";
        reqBuilder.method = RequestMethod.POST;
        reqBuilder.addParam("uId", String.valueOf(uId));
        reqBuilder.addParam("id", emoticonId);
    }
}
