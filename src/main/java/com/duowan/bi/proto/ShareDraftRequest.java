/*
 * Shares a draft over WUP instead of the HTTP request builder used by the other requests here.
 * buildArguments packs a ShareDraftReq into the "tReq" slot for servant "zbui", and parseResponse
 * reads a ShareDraftRsp back from the "tRsp" slot.
 */
package com.duowan.bi.proto;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ShareDraftReq;
import com.duowan.bi.wup.ZB.ShareDraftRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * 分享草稿请求
 */
public class ShareDraftRequest extends WupRequest<ShareDraftRsp> {

    public long draftId;

    public int getTime;

    public ShareDraftRequest(long draftId, int getTime) {
        this.draftId = draftId;
        this.getTime = getTime;
    }

    @Override
    public void buildArguments(WupArguments packer) {
        packer.servantName = "zbui";
        packer.funcName = "shareDraft";
        ShareDraftReq req = new ShareDraftReq();
        req.lDraftId = draftId;
        // tId is read from CommonUtils when arguments are built, not stored on the request.
        req.tId = CommonUtils.getUserId(true);
        req.iGetTime = getTime;
        packer.put("tReq", req);
    }

    @Override
    protected ShareDraftRsp parseResponse(DataFrom dataFrom, int timestamp, UniPacket uniPacket) {
        ShareDraftRsp shareDraftRsp = null;
        // A null packet gives a null result, so callers of this request must handle null.
        if (uniPacket != null) {
            shareDraftRsp = uniPacket.getByClass("tRsp", new ShareDraftRsp());
        }
        return shareDraftRsp;
    }

}
