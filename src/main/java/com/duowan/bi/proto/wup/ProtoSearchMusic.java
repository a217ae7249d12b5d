/*
 * Sends a keyword search to the searchMusic function of "zbui". The keyword fixed at construction
 * goes into sKeyword next to the current user id, and the "tRsp" part of the reply becomes a
 * SearchMusicRsp.
 */
package com.duowan.bi.proto.wup;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.SearchMusicReq;
import com.duowan.bi.wup.ZB.SearchMusicRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Searches music by name or singer.
 */
public class ProtoSearchMusic extends WupRequest<SearchMusicRsp> {
    /**
     * Sent exactly as given; nothing here trims it or checks it for empty.
     */
    private final String keyword;

    public ProtoSearchMusic(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "searchMusic";
        SearchMusicReq req = new SearchMusicReq();
        req.tId = CommonUtils.getUserId();
        req.sKeyword = keyword;
        arguments.put("tReq", req);
    }

    @Override
    protected SearchMusicRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Null when there is no packet or the result code is negative.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new SearchMusicRsp());
    }
}
