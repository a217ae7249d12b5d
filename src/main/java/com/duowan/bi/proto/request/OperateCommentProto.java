/*
 * Sends one operation on a comment, named by draft id and comment id, to the zbui servant's
 * operateComment function with an operation type and a from value, and decodes the tRsp reply into
 * an OperateCommentRsp, or null on failure.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.OperateCommentReq;
import com.duowan.bi.wup.ZB.OperateCommentRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class OperateCommentProto extends WupRequest<OperateCommentRsp> {

    private long draftId;
    private long comId;
    /**
     * The default of 1 is always replaced, since the only constructor sets type.
     */
    private int type = 1;
    private int from;

    public OperateCommentProto(long draftId, long comId, int type, int from) {
        this.draftId = draftId;
        this.comId = comId;
        this.type = type;
        this.from = from;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "operateComment";
        OperateCommentReq req = new OperateCommentReq();
        req.lDraftId = draftId;
        req.lComId = comId;
        req.iType = type;
        req.iFrom = from;
        // Passes true to buildUserId, as complainDraft and notifyTask do, while the zbuser calls
        // in this package pass false.
        req.tId = CommonUtils.buildUserId(true);
        wupArguments.put("tReq", req);
    }

    @Override
    protected OperateCommentRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new OperateCommentRsp());
        }
        return null;
    }
}
