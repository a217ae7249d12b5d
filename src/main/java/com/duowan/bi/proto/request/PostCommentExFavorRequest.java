/*
 * Sends a favor operation on a comment to zbui's postCommentExFavor4Bi. It names the moment, the
 * comment and an operation code given at construction, adds the current user id, and decodes the
 * reply into a PostCommentExFavorRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PostCommentExFavorReq;
import com.duowan.bi.wup.ZB.PostCommentExFavorRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class PostCommentExFavorRequest extends WupRequest<PostCommentExFavorRsp> {

    private long momId = 0;
    private long comId = 0;
    /**
     * Sent unchanged as iOp; no value is checked on the client.
     */
    private int op = 0;

    public PostCommentExFavorRequest(long momId, long comId, int op) {
        this.momId = momId;
        this.comId = comId;
        this.op = op;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "postCommentExFavor4Bi";
        PostCommentExFavorReq req = new PostCommentExFavorReq();
        req.lMomId = momId;
        req.lComId = comId;
        req.iOp = op;
        req.tId = CommonUtils.getUserId();
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected PostCommentExFavorRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative code yields null, so a failed operation reaches the caller
        // as no response rather than as a decoded reply.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new PostCommentExFavorRsp());
    }
}
