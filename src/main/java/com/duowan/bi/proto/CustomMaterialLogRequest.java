/*
 * Builds a paged request for the custom-material log of one bi_id. The two-argument constructor
 * asks for 10 items per page, and only the first page gets a cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialUsedHistoryRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class CustomMaterialLogRequest extends ProtoRequest2<MaterialUsedHistoryRsp> {

    private String biId;
    private int page;
    private int num;

    public CustomMaterialLogRequest(String biId, int page) {
        // The page size defaults to 10 when the caller gives none.
        this(biId, page, 10);
    }

    public CustomMaterialLogRequest(String biId, int page, int num) {
        this.biId = biId;
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiCustomMaterial.php";
        builder.addParam("funcName", "getCustomMaterialLog");
        builder.addParam("bi_id", biId);
        builder.addParam("page", page);
        builder.addParam("num", num);

        // The key contains biId, so each id's first page has its own key. For example, biId "abc"
        // gives "getCustomMaterialLog_abc". Any page other than exactly 1, including 0, gets null.
        builder.cacheKey = (page == 1 ? ("getCustomMaterialLog_" + biId) : null);
    }
}
