/*
 * Builds a postLike call on the zbui servant that sets or clears the user's like on one news item
 * and reads the reply as a PostLikeRsp. The constructor values go into the request unchanged.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PostLikeReq;
import com.duowan.bi.wup.ZB.PostLikeRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Likes (op 1) or unlikes (op 0) a news item.
 */
public class LikeRequest extends WupRequest<PostLikeRsp> {
    private final long newsId;
    private final int op;
    private final int category;

    public LikeRequest(long newsId, int op, int category) {
        this.newsId = newsId;
        this.op = op;
        this.category = category;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "postLike";
        PostLikeReq req = new PostLikeReq();
        req.tId = CommonUtils.getUserId();
        req.lNewsId = newsId;
        req.iOp = op;
        // Sent as given; this class attaches no meaning to category.
        req.iCategory = category;
        arguments.put("tReq", req);
    }

    @Override
    protected PostLikeRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new PostLikeRsp());
    }
}
