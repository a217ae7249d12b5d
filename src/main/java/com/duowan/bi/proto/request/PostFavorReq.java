/*
 * Builds a postFavor call on the zbui servant that likes or unlikes a moment and reads the reply
 * as a PostFavorRsp. When no type is given it defaults to 0, and the wire request type is written
 * out in full because of the name clash.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PostFavorRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Likes (op 1) or unlikes a moment; type says what the moment is (0 plain).
 */
public class PostFavorReq extends WupRequest<PostFavorRsp> {
    private final long momId;
    private final int op;
    private final int type;

    public PostFavorReq(long momId, int op, int type) {
        this.momId = momId;
        this.op = op;
        this.type = type;
    }

    public PostFavorReq(long momId, int op) {
        // Fills type with 0.
        this(momId, op, 0);
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "postFavor";
        // Fully qualified because PostFavorReq alone names this class.
        com.duowan.bi.wup.ZB.PostFavorReq req = new com.duowan.bi.wup.ZB.PostFavorReq();
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        req.iOp = op;
        req.iType = type;
        arguments.put("tReq", req);
    }

    @Override
    protected PostFavorRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new PostFavorRsp());
    }
}
