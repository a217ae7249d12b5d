/*
 * Builds a GET to the draft API for one user's author card, which is cached separately for each
 * user id.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.wup.ZB.DraftAuthorInfo;

/**
 * A draft author's card (name, icon, level, number of drafts).
 */
public class AuthorInfoRequest extends ProtoRequest2<DraftAuthorInfo> {
    private final long userId;

    public AuthorInfoRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "GetAuthorInfo");
        builder.addParam("uId", userId);
        // Example: id 7 is stored under "GetAuthorInfo_7", and ProtoRequest adds its own prefix to
        // that key.
        builder.cacheKey = "GetAuthorInfo_" + userId;
        // The token and the caller's own uid are sent only when a profile with an id is loaded;
        // otherwise the call goes out without them.
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
