/*
 * Posts a new draft to the draft API: its text plus its picture urls joined into one
 * comma-separated string. The signed-in user's token is attached, and the uid goes under "uId"
 * rather than the "myUid" used by the other draft calls. Both are skipped when no profile with a
 * tId exists.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.duowan.bi.wup.ZB.Draft;

import java.util.ArrayList;

/**
 * 投稿: posts a draft (its text and picture urls); the answer is the draft as stored.
 */
public class SubmitDraftRequest extends ProtoRequest2<Draft> {
    private final String content;
    private final ArrayList<String> picUrls;

    public SubmitDraftRequest(String content, ArrayList<String> picUrls) {
        this.content = content;
        this.picUrls = picUrls;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.method = RequestMethod.POST;
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "SubmitDraft");
        builder.addParam("content", content);
        // TextUtils.join puts "," between the items, so ["a.png", "b.png"] becomes "a.png,b.png"
        // and an empty list gives "". picUrls must not be null, since join iterates it.
        builder.addParam("pics", android.text.TextUtils.join(",", picUrls));
        builder.cacheEnabled = false;
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("uId", UserModel.getUserProfile().tId.lUid);
        }
    }
}
