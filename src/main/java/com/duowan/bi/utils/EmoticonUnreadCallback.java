/*
 * Passes the unread count from an emoticon message-status response to UnreadMsgUtil.onCountLoaded
 * with a fresh UnreadMsgCount. It uses messageNum only when the result code is non-negative, a
 * body exists and isNew is 1, and passes 0 otherwise; unreadMsgUtil must be set before the
 * response arrives.
 */
package com.duowan.bi.utils;

import com.duowan.bi.entity.GetEmoticonMsgStatusRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.EmoticonMsgStatusRequest;

class EmoticonUnreadCallback implements ProtoCallback2 {

    UnreadMsgUtil unreadMsgUtil;

    @Override
    public void onResponse(ProtoResponse response) {
        GetEmoticonMsgStatusRsp rsp = response.getResponse(EmoticonMsgStatusRequest.class);
        if (response.resultCode >= 0 && rsp != null) {
            unreadMsgUtil.onCountLoaded(new UnreadMsgCount(), rsp.isNew == 1 ? rsp.messageNum : 0);
        } else {
            unreadMsgUtil.onCountLoaded(new UnreadMsgCount(), 0);
        }
    }
}
