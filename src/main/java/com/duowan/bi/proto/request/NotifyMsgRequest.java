/*
 * Fetches the user's notification messages from zbuser's getNotifyMsg, starting at beginId. The
 * no-argument constructor leaves beginId at 0, which asks for the first page. That page is cached
 * under a key that includes the user id, while later pages get a null key.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.NotifyMsgReq;
import com.duowan.bi.wup.ZB.NotifyMsgRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class NotifyMsgRequest extends WupRequest<NotifyMsgRsp> {

    private long beginId;

    /**
     * beginId stays 0, so this request asks for the first page and is cached.
     */
    public NotifyMsgRequest() {
    }

    public NotifyMsgRequest(long beginId) {
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbuser";
        wupRequestModifier.funcName = "getNotifyMsg";
        NotifyMsgReq req = new NotifyMsgReq();
        req.lBeginId = beginId;
        req.tId = CommonUtils.buildUserId(false);
        wupRequestModifier.put("tReq", req);
        // Only the first page is cached, keyed per user.
        wupRequestModifier.cacheKey = (beginId <= 0 ? (CommonUtils.getUserId() + "_getNotifyMsg") : null);
    }

    @Override
    protected NotifyMsgRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative code yields null.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new NotifyMsgRsp());
    }
}
