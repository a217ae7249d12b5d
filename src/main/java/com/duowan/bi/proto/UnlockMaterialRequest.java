/*
 * Sends the unlock call for a material and user. The two public fields are set by the constructor
 * and can be changed before the request is built.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class UnlockMaterialRequest extends ProtoRequest2<Void> {

    public long userId;
    public String biId;

    public UnlockMaterialRequest(long userId, String biId) {
        this.userId = userId;
        this.biId = biId;

    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterial.php";
        builder.addParam("funcName", "unlockMaterial");
        // Unlike some requests here that send a string uId, uid is added as a long.
        builder.addParam("uid", userId);
        builder.addParam("bi_id", biId);
    }
}
