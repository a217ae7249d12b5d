/*
 * Reports an integer source value to zbuser's reportUseBiFrom. The value is set with setFrom after
 * construction, and pathFromStat returns a fixed-name StatKey typed to this request. The response
 * is ignored.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportUseBiFromReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class UseBiFromReportRequest extends WupRequest<Void> {
    private int from;
    /**
     * Builds a new key from a fixed string on each call.
     */
    public static StatKey<UseBiFromReportRequest> pathFromStat() {
        return StatKey.of("ProReportUseBiFromgetPathFromStatKey");
    }

    public UseBiFromReportRequest() {
        super();
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbuser";
        wupRequestModifier.funcName = "reportUseBiFrom";
        ReportUseBiFromReq req = new ReportUseBiFromReq();
        req.tId = CommonUtils.buildUserId(false);
        // from is 0 unless setFrom ran before buildArguments.
        req.iFrom = from;
        wupRequestModifier.put("tReq", req);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Always null, because the reply is not decoded.
        return null;
    }
}
