/*
 * Reports an operation on a sticker to zbuser's reportStickerOperate, without waiting for a
 * result. sendOperate forwards to sendOperateWithFlag with flag 0. That method builds one request
 * and runs it network-only with no callback. parseResponse returns null, so nothing comes back to
 * the caller.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.StickerOperateReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

public class StickerOperateRequest extends WupRequest<Void> {

    private String stickerId = null;
    private int op = 0;
    private int from = 1;
    private int flag = 0;

    public static void sendOperate(int from, String stickerId, int op) {
        sendOperateWithFlag(from, stickerId, op, 0);
    }

    public static void sendOperateWithFlag(int from, String stickerId, int op, int flag) {
        WupRequest[] requests = new WupRequest[]{
                new StickerOperateRequest(from, stickerId, op, flag)
        };
        // A null callback is passed, so the outcome of the report is not seen here.
        WupMaster.create(requests).execute(CachePolicy.ONLY_NET, null);
    }

    /**
     * stickerId is stored as given, null included, and sent as sStickerId.
     */
    public StickerOperateRequest(int from, String stickerId, int op, int flag) {
        this.from = from;
        this.stickerId = stickerId;
        this.op = op;
        this.flag = flag;
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbuser";
        wupRequestModifier.funcName = "reportStickerOperate";
        StickerOperateReq req = new StickerOperateReq();
        // Uses getUserId rather than buildUserId, as ShareReportRequest also does.
        req.tId = CommonUtils.getUserId();
        req.sStickerId = stickerId;
        req.iOp = op;
        req.iFrom = from;
        req.iFlag = flag;
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        return null;
    }
}
