/*
 * Queries the zbuser servant's getMsgNum function for the current user, tagged with a source
 * number, and decodes the tRsp reply into a MsgNumRsp, or null when there is no packet or the
 * result code is negative.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MsgNumReq;
import com.duowan.bi.wup.ZB.MsgNumRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class MsgNumProto extends WupRequest<MsgNumRsp> {


    /**
     * Sent as iSrc; this class gives it no meaning and does not check its range.
     */
    private int src;

    public MsgNumProto(int src) {
        this.src = src;
    }


    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbuser";
        wupArguments.funcName = "getMsgNum";
        MsgNumReq req = new MsgNumReq();
        req.iSrc = src;
        req.tId = CommonUtils.buildUserId(false);
        wupArguments.put("tReq", req);
    }

    @Override
    protected MsgNumRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new MsgNumRsp());
        }
        return null;
    }
}
