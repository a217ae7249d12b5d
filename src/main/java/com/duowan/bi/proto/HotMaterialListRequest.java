/*
 * Fetches one page of the hot material ranking, parsed into a HotMaterialListRsp, and sends the
 * app version name and "Android" as the OS.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.HotMaterialListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.utils.CommonUtils;

/**
 * 热门列表请求
 */
public class HotMaterialListRequest extends ProtoRequest2<HotMaterialListRsp> {
    private int page;

    public HotMaterialListRequest(int page) {
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "apiHot.php";
        // Any page of 1 or below, including 0 and negative values, shares the fixed key
        // "hot_material_list"; higher pages get null.
        reqBuilder.cacheKey = page <= 1 ? "hot_material_list" : null;
        reqBuilder.addParam("page", page);
        reqBuilder.addParam("version", CommonUtils.getPackageInfo().versionName);
        reqBuilder.addParam("funcName", "getTopRank");
        reqBuilder.addParam("os", "Android");
    }
}
