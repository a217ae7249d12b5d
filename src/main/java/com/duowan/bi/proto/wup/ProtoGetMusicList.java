/*
 * Pages through the music of one category by calling getMusicList on "zbui". The constructor fixes
 * the category and the start id, buildArguments copies both into a MusicListReq together with the
 * current user id, and parseResponse turns "tRsp" into a MusicListRsp.
 */
package com.duowan.bi.proto.wup;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MusicListReq;
import com.duowan.bi.wup.ZB.MusicListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Lists the music of a category from beginId.
 */
public class ProtoGetMusicList extends WupRequest<MusicListRsp> {
    /**
     * The category, sent as iType.
     */
    private final int type;
    /**
     * The start of the page, sent as lBeginId.
     */
    private final long beginId;

    public ProtoGetMusicList(int type, long beginId) {
        this.type = type;
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getMusicList";
        MusicListReq req = new MusicListReq();
        req.tId = CommonUtils.getUserId();
        req.iType = type;
        req.lBeginId = beginId;
        arguments.put("tReq", req);
    }

    @Override
    protected MusicListRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Null when there is no packet or the result code is negative.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new MusicListRsp());
    }
}
