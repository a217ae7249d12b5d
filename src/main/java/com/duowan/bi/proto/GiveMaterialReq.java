package com.duowan.bi.proto;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * Gives the signed-in user a material (a gift of a promotion); the server answers code 1 or more when given.
 */
public class GiveMaterialReq extends ProtoRequest2<Void> {
    private final String biId;

    public GiveMaterialReq(String biId) {
        this.biId = biId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterial.php";
        builder.method = RequestMethod.POST;
        builder.addParam("funcName", "giveMaterial");
        builder.addParam("bi_id", biId);
        builder.addParam("uid", UserModel.getUid());
    }
}
