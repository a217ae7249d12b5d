/*
 * Reports an item to the zbui servant's reportEvil function with a reason code, item type, id and
 * extra id, and decodes the tRsp reply into a ReportEvilRsp. The static reportEvil helper builds
 * and sends one such request, then shows a toast with the outcome.
 */
package com.duowan.bi.proto.request;

import android.text.TextUtils;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ReportEvilReq;
import com.duowan.bi.wup.ZB.ReportEvilRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;

public class ReportEvilProto extends WupRequest<ReportEvilRsp> {

    /**
     * All four go straight into the request; their defaults of 0 are always replaced by the only
     * constructor.
     */
    private int     reason      = 0;
    private int     type        = 0;
    private long    id          = 0;
    private long    exId        = 0;

    public ReportEvilProto(int reason, int type, long id, long exId) {
        this.reason = reason;
        this.type = type;
        this.id = id;
        this.exId = exId;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "reportEvil";
        ReportEvilReq req = new ReportEvilReq();
        req.tId = CommonUtils.buildUserId(false);
        req.iReason = reason;
        req.iType = type;
        req.lId = id;
        req.lExId = exId;
        wupArguments.put("tReq", req);
    }

    @Override
    protected ReportEvilRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new ReportEvilRsp());
        }
        return null;
    }


    public static void reportEvil(int reason, int type, long id, long exId) {
        // The request array holds null in slot 0 and the report in slot 1; the reply is then
        // looked up by class.
        WupMaster.create(new WupRequest[]{null, new ReportEvilProto(reason, type, id, exId)}).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                int code = response.getResultCode(ReportEvilProto.class);
                ReportEvilRsp rsp = response.getResponse(ReportEvilProto.class);

                // Success needs a code of zero or more and a decoded reply; the server's sMsg is
                // shown when present, else a fixed success text, and any other case shows a fixed
                // failure text.
                if (code >= 0 && rsp != null) {
                    if (TextUtils.isEmpty(rsp.sMsg)) {
                        ToastUtil.show("举报成功");
                    } else {
                        ToastUtil.show(rsp.sMsg);
                    }
                } else {
                    ToastUtil.show("举报失败");
                }
            }
        });
    }

}
