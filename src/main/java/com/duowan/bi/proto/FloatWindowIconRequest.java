package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFloatWindowIconRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * Fetches the floating-window icon. It sends a fixed uId of "-1" as a string instead of a real
 * user id, and always uses the same cache key.
 */
public class FloatWindowIconRequest extends ProtoRequest2<GetFloatWindowIconRsp> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutuExt.php";
        builder.addParam("funcName", "GetFloatWindowIcon");
        builder.addParam("uId", "-1");
        builder.cacheKey = "GetFloatWindowIcon";
    }
}
