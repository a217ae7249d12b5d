/*
 * Builds the request for one page of Christmas cap items from the font API. Each request asks for
 * 10 items for Android, and only pages up to 1 get a cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetChristmasCapRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class ChristmasCapRequest extends ProtoRequest2<GetChristmasCapRsp> {

    private int page;

    public ChristmasCapRequest(int page) {
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiFont.php";
        builder.addParam("funcName", "getChristmasCap");
        builder.addParam("page", page);
        builder.addParam("num", 10);
        builder.addParam("os", "Android");

        // The test is "page > 1", not "page == 1", so page 1 and also 0 or negative pages share
        // the key "getChristmasCap". Page 2 or higher gets null.
        builder.cacheKey = (page > 1 ? null : "getChristmasCap");
    }
}
