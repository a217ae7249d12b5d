/*
 * Sends one operation of a given type on a recommended item, named by a string id and with a
 * reason string, to the zbuser servant's operateRecomItem function, and decodes the tRsp reply
 * into an OperateRecomItemRsp, or null if the packet is missing or the result code is negative.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.OperateRecomItemReq;
import com.duowan.bi.wup.ZB.OperateRecomItemRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class OperateRecomItemProto extends WupRequest<OperateRecomItemRsp> {
    private int type;
    private String itemId;
    /**
     * Both strings go into the request as given, with no check for null or empty.
     */
    private String reason;

    public OperateRecomItemProto(int type, String itemId, String reason) {
        this.type = type;
        this.itemId = itemId;
        this.reason = reason;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbuser";
        wupArguments.funcName = "operateRecomItem";
        OperateRecomItemReq req = new OperateRecomItemReq();
        req.tId = CommonUtils.buildUserId(false);
        req.iType = type;
        req.sItemId = itemId;
        req.sReason = reason;
        wupArguments.put("tReq", req);
    }

    @Override
    protected OperateRecomItemRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new OperateRecomItemRsp());
        }
        return null;
    }
}
