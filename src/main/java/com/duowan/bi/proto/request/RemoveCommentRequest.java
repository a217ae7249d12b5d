/*
 * Builds a removeCommentEx call on the zbui servant that deletes one comment and reads the reply
 * as a RemoveCommentExRsp. All four constructor values go into the request unchanged, together
 * with the user id read at build time.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.RemoveCommentExReq;
import com.duowan.bi.wup.ZB.RemoveCommentExRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Deletes a comment (parentComId: its parent, 0 for a top comment); momSource says where the moment is from.
 */
public class RemoveCommentRequest extends WupRequest<RemoveCommentExRsp> {
    private final long momId;
    private final long comId;
    private final long parentComId;
    private final int momSource;

    public RemoveCommentRequest(long momId, long comId, long parentComId, int momSource) {
        this.momId = momId;
        this.comId = comId;
        this.parentComId = parentComId;
        this.momSource = momSource;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "removeCommentEx";
        RemoveCommentExReq req = new RemoveCommentExReq();
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        req.lComId = comId;
        // Lets the server tell a reply from a top-level comment: 0 marks a top comment, any other
        // value is the parent's id.
        req.lParentComId = parentComId;
        // Sent as given; the same source values appear in FavorCommentRequest and
        // MaterialCommentDetailProto.
        req.iMomSrc = momSource;
        arguments.put("tReq", req);
    }

    @Override
    protected RemoveCommentExRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new RemoveCommentExRsp());
    }
}
