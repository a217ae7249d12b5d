/*
 * Loads chat messages with another user from zbuser's getChatContent, paging from a message id in
 * a direction. The three public fields are read when buildArguments runs, so any change made to
 * them before then is what gets sent.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ChatContentReq;
import com.duowan.bi.wup.ZB.ChatContentRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class ChatContentRequest extends WupRequest<ChatContentRsp> {

    public long uid;
    public long msgId = 0;
    public int direction = 0;

    public ChatContentRequest(long msgId, int direction, long uid) {
        this.msgId = msgId;
        this.direction = direction;
        this.uid = uid;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbuser";
        wupRequestModifier.funcName = "getChatContent";
        ChatContentReq req = new ChatContentReq();
        // Uses buildUserId(false) rather than getUserId, as the start, notify and use-from reports
        // here also do.
        req.tId = CommonUtils.buildUserId(false);
        req.lUid = uid;
        req.lMsgId = msgId;
        req.iDirection = direction;
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected ChatContentRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative code yields null.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new ChatContentRsp());
    }
}
