/*
 * Reports named analytics events, with optional string content, to the "zbuser" servant's
 * "reportEvent" function. Every static helper funnels into reportEventWithContent. That method
 * logs the pair, builds one call and runs it network-only under a WupMaster keyed by
 * TabStatReporter's class hash code, and its callback only logs the response code.
 * reportFloatWindowState packs four switch states into the content, and reportLog sends a log
 * object as JSON.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportEventReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * 事件上报
 */
public class ReportEventCall extends WupRequest<Integer> {

    public static boolean floatWinFlag = false;

    private String eventType; // 事件统计类型
    private String eventContent;

    public ReportEventCall(String eventType, String eventContent) {
        this.eventType = eventType;
        this.eventContent = eventContent;
    }

    public static void reportFloatWindowState() {
        boolean showFloatWidget = PrefUtil.getBoolean(R.string.pref_key_float_win_enable, false);
        boolean isQqSwitchOpen = FloatWindowManager.instance.getQQSwitchState();
        boolean isWxSwitchOpen = FloatWindowManager.instance.getWXSwitchState();
        boolean isShortVideoSwitchOpen = FloatWindowManager.instance.getAllSwitchState();

        // Content is four 0/1 flags joined by dashes, in this order: float widget enabled, QQ
        // switch, WeChat switch, all-switch state. For example, the widget enabled with only QQ on
        // gives "1-1-0-0".
        String content = (showFloatWidget ? "1" : "0") + "-"
                + (isQqSwitchOpen ? "1" : "0") + "-"
                + (isWxSwitchOpen ? "1" : "0") + "-"
                + (isShortVideoSwitchOpen ? "1" : "0");
        reportEventWithContent("FloatWinStateEvent", content);
        LogUtil.log((Object) content);
    }

    public static void reportEvent(final String eventType) {
        // Events without content send an empty string rather than null.
        reportEventWithContent(eventType, "");
    }

    public static void reportEventWithContent(final String eventType, final String eventContent) {
        LogUtil.log((Object) ("type-" + eventType + "; content=" + eventContent));
        ReportEventCall call = new ReportEventCall(eventType, eventContent);
        WupMaster.create(TabStatReporter.class.hashCode(), call).execute(CachePolicy.ONLY_NET, new ProtoCallback() {

            @Override
            public void onResponse(WupResponse response) {
                LogUtil.log(response.getResponseCode());
            }
        });
    }

    /**
     * A null log info is dropped without reporting anything.
     */
    public static void reportLog(LogInfo info) {
        if(info != null) {
            reportEventWithContent("common_json_log", info.toJson());
        }
    }

    @Override
    public void buildArguments(WupArguments requestInfo) {
        requestInfo.servantName = "zbuser";
        requestInfo.funcName = "reportEvent";
        ReportEventReq req = new ReportEventReq();
        // getUserId is called with false here, while the other calls in these files pass true.
        req.tId = CommonUtils.getUserId(false);
        req.sType = eventType;
        req.sContent = eventContent;
        requestInfo.put("tReq", req);
    }

    @Override
    protected Integer parseResponse(DataFrom dataFrom, int retCode, UniPacket uniPacket) {
        // Returns 1 as a success marker when a packet arrived with a non-negative code; the packet
        // body is never decoded.
        if (uniPacket != null && retCode > -1) {
            return 1;
        } else {
            return null;
        }
    }
}
