/*
 * Builds a getMomentList call on the zbui servant for one page of moments and reads the reply as a
 * MomentListRsp. A uid of 0 is used when none is given.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MomentListReq;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists moments of a kind (type; with uid: the moments of that user) from beginId (0: the first page, which is also cached).
 */
public class MomentListRequest extends WupRequest<MomentListRsp> {
    private final long beginId;
    private final int type;
    private final long uid;

    public MomentListRequest(long beginId, int type, long uid) {
        this.beginId = beginId;
        this.type = type;
        this.uid = uid;
    }

    public MomentListRequest(long beginId, int type) {
        // Passes uid 0, which also becomes part of the cache key.
        this(beginId, type, 0);
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getMomentList";
        MomentListReq req = new MomentListReq();
        req.tId = CommonUtils.getUserId();
        req.lBeginId = beginId;
        req.iType = type;
        req.lUid = uid;
        arguments.put("tReq", req);
        // type 2 with uid 0 gives "2_0", while type 2 with uid 55 gives "2_55", so each user's
        // list is kept apart; beginId above 0 gives null.
        arguments.cacheKey = beginId <= 0 ? type + "_" + uid : null;
    }

    @Override
    protected MomentListRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new MomentListRsp());
    }
}
