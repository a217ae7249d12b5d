/*
 * Requests one page of faces in a category from the face API.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFaceCategoryListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情分类列表
 */
public class FaceCategoryListRequest extends ProtoRequest2<GetFaceCategoryListRsp> {

    private long userId;
    private String categoryId;
    private int num;
    private int page;
    private int type;

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        builder.addParam("funcName", "GetFaceCategoryList");
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("categoryId", categoryId);
        builder.addParam("num", num);
        builder.addParam("page", page);
        builder.addParam("type", type);

        // Only page 1 gets a key, built from the user id, category and type. For example, user 5,
        // category "a" and type 2 give "5-GetFaceCategoryList-a-2". Every other page gets null.
        builder.cacheKey = page == 1 ? userId + "-GetFaceCategoryList-" + categoryId + "-" + type : null;
    }

}
