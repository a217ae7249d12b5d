package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFaceCategoryListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情模板列表
 */
public class FaceTemplateListRequest extends ProtoRequest2<GetFaceCategoryListRsp> {

    private int issuedType;
    private String categoryId;
    private int page;
    private int num;

    /**
     * Only page 1 is cached, under issuedType and categoryId.
     */
    public FaceTemplateListRequest(int issuedType, String categoryId, int page, int num) {
        this.issuedType = issuedType;
        this.categoryId = categoryId;
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        // For issuedType 2 and categoryId "7" the key is "GetFaceTemplateList-2-7". A null
        // categoryId becomes "null" in the key. Later pages are not cached: they would replace page 1.
        builder.cacheKey = page <= 1 ? "GetFaceTemplateList" + "-" + issuedType + "-" + categoryId : null;
        builder.addParam("funcName", "GetFaceTemplateList");
        builder.addParam("issuedType", issuedType);
        builder.addParam("categoryId", categoryId);
        builder.addParam("uId", UserModel.getUid());
        builder.addParam("page", page);
        builder.addParam("num", num);
    }
}
