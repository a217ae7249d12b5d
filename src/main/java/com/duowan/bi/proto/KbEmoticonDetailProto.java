package com.duowan.bi.proto;

import com.duowan.bi.entity.GetKbRecommendEmoticonDetailRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * A page of the images of an emoticon package of the keyboard (float window).
 */
public class KbEmoticonDetailProto extends ProtoRequest2<GetKbRecommendEmoticonDetailRsp> {
    private final String id;
    private final String type;
    private final int page;

    public KbEmoticonDetailProto(String id, String type, int page) {
        this.id = id;
        this.type = type;
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php";
        builder.addParam("funcName", "GetKbEmoticonDetail");
        builder.addParam("id", id);
        builder.addParam("type", type);
        builder.addParam("page", page);
        // Only the first page is stored.
        builder.cacheKey = page <= 1 ? "GetKbEmoticonDetail_" + type + "_" + id : null;
    }
}
