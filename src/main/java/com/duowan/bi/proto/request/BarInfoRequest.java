/*
 * Asks zbui's getBarInfo for one bar's details. It sends the bar id given at construction along
 * with the current user id in the tReq payload, then decodes tRsp into a BarRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.BarReq;
import com.duowan.bi.wup.ZB.BarRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class BarInfoRequest extends WupRequest<BarRsp> {

    private int barId;

    public BarInfoRequest(int barId) {
        this.barId = barId;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "getBarInfo";
        BarReq req = new BarReq();
        req.tId = CommonUtils.getUserId();
        req.iBarId = barId;
        // No cache key is set, unlike the banner and bar list requests.
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected BarRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative code yields null, so callers must handle a missing response.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new BarRsp());
    }
}
