/*
 * Builds a GET for one page of a draft's comments, paged by beginId. Caching is off, so every page
 * comes from the network.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.wup.ZB.DraftDetailRsp;

/**
 * A page of a draft's comments, from beginId (0: the first page).
 */
public class DraftCommentListRequest extends ProtoRequest2<DraftDetailRsp> {
    private final long draftId;
    private final long beginId;

    public DraftCommentListRequest(long draftId, long beginId) {
        this.draftId = draftId;
        this.beginId = beginId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "GetDraftCommentList");
        builder.addParam("draftId", draftId);
        builder.addParam("beginId", beginId);
        // With caching off, CACHE_NET and ONLY_CACHE still deliver a CACHE answer without data,
        // either before the network's answer or, under ONLY_CACHE, instead of it.
        builder.cacheEnabled = false;
        // The token and own uid are sent only when a profile with an id is loaded; without them
        // the page is requested anonymously.
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
