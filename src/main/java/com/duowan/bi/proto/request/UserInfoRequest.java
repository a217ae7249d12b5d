/*
 * Asks the "zbuser" servant's getUserInfo function for the profile of the user given to the
 * constructor. The request also carries the current user's id in tId, and the "tRsp" part of the
 * reply becomes a UserInfoRsp.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.UserInfoReq;
import com.duowan.bi.wup.ZB.UserInfoRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Fetches a user's profile.
 */
public class UserInfoRequest extends WupRequest<UserInfoRsp> {
    /**
     * The profile owner's id, fixed at construction and copied into lUid on each build.
     */
    private final long uid;

    public UserInfoRequest(long uid) {
        this.uid = uid;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "getUserInfo";
        UserInfoReq req = new UserInfoReq();
        req.tId = CommonUtils.getUserId();
        req.lUid = uid;
        arguments.put("tReq", req);
    }

    @Override
    protected UserInfoRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Returns null when the packet is missing or the result code is negative.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new UserInfoRsp());
    }
}
