/*
 * Builds a setUserInfo call on the zbuser servant that sends a profile change and reads the reply
 * as a ModUserInfoRsp. The user id and the profile can come separately, or the id can be taken
 * from the profile.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.wup.ZB.ModUserInfoReq;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Changes the signed-in user's profile: mod (EModUserInfo) names what the base info carries.
 */
public class ModUserInfoRequest extends WupRequest<ModUserInfoRsp> {
    private final UserId userId;
    private final UserProfile profile;
    private final int mod;

    public ModUserInfoRequest(UserId userId, UserProfile profile, int mod) {
        this.userId = userId;
        this.profile = profile;
        this.mod = mod;
    }

    /** The user id is the profile's. */
    public ModUserInfoRequest(UserProfile profile, int mod) {
        // Reads profile.tId at once, so profile must not be null here; the id is copied at
        // construction, not at build time.
        this(profile.tId, profile, mod);
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "setUserInfo";
        ModUserInfoReq req = new ModUserInfoReq();
        req.tId = userId;
        req.eMod = mod;
        // Only the base part of the profile is sent; any other profile fields do not reach the
        // server, and mod says which base fields matter.
        req.tBase = profile.tBase;
        arguments.put("tReq", req);
    }

    @Override
    protected ModUserInfoRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new ModUserInfoRsp());
    }
}
