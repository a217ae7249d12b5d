/*
 * Turns an emoticon message-status response into an (isNew, count) pair for
 * DouTuUnreadMsgUtil.ResultCallback. It reports (0, 0) whenever the result code is below SUCCESS,
 * the body is missing, or isNew is not 1.
 */
package com.duowan.bi.utils;

import com.duowan.bi.entity.GetEmoticonMsgStatusRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.EmoticonMsgStatusRequest;

final class EmoPkgUnreadCallback implements ProtoCallback2 {
    /**
     * Must be assigned before the response arrives, because it is called on every path.
     */
    DouTuUnreadMsgUtil.ResultCallback resultCallback;

    @Override
    public void onResponse(ProtoResponse response) {
        GetEmoticonMsgStatusRsp rsp = response.getResponse(EmoticonMsgStatusRequest.class);
        if (response.resultCode >= ResponseCode2.SUCCESS && rsp != null) {
            int isNew = rsp.isNew;
            if (isNew == 1)
                resultCallback.onGetEmoPkgUnreadMsgResult(isNew, rsp.messageNum);
            else
                resultCallback.onGetEmoPkgUnreadMsgResult(0, 0);
        } else {
            resultCallback.onGetEmoPkgUnreadMsgResult(0, 0);
        }
    }
}
