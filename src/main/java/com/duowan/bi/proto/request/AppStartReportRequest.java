/*
 * Reports to zbuser's reportStartAppFrom function how the app was started, as one integer source
 * value. reportAppStart builds the request and hands it to WupMaster. The framework calls
 * buildArguments to fill in the servant, the function and the tReq payload. The result is never
 * kept: parseResponse returns null and the callback does nothing.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportStartAppFromReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupResponse;

public class AppStartReportRequest extends WupRequest<Void> {

    private int fromType = 1;

    public AppStartReportRequest(int fromType) {
        this.fromType = fromType;
    }

    public static void reportAppStart(int fromType) {
        AppStartReportRequest request = new AppStartReportRequest(fromType);
        // Runs network-only and passes this class's hash code, boxed as an Integer, as the first
        // argument to create. The empty onResponse means success and failure are both ignored.
        WupMaster.create(Integer.valueOf(AppStartReportRequest.class.hashCode()), request).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {

            }
        });
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbuser";
        wupRequestModifier.funcName = "reportStartAppFrom";
        ReportStartAppFromReq req = new ReportStartAppFromReq();
        // The user is identified with buildUserId(false), as in most of the other zbuser requests
        // here.
        req.tId = CommonUtils.buildUserId(false);
        req.iFrom = fromType;
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        return null;
    }
}
