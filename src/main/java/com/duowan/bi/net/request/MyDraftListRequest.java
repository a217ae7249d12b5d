/*
 * Asks the draft API for the signed-in user's drafts whose state equals the given value. No method
 * is set, and cacheEnabled is false. The token and the uid (as "myUid") are attached only when a
 * profile with a tId is present.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.entity.DraftListRsp;

/**
 * The signed-in user's drafts in a given state (the screen asks for the count of state 2).
 */
public class MyDraftListRequest extends ProtoRequest2<DraftListRsp> {
    private final int state;

    public MyDraftListRequest(int state) {
        this.state = state;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "GetMyDraftList");
        // The state is sent as given; no range is checked here.
        builder.addParam("state", state);
        builder.cacheEnabled = false;
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
