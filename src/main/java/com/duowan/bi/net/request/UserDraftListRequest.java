/*
 * Fetches one page of a given user's drafts, starting from beginId. Only the first page (beginId
 * 0) gets a cache key, one per user; later pages get none. The viewer's own token and uid go along
 * as "myUid" when a profile with a tId exists.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.entity.DraftListRsp;

/**
 * A page of a user's drafts, from beginId (0: the first page).
 */
public class UserDraftListRequest extends ProtoRequest2<DraftListRsp> {
    private final long beginId;
    private final long userId;

    public UserDraftListRequest(long beginId, long userId) {
        this.beginId = beginId;
        this.userId = userId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "GetUserDraftList");
        builder.addParam("uId", userId);
        builder.addParam("beginId", beginId);
        // With userId 42 and beginId 0 the key is "GetUserDraftList_42". Any other beginId leaves
        // the key null, so only first pages are keyed, each user's under its own key.
        builder.cacheKey = beginId == 0 ? "GetUserDraftList_" + userId : null;
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
