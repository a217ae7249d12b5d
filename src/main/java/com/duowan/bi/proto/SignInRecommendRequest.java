/*
 * POSTs a sign-in recommendation request for a constellation. When a profile is present, it also
 * adds a per-user cache key and an access token.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.SignRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 签到推荐
 */
public class SignInRecommendRequest extends ProtoRequest2<SignRsp> {
    private String constellation;

    public SignInRecommendRequest(String constellation) {
        this.constellation = constellation;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.method = RequestMethod.POST;
        builder.path = "commom/apiSignInRecommend.php";
        builder.addParam("funcName", "GetSignInRecommend");
        builder.addParam("constellation", constellation);

        // Without a profile or its tId, no key or token is set. With uid 42 the key is
        // GetSignInRecommend_42. The key leaves out the constellation, so all of one user's
        // results share one entry.
        if (UserModel.getUserProfile() != null
                && UserModel.getUserProfile().tId != null) {
            builder.cacheKey = "GetSignInRecommend" + "_" + UserModel.getUserProfile().tId.lUid;
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
        }
    }
}
