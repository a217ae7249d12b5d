/*
 * Builds a paged request for a user's bought materials from the member API. The first page is
 * keyed per user, and no page size is sent.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 获取用户购买的素材
 *
 */

public class UserBuyMaterialsRequest extends ProtoRequest2<MaterialListRsp> {

    private int page;
    private long userId;

    public UserBuyMaterialsRequest(long userId, int page) {
        this.page = page;
        this.userId = userId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMember.php";
        // Page 1 of user 5 gives the key "getUserBuyMaterials_5". Other pages get null.
        builder.cacheKey = page == 1 ? "getUserBuyMaterials_" + userId : null;
        builder.addParam("funcName", "getUserBuyMaterials");
        // This request spells the user parameter "uid", while the other requests here use "uId".
        builder.addParam("uid", userId);
        builder.addParam("page", page);
    }
}
