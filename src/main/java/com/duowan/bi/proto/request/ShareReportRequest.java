/*
 * Reports a share or save of a material to zbuser's reportShareAndSave. Values are set through
 * setters rather than a constructor. Two static methods return StatKey handles with fixed names,
 * typed to this request. No response is read, since parseResponse returns null.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportShareAndSaveReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class ShareReportRequest extends WupRequest<Void> {

    private String materialId;
    private int behavior;
    private int flag = 0;

    /**
     * Each call builds a key through StatKey.of from a fixed string; the type parameter ties the
     * key to this request class.
     */
    public static StatKey<ShareReportRequest> materialEditResultStat() {
        return StatKey.of("ProReportShareAndSavegetMaterialEditResultStatKey");
    }

    public static StatKey<ShareReportRequest> materialEditVideoResultStat() {
        return StatKey.of("ProReportShareAndSavegetMaterialEditVideoResultStatKey");
    }

    public int getBehavior() {
        return behavior;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    /**
     * The setters must run before this method, because the fields are read here. Anything left
     * unset is sent as a null materialId, behavior 0 or flag 0.
     */
    @Override
    public void buildArguments(WupArguments modifier) {
        modifier.servantName = "zbuser";
        modifier.funcName = "reportShareAndSave";
        ReportShareAndSaveReq req = new ReportShareAndSaveReq();
        req.tId = CommonUtils.getUserId();
        req.sMaterialId = materialId;
        req.iBehavior = behavior;
        req.iFlag = flag;
        modifier.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        return null;
    }
}
