/*
 * Sends a complaint about one draft, by id, to the zbui servant's complainDraft function; the
 * reply body is not read, and success is judged by the result code alone.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ComplainDraftReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class ComplainDraftProto extends WupRequest<Boolean> {

    public long draftId = 0;

    public ComplainDraftProto(long draftId) {
        this.draftId = draftId;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "complainDraft";
        ComplainDraftReq req = new ComplainDraftReq();
        // Uses buildUserId(true) rather than getUserId, as do the notifyTask and operateComment
        // requests.
        req.tId = CommonUtils.buildUserId(true);
        req.lDraftId = draftId;
        wupArguments.put("tReq", req);
    }

    @Override
    protected Boolean parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        // True only when a packet arrived and the result code is zero or more; otherwise false,
        // never null.
        if (wupPacket != null && resultCode > -1) {
            return true;
        }
        return false;
    }
}
