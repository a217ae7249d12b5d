/*
 * Fetches recommended users from zbui's getRecomUser, optionally scoped to a bar id. The
 * no-argument constructor leaves barId at 0. Responses are cached per bar id.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.RecomUserReq;
import com.duowan.bi.wup.ZB.RecomUserRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class RecomUserRequest extends WupRequest<RecomUserRsp> {
    /**
     * Package-private, and 0 when the no-argument constructor is used.
     */
    int barId;

    public RecomUserRequest() {
    }

    public RecomUserRequest(int id) {
        barId = id;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "getRecomUser";
        RecomUserReq req = new RecomUserReq();
        req.tId = CommonUtils.getUserId();
        req.iBarId = barId;
        wupRequestModifier.cacheKey = "_getRecomUser";
        wupRequestModifier.put("tReq", req);
        // Example: bar 7 gives getRecomUser-7, and bar 0 gives getRecomUser-0.
        wupRequestModifier.cacheKey = "getRecomUser-" + barId;
    }

    @Override
    protected RecomUserRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Only a missing packet gives null; negative codes are still decoded.
        if (packet == null) {
            return null;
        }
        return packet.getByClass("tRsp", new RecomUserRsp());
    }
}
