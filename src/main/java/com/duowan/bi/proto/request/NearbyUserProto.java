/*
 * Requests one page of nearby users from the zbuser servant's getNearbyUser function, given a
 * location and the id to page from, and decodes the tRsp reply into a NearbyUserRsp, or null on
 * failure.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.Location;
import com.duowan.bi.wup.ZB.NearbyUserReq;
import com.duowan.bi.wup.ZB.NearbyUserRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class NearbyUserProto extends WupRequest<NearbyUserRsp> {

    /**
     * Assigned to tLoc as is, with no null check.
     */
    private Location location = null;
    private long beginId;

    public NearbyUserProto(long beginId, Location location) {
        this.location = location;
        this.beginId = beginId;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbuser";
        wupArguments.funcName = "getNearbyUser";
        NearbyUserReq req = new NearbyUserReq();
        req.tId = CommonUtils.buildUserId(false);
        req.tLoc = location;
        req.lBeginId = beginId;
        wupArguments.put("tReq", req);
        // Any beginId of zero or less gets a key made from the string form of getUserId() plus
        // "_getNearbyUser", so it varies with the user but not with the location; later pages get
        // null.
        wupArguments.cacheKey = beginId <= 0 ? (CommonUtils.getUserId() + "_" + "getNearbyUser") : null;
    }

    @Override
    protected NearbyUserRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new NearbyUserRsp());
        }
        return null;
    }
}
