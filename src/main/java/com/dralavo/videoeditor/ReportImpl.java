/*
 * Forwards the video editor's report events to the app's log reporting call, wrapping each
 * overload's arguments in a LogInfo in the same order. Exceptions go instead to the logging
 * library's error log under a fixed tag.
 */
package com.dralavo.videoeditor;

import androidx.annotation.NonNull;

import com.duowan.bi.log.LogInfo;
import com.duowan.bi.proto.request.ReportEventCall;
import com.yy.bi.videoeditor.interfaces.IVeReport;

/**
 * 上报实现
 */
class ReportImpl implements IVeReport {
    @Override
    public void onReportEvent(String object, String result) {
        ReportEventCall.reportLog(new LogInfo(object, result));
    }

    @Override
    public void onReportEvent(String object, String action, String result) {
        ReportEventCall.reportLog(new LogInfo(object, action, result));
    }

    @Override
    public void onReportEvent(String object, String result, int action, String param) {
        ReportEventCall.reportLog(new LogInfo(object, result, action, param));
    }

    @Override
    public void logException(@NonNull Throwable throwable) {
        // An empty varargs array is passed because the message has no format arguments.
        tv.athena.klog.api.KLog.error("VeReportImpl", "logException:", throwable, new Object[0]);
    }
}
