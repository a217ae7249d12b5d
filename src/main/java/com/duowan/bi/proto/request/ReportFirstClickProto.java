/*
 * Reports the location of a first click to the zbuser servant's reportFirstClick function; the
 * reply is never decoded and parseResponse returns null in every case.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportFirstClickReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class ReportFirstClickProto extends WupRequest<Void> {


    private int location;
    /**
     * Static, so shared by all instances; nothing in this class reads or sets it.
     */
    public static boolean reported = false;

    public ReportFirstClickProto(int location) {
        this.location = location;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbuser";
        wupArguments.funcName = "reportFirstClick";
        ReportFirstClickReq req = new ReportFirstClickReq();
        req.tId = CommonUtils.buildUserId(false);
        req.iLocation = location;
        wupArguments.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        return null;
    }
}
