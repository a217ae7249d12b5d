/*
 * Builds a logoff call on the zbuser servant carrying only the user id and reads the reply as a
 * LogoffRsp. No other data is sent.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.LogoffReq;
import com.duowan.bi.wup.ZB.LogoffRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Deletes the signed-in user's account.
 */
public class LogoffRequest extends WupRequest<LogoffRsp> {
    public LogoffRequest() {
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "logoff";
        LogoffReq req = new LogoffReq();
        // The account acted on is whichever user CommonUtils reports when the arguments are built.
        req.tId = CommonUtils.getUserId();
        arguments.put("tReq", req);
    }

    @Override
    protected LogoffRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new LogoffRsp());
    }
}
