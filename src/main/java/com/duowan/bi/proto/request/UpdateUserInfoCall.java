/*
 * Sends the user's profile changes to the "zbuser" servant's "setUserInfo" function and decodes
 * the "tRsp" reply. The caller fills the public userBase, editMode and location fields before the
 * call runs. buildArguments copies them into the request as they stand at that moment.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.Location;
import com.duowan.bi.wup.ZB.ModUserInfoReq;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class UpdateUserInfoCall extends WupRequest<ModUserInfoRsp> {

    public UserBase userBase;
    /**
     * Copied as is into eMod; this class checks no range.
     */
    public int editMode;
    public Location location;

    @Override
    public void buildArguments(WupArguments requestInfo) {
        String servantName = "zbuser";
        String funcName = "setUserInfo";
        requestInfo.servantName = servantName;
        requestInfo.funcName = funcName;
        ModUserInfoReq req = new ModUserInfoReq();
        req.tId = CommonUtils.getUserId(true);
        req.tBase = userBase;
        req.eMod = editMode;
        req.tLoc = location;
        requestInfo.put("tReq", req);
    }

    @Override
    protected ModUserInfoRsp parseResponse(DataFrom dataFrom, int retCode, UniPacket uniPacket) {
        // Null means no packet arrived or the return code was negative.
        if (uniPacket != null && retCode > -1) {
            return uniPacket.getByClass("tRsp", new ModUserInfoRsp());
        }
        return null;
    }
}
