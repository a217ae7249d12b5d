/*
 * Builds a getCommentList call on the zbui servant from four values fixed at construction and
 * reads the reply as a DraftDetailRsp. buildArguments fills the WupArguments the WupRequest base
 * sends, and parseResponse turns the returned packet into the result.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.CommentListReq;
import com.duowan.bi.wup.ZB.DraftDetailRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists the comments of a news item from beginId (0: the first page, which is also cached); type and commentId pick a list around one comment.
 */
public class CommentListRequest extends WupRequest<DraftDetailRsp> {
    private final long newsId;
    private final long beginId;
    private final int type;
    private final long commentId;

    public CommentListRequest(long newsId, long beginId, int type, long commentId) {
        this.newsId = newsId;
        this.beginId = beginId;
        this.type = type;
        this.commentId = commentId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getCommentList";
        CommentListReq req = new CommentListReq();
        // The user id is read when the arguments are built, not when the request is constructed,
        // so it belongs to whoever is signed in at send time.
        req.tId = CommonUtils.getUserId();
        req.lDraftId = newsId;
        req.lBeginId = beginId;
        req.iType = type;
        req.lComId = commentId;
        arguments.put("tReq", req);
        // Only a beginId of 0 or below gets a key; newsId 42, type 1, commentId 0 gives "42_1_0".
        // Any later page gets null, and type and commentId keep different first-page lists of one
        // news item apart.
        arguments.cacheKey = beginId <= 0 ? newsId + "_" + type + "_" + commentId : null;
    }

    @Override
    protected DraftDetailRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null rather than an empty response object.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new DraftDetailRsp());
    }
}
