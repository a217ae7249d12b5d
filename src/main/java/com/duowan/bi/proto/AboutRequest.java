/*
 * Requests the about-screen share text from the personal API under the fixed cache key
 * "GetAboutShare". The request sends nothing besides the function name.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.AboutShareRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * The share text of the about screen.
 */
public class AboutRequest extends ProtoRequest2<AboutShareRsp> {
    public AboutRequest() {
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiPersonal.php";
        builder.addParam("funcName", "GetAboutShare");
        builder.cacheKey = "GetAboutShare";
    }
}
