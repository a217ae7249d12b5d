/*
 * Builds a removeChatSession call on the zbuser servant for the session between the signed-in user
 * and uid and reads the reply as a RemoveChatSessionRsp. The wire request type is written out in
 * full because it shares this class's name.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.RemoveChatSessionRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Removes the private-message session with a user.
 */
public class RemoveChatSessionReq extends WupRequest<RemoveChatSessionRsp> {
    private final long uid;

    public RemoveChatSessionReq(long uid) {
        this.uid = uid;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "removeChatSession";
        // Fully qualified because RemoveChatSessionReq alone names this class.
        com.duowan.bi.wup.ZB.RemoveChatSessionReq req = new com.duowan.bi.wup.ZB.RemoveChatSessionReq();
        req.tId = CommonUtils.getUserId();
        req.lUid = uid;
        arguments.put("tReq", req);
    }

    @Override
    protected RemoveChatSessionRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new RemoveChatSessionRsp());
    }
}
