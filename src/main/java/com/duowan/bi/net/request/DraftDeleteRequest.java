/*
 * Builds a POST to the draft API that deletes the draft with the given id, with cacheEnabled set
 * to false. When a profile with a tId is present, its access token and uid go along as well.
 * Otherwise the request is sent without them.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;


/**
 * Removes one of the signed-in user's drafts.
 */
public class DraftDeleteRequest extends ProtoRequest2<Void> {
    private final long draftId;

    public DraftDeleteRequest(long draftId) {
        this.draftId = draftId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "DeleteDraft");
        builder.method = RequestMethod.POST;
        builder.addParam("draftId", draftId);
        builder.cacheEnabled = false;
        // The profile and its tId are checked separately because either may be null, and reading
        // tId through a null profile would throw.
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
