/*
 * Fetches the grouped topics from the "zbui" servant's getTotalBar function, sending the current
 * user id under "tReq" and decoding "tRsp" into a TotalBarRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.TotalBarRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists all topics (bars) by group.
 */
public class TotalBarReq extends WupRequest<TotalBarRsp> {
    public TotalBarReq() {
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getTotalBar";
        // The full name is needed because this class has the same simple name, TotalBarReq, as the
        // wire type.
        com.duowan.bi.wup.ZB.TotalBarReq req = new com.duowan.bi.wup.ZB.TotalBarReq();
        req.tId = CommonUtils.getUserId();
        arguments.put("tReq", req);
        // The key "all" is the same for every instance, since the request carries nothing but the
        // user id.
        arguments.cacheKey = "all";
    }

    @Override
    protected TotalBarRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Null means failure: there is no packet or the result code is negative.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new TotalBarRsp());
    }
}
