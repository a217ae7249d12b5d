/*
 * Requests one page of word templates from the face API. The default page size is 30, and the
 * current uid is read from UserModel when the request is built.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFaceCategoryListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情模板列表
 */
public class FaceWordTemplateListRequest extends ProtoRequest2<GetFaceCategoryListRsp> {

    private int page;
    private int num;

    public FaceWordTemplateListRequest(int page) {
        // For example, page 2 gives num 30 and the key GetFaceWordTemplateList_2_30.
        this(page, 30);
    }

    public FaceWordTemplateListRequest(int page, int num) {
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        // Each page and size uses its own cache key.
        builder.cacheKey = "GetFaceWordTemplateList_" + page + "_" + num;
        builder.addParam("funcName", "GetFaceWordTemplateList");
        builder.addParam("uId", UserModel.getUid());
        builder.addParam("page", page);
        builder.addParam("num", num);
    }
}
