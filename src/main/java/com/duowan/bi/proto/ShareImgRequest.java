/*
 * Requests a share image from the doutu extension API for the current user.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialPicLockShareRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class ShareImgRequest extends ProtoRequest2<MaterialPicLockShareRsp> {
    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutuExt.php";
        builder.addParam("funcName", "GetShareImg");
        // A logged-out user is sent as -1 in place of a real uid.
        builder.addParam("uId", UserModel.isLogined() ? UserModel.getUid() : -1L);
    }
}
