/*
 * Fetches the face template categories for one issued type as a list.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

import java.util.ArrayList;

/**
 * 表情模板列表
 */
public class FaceTemplateRequest extends ProtoRequest2<ArrayList<FaceTemplateCategory>> {

    private int issuedType;

    public FaceTemplateRequest(int issuedType) {
        this.issuedType = issuedType;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        // The key holds only issuedType, for example ProGetFaceTemplate-3. The uid read below is
        // sent but is not part of the key, so every user shares one entry per type.
        builder.cacheKey = "ProGetFaceTemplate" + "-" + issuedType;
        builder.addParam("funcName", "GetFaceTemplate");
        builder.addParam("issuedType", issuedType);
        builder.addParam("uId", UserModel.getUid());
    }
}
