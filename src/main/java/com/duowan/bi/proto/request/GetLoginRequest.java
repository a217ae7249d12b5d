package com.duowan.bi.proto.request;

import com.duowan.bi.wup.ZB.LoginReq;
import com.duowan.bi.wup.ZB.LoginRsp;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Signs the user in on the app server with the account id the login SDK gave (iState: 0 signed in, 1 expired, 2 profile to complete).
 */
public class GetLoginRequest extends WupRequest<LoginRsp> {
    private final int loginType;
    private final UserId userId;

    public GetLoginRequest(int loginType, UserId userId) {
        this.loginType = loginType;
        this.userId = userId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "login";
        LoginReq req = new LoginReq();
        req.tId = userId;
        req.iLoginType = loginType;
        arguments.put("tReq", req);
    }

    @Override
    protected LoginRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new LoginRsp());
    }
}
