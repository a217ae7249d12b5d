/*
 * Fetches banner data for the current user from zbui's getBanner. buildArguments sets up the call
 * and a fixed cache key, and parseResponse decodes the tRsp field into a BannerRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.BannerReq;
import com.duowan.bi.wup.ZB.BannerRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class BannerRequest extends WupRequest<BannerRsp> {

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "getBanner";
        BannerReq req = new BannerReq();
        req.tId = CommonUtils.getUserId();
        wupRequestModifier.put("tReq", req);
        // The key holds no user or parameter part, so every banner request shares one cache entry.
        wupRequestModifier.cacheKey = "getBanner";
    }

    @Override
    protected BannerRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A missing packet or any negative result code gives null; codes of 0 and above are
        // decoded.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new BannerRsp());
    }
}
