package com.duowan.bi.proto;

import com.duowan.bi.entity.ToolMainMaterialListRsp;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * Requests one page of the tool's main material list from the NORMAL address type. It sends only a
 * page number, and page 1 is cached under the path.
 */
public class ToolMainMaterialListRequest extends ProtoRequest2<ToolMainMaterialListRsp> {
    /**
     * The initializer of 1 is always overwritten by the only constructor.
     */
    private int page = 1;

    public ToolMainMaterialListRequest(int page) {
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "apiBiMaterialAll_new.php";
        builder.addressType = AddressType.NORMAL;
        // Only page 1 gets a cache key, equal to the path. Other pages leave cacheKey as the
        // builder had it.
        if (page == 1) {
            builder.cacheKey = builder.path;
        }
        builder.addParam("page", page);
    }
}
