/*
 * Builds a getCommentExDetail call on the zbui servant for one moment comment and its replies and
 * reads the reply as a CommentExDetailRsp. It shares its request type with
 * MaterialCommentDetailProto but targets moments, with no source field.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.CommentExDetailReq;
import com.duowan.bi.wup.ZB.CommentExDetailRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * A comment of a moment with its replies, from beginId; locationComId is the reply to show.
 */
public class MomentCommentDetailProto extends WupRequest<CommentExDetailRsp> {
    private final long momId;
    private final long comId;
    private final long locationComId;
    private final long beginId;

    public MomentCommentDetailProto(long momId, long comId, long locationComId, long beginId) {
        this.momId = momId;
        this.comId = comId;
        this.locationComId = locationComId;
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        // Plain moments use this function; materials use the variant with the 4Bi suffix.
        arguments.funcName = "getCommentExDetail";
        CommentExDetailReq req = new CommentExDetailReq();
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        req.lComId = comId;
        req.lLocationComId = locationComId;
        req.lBeginId = beginId;
        // iMomSrc is not set here, so the request keeps whatever default the request type gives
        // it.
        arguments.put("tReq", req);
    }

    @Override
    protected CommentExDetailRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new CommentExDetailRsp());
    }
}
