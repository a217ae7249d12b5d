/*
 * Builds a paged request for the materials a user has used, from the material-draft API. The
 * two-argument constructor sets 10 items per page, and only page 1 of each user gets a cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 获取用过的素材列表
 *
 */

public class UsedMaterialRequest extends ProtoRequest2<MaterialListRsp> {

    private long userId;
    private int page;
    private int num;

    public UsedMaterialRequest(long userId, int page) {
        // The page size defaults to 10.
        this(userId, page, 10);
    }

    public UsedMaterialRequest(long userId, int page, int num) {
        this.userId = userId;
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterialDraft.php";
        builder.addParam("funcName", "GetUsedMaterial");
        builder.addParam("uId", userId);
        builder.addParam("page", page);
        builder.addParam("num", num);

        // A per-user key is used, so userId 7 on page 1 gives "GetUsedMaterial_7". Any other page
        // gets null.
        builder.cacheKey = (page == 1 ? ("GetUsedMaterial_" + userId) : null);
    }
}
