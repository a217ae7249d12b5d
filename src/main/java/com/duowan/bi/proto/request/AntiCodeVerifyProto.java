/*
 * Sends a result string to the zbui servant's getAntiCodeVerify function along with the user id,
 * and decodes the tRsp reply into an AntiCodeVerifyRsp, or null on failure.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.AntiCodeVerifyReq;
import com.duowan.bi.wup.ZB.AntiCodeVerifyRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class AntiCodeVerifyProto extends WupRequest<AntiCodeVerifyRsp> {

    /**
     * Passed through unchanged as sResult; no null or empty check is made here.
     */
    private String result;

    public AntiCodeVerifyProto(String result) {
        this.result = result;
    }


    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "getAntiCodeVerify";
        AntiCodeVerifyReq req = new AntiCodeVerifyReq();
        // Takes the user id from UserModel, while the getAntiCode request takes it from
        // CommonUtils.
        req.tId = UserModel.getUserId();
        req.sResult = result;
        wupArguments.put("tReq", req);
    }

    @Override
    protected AntiCodeVerifyRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new AntiCodeVerifyRsp());
        }
        return null;
    }
}
