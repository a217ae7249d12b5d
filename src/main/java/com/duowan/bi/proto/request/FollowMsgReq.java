/*
 * Builds a getFollowMsg call on the zbuser servant for one page of follower messages and reads the
 * reply as a FollowMsgRsp. Its name clashes with the wire request type, which is therefore written
 * out in full.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.FollowMsgRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists new followers from beginId (0: the first page, which is also cached).
 */
public class FollowMsgReq extends WupRequest<FollowMsgRsp> {
    private final long beginId;

    public FollowMsgReq(long beginId) {
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "getFollowMsg";
        // Fully qualified since FollowMsgReq alone refers to this class.
        com.duowan.bi.wup.ZB.FollowMsgReq req = new com.duowan.bi.wup.ZB.FollowMsgReq();
        req.tId = CommonUtils.getUserId();
        req.lBeginId = beginId;
        arguments.put("tReq", req);
        // The key embeds the signed-in uid, so uid 1001 gives "first_page_1001" and each account
        // keeps its own first page; later pages get null.
        arguments.cacheKey = beginId <= 0 ? "first_page_" + req.tId.lUid : null;
    }

    @Override
    protected FollowMsgRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new FollowMsgRsp());
    }
}
