/*
 * Builds a getRelation call on the zbuser servant between the signed-in user and uid and reads the
 * reply as a RelationRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.RelationReq;
import com.duowan.bi.wup.ZB.RelationRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * The relation (following, followed) of the signed-in user to another.
 */
public class RelationRequest extends WupRequest<RelationRsp> {
    private final long uid;

    public RelationRequest(long uid) {
        this.uid = uid;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "getRelation";
        RelationReq req = new RelationReq();
        req.tId = CommonUtils.getUserId();
        // The other user; the signed-in side comes from tId at build time.
        req.lUid = uid;
        arguments.put("tReq", req);
    }

    @Override
    protected RelationRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new RelationRsp());
    }
}
