/*
 * Fetches selected drafts for the current user through the zbui servant's getNewsBanner function
 * and decodes the tRsp reply into a SelectedDraftRsp, or null when the packet is missing or the
 * result code is negative.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.SelectedDraftReq;
import com.duowan.bi.wup.ZB.SelectedDraftRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class SelectedDraftProto extends WupRequest<SelectedDraftRsp> {



    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "getNewsBanner";
        SelectedDraftReq req = new SelectedDraftReq();
        req.tId = CommonUtils.getUserId();
        wupArguments.put("tReq", req);
        // An explicit null cache key, unlike the first-page keys set by the list requests in this
        // package.
        wupArguments.cacheKey = null;
    }

    @Override
    protected SelectedDraftRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new SelectedDraftRsp());
        }
        return null;
    }
}
