/*
 * Builds a getMomentDetail4Bi call on the zbui servant that looks an item up by string id and
 * reads the reply as a MomentDetailRsp. It fills the same request type as MomentDetailReq, but
 * keys the lookup by string rather than by moment id.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MomentDetailReq;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * The comments and likes of a material or emoticon package (itemId), comments from beginId.
 */
public class MomentDetailRequest extends WupRequest<MomentDetailRsp> {
    private final String itemId;
    private final long beginId;

    public MomentDetailRequest(String itemId, long beginId) {
        this.itemId = itemId;
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getMomentDetail4Bi";
        // This is the wire type; the import resolves here because this class has a different
        // simple name.
        MomentDetailReq req = new MomentDetailReq();
        req.tId = CommonUtils.getUserId();
        // lMomId is left unset, so the item is found by sItemId alone.
        req.sItemId = itemId;
        req.lBeginId = beginId;
        arguments.put("tReq", req);
    }

    @Override
    protected MomentDetailRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new MomentDetailRsp());
    }
}
