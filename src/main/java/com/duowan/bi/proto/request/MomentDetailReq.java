/*
 * Builds a getMomentDetail call on the zbui servant for one moment by numeric id and reads the
 * reply as a MomentDetailRsp. Its name matches the wire request type, which is therefore written
 * out in full.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * A moment with its comments and likes, comments from beginId.
 */
public class MomentDetailReq extends WupRequest<MomentDetailRsp> {
    private final long momId;
    private final long beginId;

    public MomentDetailReq(long momId, long beginId) {
        this.momId = momId;
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getMomentDetail";
        // Fully qualified because MomentDetailReq alone names this class.
        com.duowan.bi.wup.ZB.MomentDetailReq req = new com.duowan.bi.wup.ZB.MomentDetailReq();
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        // sItemId is left unset; MomentDetailRequest fills that field instead of lMomId.
        req.lBeginId = beginId;
        arguments.put("tReq", req);
    }

    @Override
    protected MomentDetailRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new MomentDetailRsp());
    }
}
