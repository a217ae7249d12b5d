/*
 * Builds a removeMoment call on the zbui servant for one moment and reads the reply as a
 * RemoveMomentRsp. The wire request type is written out in full because its name clashes with this
 * class.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.RemoveMomentRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Deletes a moment of the signed-in user.
 */
public class RemoveMomentReq extends WupRequest<RemoveMomentRsp> {
    private final long momId;

    public RemoveMomentReq(long momId) {
        this.momId = momId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "removeMoment";
        // Fully qualified because RemoveMomentReq alone names this class.
        com.duowan.bi.wup.ZB.RemoveMomentReq req = new com.duowan.bi.wup.ZB.RemoveMomentReq();
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        arguments.put("tReq", req);
    }

    @Override
    protected RemoveMomentRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new RemoveMomentRsp());
    }
}
