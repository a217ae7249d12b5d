/*
 * Asks the "zbuser" servant's getSignInState function for the sign-in state of the current user.
 * buildArguments packs the user id into a SignInStateReq under "tReq", and parseResponse decodes
 * the "tRsp" part of the reply into a SignInStateRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.SignInStateReq;
import com.duowan.bi.wup.ZB.SignInStateRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Whether the signed-in user has signed in today.
 */
public class SignInStateProto extends WupRequest<SignInStateRsp> {
    public SignInStateProto() {
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "getSignInState";
        SignInStateReq req = new SignInStateReq();
        req.tId = CommonUtils.getUserId();
        arguments.put("tReq", req);
    }

    @Override
    protected SignInStateRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A missing packet or a negative result code gives null, so a caller must treat null as a
        // failed call rather than as "not signed in".
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new SignInStateRsp());
    }
}
