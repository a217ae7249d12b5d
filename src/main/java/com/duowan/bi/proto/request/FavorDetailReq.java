/*
 * Builds a getFavorDetail call on the zbui servant for one page of a moment's likes and reads the
 * reply as a FavorDetailRsp. The class shares its simple name with the wire request type, so that
 * type is written out in full.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.FavorDetailRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists who liked a moment, from beginId (0: the first page, which is also cached).
 */
public class FavorDetailReq extends WupRequest<FavorDetailRsp> {
    private final long momId;
    private final long beginId;

    public FavorDetailReq(long momId, long beginId) {
        this.momId = momId;
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getFavorDetail";
        // Fully qualified because the simple name FavorDetailReq here means this enclosing class.
        com.duowan.bi.wup.ZB.FavorDetailReq req = new com.duowan.bi.wup.ZB.FavorDetailReq();
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        req.lBeginId = beginId;
        arguments.put("tReq", req);
        // The key is just the moment id, so momId 7 gives "7"; any beginId above 0 gives null.
        arguments.cacheKey = beginId <= 0 ? String.valueOf(momId) : null;
    }

    @Override
    protected FavorDetailRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new FavorDetailRsp());
    }
}
