/*
 * Posts a comment tied to a draft id to zbui's postComment. The request carries the text, a
 * picture list, and the uid and comment id being replied to. The constructor trims the text,
 * buildArguments sends it with buildUserId(true), and parseResponse decodes a PostCommentRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PostCommentReq;
import com.duowan.bi.wup.ZB.PostCommentRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

import java.util.ArrayList;

public class PostCommentRequest extends WupRequest<PostCommentRsp> {

    private String content;
    private long draftId = 0;
    private ArrayList<String> pics;
    private long replyerUid = 0;
    private long replyerComId = 0;

    public PostCommentRequest(long draftId, String content, ArrayList<String> pics, long replyerUid, long replyerComId) {
        this.draftId = draftId;
        // Leading and trailing whitespace is trimmed, and null stays null. Example: "  hi \n"
        // becomes "hi". Inner line breaks are kept, unlike in the PostCommentEx requests.
        this.content = content != null ? content.trim() : content;
        this.pics = pics;
        this.replyerUid = replyerUid;
        this.replyerComId = replyerComId;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "postComment";
        PostCommentReq req = new PostCommentReq();
        req.lDraftId = draftId;
        req.sContent = content;
        req.lReplyerUid = replyerUid;
        req.lReplyerComId = replyerComId;
        // The caller's list is stored and sent as given, so changes made to it before
        // buildArguments runs are sent too.
        req.vPic = pics;
        req.tId = CommonUtils.buildUserId(true);
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected PostCommentRsp parseResponse(DataFrom fromType, int code, UniPacket wupRequest) {
        // A null packet or a negative code yields null.
        if (wupRequest == null || code <= -1)
            return null;
        return wupRequest.getByClass("tRsp", new PostCommentRsp());
    }
}
