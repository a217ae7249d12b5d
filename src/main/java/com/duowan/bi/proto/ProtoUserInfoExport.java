package com.duowan.bi.proto;

import com.duowan.bi.entity.UserInfoExportRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * Asks for a file of the signed-in user's personal data; the answer names where to download it.
 */
public class ProtoUserInfoExport extends ProtoRequest2<UserInfoExportRsp> {
    public ProtoUserInfoExport() {
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiPersonal.php";
        builder.method = RequestMethod.POST;
        builder.addParam("funcName", "ExportUserInfo");
        builder.addParam("uId", UserModel.getUid());
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
        }
    }
}
