/*
 * Asks the "zbuser" servant's getVipInfo function about the current user, whose id is the only
 * field sent. The reply's "tRsp" part is decoded into a VipInfoRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.VipInfoRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * The signed-in user's membership.
 */
public class VipInfoReq extends WupRequest<VipInfoRsp> {
    public VipInfoReq() {
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "getVipInfo";
        // The full name is needed because this class has the same simple name, VipInfoReq, as the
        // wire type.
        com.duowan.bi.wup.ZB.VipInfoReq req = new com.duowan.bi.wup.ZB.VipInfoReq();
        req.tId = CommonUtils.getUserId();
        arguments.put("tReq", req);
    }

    @Override
    protected VipInfoRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Null when the packet is missing or the result code is negative.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new VipInfoRsp());
    }
}
