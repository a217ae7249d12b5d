/*
 * Posts a chat message addressed to a given uid through the zbuser servant's postChat function and
 * decodes the tRsp reply into a PostChatRsp, or null on failure.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PostChatReq;
import com.duowan.bi.wup.ZB.PostChatRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class PostChatProto  extends WupRequest<PostChatRsp> {

    /**
     * Sent as lUid, separate from the tId built for the current user.
     */
    private long uid;
    private String content;

    public PostChatProto(long uid, String content) {
        this.uid = uid;
        this.content = content;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbuser";
        wupArguments.funcName = "postChat";
        PostChatReq req = new PostChatReq();
        req.lUid = uid;
        req.tId = CommonUtils.buildUserId(false);
        // Content is sent as given, with no length or empty check.
        req.sContent = content;
        wupArguments.put("tReq", req);
    }

    @Override
    protected PostChatRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new PostChatRsp());
        }
        return null;
    }
}
