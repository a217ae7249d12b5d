/*
 * Builds a getAlbumList call to the zbui servant for one page of an album listing, starting at
 * beginId, and decodes the tRsp entry of the reply into an AlbumListRsp. buildArguments fills the
 * outgoing request, and parseResponse turns the reply into the typed result.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.AlbumListReq;
import com.duowan.bi.wup.ZB.AlbumListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class AlbumListProto extends WupRequest<AlbumListRsp> {
    private long beginId;
    public String album = "";

    public AlbumListProto(long beginId, String album) {
        this.beginId = beginId;
        this.album = album;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "getAlbumList";
        AlbumListReq req = new AlbumListReq();
        req.lBeginId = beginId;
        req.sAlbum = album;
        req.tId = CommonUtils.getUserId();
        wupArguments.put("tReq", req);
        // Only the first page (beginId 0) gets a cache key, which includes the album name
        // so each album is cached separately. Later pages get a null key.
        wupArguments.cacheKey = beginId == 0 ? (beginId + "_" + album + "_" + "getAlbumList") : null;
    }

    @Override
    protected AlbumListRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        // A missing packet or a negative result code gives null, so callers get null for any
        // failed call.
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new AlbumListRsp());
        }
        return null;
    }
}
