/*
 * Sends an error report, made of a type code and a message, to the "zbuser" servant's
 * "reportErrorInfo" function as a fire-and-forget call. sendError wraps one call in a WupMaster
 * batch that goes to the network only, and parseResponse ignores the reply.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportErrorReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;

public class ReportErrorCall extends WupRequest<Void> {

    private int errorType;
    private String message;

    public ReportErrorCall(int errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    /**
     * Callers never learn the outcome, because no callback is passed to execute.
     */
    public static void sendError(int errorType, String message) {
        ReportErrorCall call = new ReportErrorCall(errorType, message);
        WupMaster.create(new WupRequest[]{call}).execute(CachePolicy.ONLY_NET, null);
    }

    @Override
    public void buildArguments(WupArguments requestInfo) {
        requestInfo.servantName = "zbuser";
        requestInfo.funcName = "reportErrorInfo";
        ReportErrorReq req = new ReportErrorReq();
        req.tId = CommonUtils.getUserId(true);
        req.iEventType = errorType;
        req.sMsg = message;
        requestInfo.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom dataFrom, int retCode, UniPacket uniPacket) {
        // Always null, whatever the return code, since nothing in the reply is read.
        return null;
    }
}
