/*
 * Asks the "zbuser" service's getChatSessionList for the chat sessions of the id returned by
 * CommonUtils.getUserId, sending a request that holds only that id.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ChatSessionListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists the private-message sessions of the signed-in user.
 */
public class ChatSessionListReq extends WupRequest<ChatSessionListRsp> {
    public ChatSessionListReq() {
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "getChatSessionList";
        // The fully qualified name is needed because this class has the same simple name as the
        // packet type it sends.
        com.duowan.bi.wup.ZB.ChatSessionListReq req = new com.duowan.bi.wup.ZB.ChatSessionListReq();
        req.tId = CommonUtils.getUserId();
        arguments.put("tReq", req);
    }

    @Override
    protected ChatSessionListRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A missing packet or a negative result code yields null, so callers must check for it.
        // Otherwise the "tRsp" entry is decoded into a new ChatSessionListRsp.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new ChatSessionListRsp());
    }
}
