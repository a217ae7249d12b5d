/*
 * Requests one page of a bar's moment list from zbui's getBarMomentList. It sends the start id,
 * bar id and type given at construction, plus the current user id, and decodes tRsp into a
 * BarMomentListRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.BarMomentListReq;
import com.duowan.bi.wup.ZB.BarMomentListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class BarMomentListRequest extends WupRequest<BarMomentListRsp> {

    private long beginId;
    private int barId;
    private int type;

    public BarMomentListRequest(long beginId, int barId, int type) {
        this.beginId = beginId;
        this.barId = barId;
        this.type = type;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "getBarMomentList";
        // A beginId of 0 marks the first page and gets a key built from the bar and the type.
        // Example: bar 12, type 1 gives 12_1_getBarMomentList. Any later page gets a null key.
        wupRequestModifier.cacheKey = (beginId == 0 ? (barId + "_" + this.type + "_getBarMomentList") : null);
        BarMomentListReq req = new BarMomentListReq();
        req.lBeginId = beginId;
        req.iType = type;
        req.iBarId = barId;
        req.tId = CommonUtils.getUserId();
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected BarMomentListRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative code yields null.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new BarMomentListRsp());
    }
}
