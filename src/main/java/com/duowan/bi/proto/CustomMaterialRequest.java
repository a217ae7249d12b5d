/*
 * Builds a paged request for a user's custom materials, sending the user id, a visit string, the
 * page and the page size. The shorter constructor fixes the page size at 10, and the first page is
 * the only one given a cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class CustomMaterialRequest extends ProtoRequest2<MaterialListRsp> {

    private long userId;
    /**
     * This value is passed through unchanged as the "visit" parameter. No value is checked here.
     */
    private String visit;
    private int page;
    private int num;

    public CustomMaterialRequest(long userId, String visit, int page) {
        this(userId, visit, page, 10);
    }

    public CustomMaterialRequest(long userId, String visit, int page, int num) {
        this.userId = userId;
        this.visit = visit;
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiCustomMaterial.php";
        builder.addParam("funcName", "getCustomMaterial");
        builder.addParam("uId", userId);
        builder.addParam("visit", visit);
        builder.addParam("page", page);
        builder.addParam("num", num);

        // The key is made per user, so userId 42 on page 1 gives "getCustomMaterial_42". Every
        // other page number gets null.
        builder.cacheKey = (page == 1 ? ("getCustomMaterial_" + userId) : null);
    }
}
