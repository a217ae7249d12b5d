/*
 * Builds a WUP request that adds or changes a follow relation toward one user and decodes the
 * reply. The constructor stores the target user, operation type and source. buildArguments copies
 * them, plus the caller's own id, into a request object under "tReq" for the "modRelation"
 * function. parseResponse reads the "tRsp" object back.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ModRelationReq;
import com.duowan.bi.wup.ZB.ModRelationRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * 新增/修改关注关系
 */
public class ModRelationCall extends WupRequest<ModRelationRsp> {

    private long userId;
    private int opType;
    private int source;

    public ModRelationCall(int opType, long userId, int source) {
        this.opType = opType;
        this.userId = userId;
        this.source = source;
    }

    @Override
    public void buildArguments(WupArguments requestInfo) {
        requestInfo.servantName = "zbuser";
        requestInfo.funcName = "modRelation";
        ModRelationReq req = new ModRelationReq();
        req.tId = CommonUtils.getUserId(true);
        req.lUid = userId;
        req.iOpType = opType;
        req.iSrc = source;
        requestInfo.put("tReq", req);
    }

    @Override
    protected ModRelationRsp parseResponse(DataFrom dataFrom, int retCode, UniPacket uniPacket) {
        // Null signals failure: it is returned when no packet arrived or the return code is
        // negative, while a code of zero counts as success.
        if (uniPacket != null && retCode > -1) {
            return uniPacket.getByClass("tRsp", new ModRelationRsp());
        }
        return null;
    }
}
