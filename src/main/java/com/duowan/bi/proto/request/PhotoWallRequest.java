/*
 * Fetches the photo wall from zbui's getPhotoWall, identifying the user with buildUserId(false),
 * and decodes the tRsp field into a PhotoWallRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PhotoWallReq;
import com.duowan.bi.wup.ZB.PhotoWallRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class PhotoWallRequest extends WupRequest<PhotoWallRsp> {

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "getPhotoWall";
        PhotoWallReq req = new PhotoWallReq();
        req.tId = CommonUtils.buildUserId(false);
        wupRequestModifier.put("tReq", req);
        // The key is fixed and has no user part, so all photo wall requests share one cache entry
        // even though each request carries a user id.
        wupRequestModifier.cacheKey = "getPhotoWall";
    }

    @Override
    protected PhotoWallRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative code yields null.
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new PhotoWallRsp());
    }
}
