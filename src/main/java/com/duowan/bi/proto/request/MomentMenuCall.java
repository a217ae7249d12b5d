/*
 * Requests the moment menu from the "zbui" servant's "getMomentMenu" function, sending only the
 * basic user id, and decodes the "tRsp" reply. The request is given a cache key so the WUP layer
 * can keep its result.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MomentMenuReq;
import com.duowan.bi.wup.ZB.MomentMenuRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * 获取动态菜单
 */
public class MomentMenuCall extends WupRequest<MomentMenuRsp> {

    @Override
    public void buildArguments(WupArguments requestInfo) {
        String servantName = "zbui";
        String funcName = "getMomentMenu";
        requestInfo.servantName = servantName;
        requestInfo.funcName = funcName;
        MomentMenuReq req = new MomentMenuReq();
        req.tId = CommonUtils.getBasicUserId();
        requestInfo.put("tReq", req);

        // The key is built only from the function name, giving "_getMomentMenu", with no
        // user-specific part.
        requestInfo.cacheKey = "_" + funcName;
    }

    @Override
    protected MomentMenuRsp parseResponse(DataFrom dataFrom, int retCode, UniPacket uniPacket) {
        // Null means no packet arrived or the return code was negative.
        if (uniPacket != null && retCode > -1) {
            return uniPacket.getByClass("tRsp", new MomentMenuRsp());
        }
        return null;
    }
}
