/*
 * Reports a share of the item with id biId, with a type and a share destination, to the zbui
 * servant's reportShare function.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ShareReportReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class ShareReportProto extends WupRequest<Boolean> {

    private int type = 0;
    /**
     * The defaults 0, 1 and null are always overwritten by the only constructor.
     */
    private int shareDest = 1;
    private String biId = null;

    public ShareReportProto(int type, int shareDest, String biId) {
        this.type = type;
        this.shareDest = shareDest;
        this.biId = biId;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "reportShare";
        ShareReportReq req = new ShareReportReq();
        req.iType = type;
        req.iShareDest = shareDest;
        req.sBiId = biId;
        req.tId = CommonUtils.getUserId();
        wupArguments.put("tReq", req);
    }

    @Override
    protected Boolean parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        // Judged by the result code alone: true when a packet arrived and the code is zero or
        // more, otherwise false, so never null.
        if (wupPacket != null && resultCode > -1) {
            return true;
        }
        return false;
    }
}
