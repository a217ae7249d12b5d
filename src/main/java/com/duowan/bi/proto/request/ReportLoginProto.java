/*
 * Reports a login attempt, given a type and a result value, to the zbuser servant's reportLogin
 * function. The static reportLogin helper sends one such request; the reply body is never decoded,
 * and a non-negative result code is only written to the log.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportLoginReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

public class ReportLoginProto extends WupRequest<Void> {
    private int type;
    private int result;

    public ReportLoginProto(int type, int result) {
        this.type = type;
        this.result = result;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbuser";
        wupArguments.funcName = "reportLogin";
        ReportLoginReq req = new ReportLoginReq();
        req.tId = CommonUtils.buildUserId(false);
        req.iType = type;
        req.iResult = result;
        wupArguments.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            // Logs only when a packet arrived and the code is zero or more; the method returns
            // null either way.
            LogUtil.log((Object) ("code: " + resultCode));
        }
        return null;
    }

    public static void reportLogin(int type, int result) {
        ReportLoginProto proto = new ReportLoginProto(type, result);
        // Keyed by the class's hash code; the callback is empty, so the caller takes no action on
        // the reply or on failure.
        WupMaster.create(Integer.valueOf(ReportLoginProto.class.hashCode()), proto).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
            }
        });
    }
}
