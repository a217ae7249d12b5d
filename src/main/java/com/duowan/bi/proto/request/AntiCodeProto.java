/*
 * Asks the zbui servant's getAntiCode function for data tied to the current user, sending only the
 * user id, and decodes the tRsp reply into an AntiCodeRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.AntiCodeReq;
import com.duowan.bi.wup.ZB.AntiCodeRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Has no fields, so each instance sends the same request apart from the user id read at build
 * time.
 */
public class AntiCodeProto extends WupRequest<AntiCodeRsp> {


    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "getAntiCode";
        AntiCodeReq req = new AntiCodeReq();
        req.tId = CommonUtils.getUserId();
        wupArguments.put("tReq", req);
    }

    @Override
    protected AntiCodeRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        // Returns null when there is no packet or the result code is negative.
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new AntiCodeRsp());
        }
        return null;
    }


}
