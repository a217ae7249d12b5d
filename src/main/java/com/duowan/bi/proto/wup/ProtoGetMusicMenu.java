/*
 * Fetches the music categories from the getMusicMenu function of "zbui", sending only the current
 * user id and decoding "tRsp" into a MusicMenuRsp.
 */
package com.duowan.bi.proto.wup;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MusicMenuReq;
import com.duowan.bi.wup.ZB.MusicMenuRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * The music categories.
 */
public class ProtoGetMusicMenu extends WupRequest<MusicMenuRsp> {
    public ProtoGetMusicMenu() {
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "getMusicMenu";
        MusicMenuReq req = new MusicMenuReq();
        req.tId = CommonUtils.getUserId();
        arguments.put("tReq", req);
        // The key "menu" is the same for every instance, since the request has no parameter
        // besides the user id.
        arguments.cacheKey = "menu";
    }

    @Override
    protected MusicMenuRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Null when there is no packet or the result code is negative.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new MusicMenuRsp());
    }
}
