/*
 * Fetches one page of the news list of a given type from the zbui servant's getNewsList function,
 * starting at beginId, and decodes the tRsp reply into a NewsListRsp, or null when the packet is
 * missing or the result code is negative.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.NewsListReq;
import com.duowan.bi.wup.ZB.NewsListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class NewsListProto extends WupRequest<NewsListRsp> {
    private long beginId;
    private int type = 0;

    public NewsListProto(long beginId, int type) {
        this.beginId = beginId;
        this.type = type;
    }

    @Override
    public void buildArguments( WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "getNewsList";
        NewsListReq req = new NewsListReq();
        req.lBeginId = beginId;
        req.iType = type;
        // Sends the old guid alongside the current user id.
        req.sOldGuid = CommonUtils.getOldGuid();
        req.tId = CommonUtils.getUserId();
        wupArguments.put("tReq", req);
        // Only beginId 0 gets a key, always "0_getNewsList"; type is not part of it, so first
        // pages of every type share one key.
        wupArguments.cacheKey = beginId == 0 ? (beginId + "_" + "getNewsList") : null;

    }

    @Override
    protected NewsListRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new NewsListRsp());
        }
        return null;
    }
}
