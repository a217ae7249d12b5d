/*
 * Reports events from the component by writing each one as a single debug log line under the tag
 * DefaultReportImpl. The given fields are joined as name=value pairs. Exceptions have their stack
 * traces printed instead of being logged.
 */
package com.yy.bi.videoeditor.interfaces;

import androidx.annotation.NonNull;

import tv.athena.klog.api.KLog;

/**
 * 默认的上报事件实现
 */
public class DefaultVeReport implements IVeReport {

    @Override
    public void onReportEvent(String function, String desc) {
        KLog.debug("DefaultReportImpl", "function=" + function + ", desc=" + desc);
    }

    @Override
    public void onReportEvent(String function, String biName, String desc) {
        KLog.debug("DefaultReportImpl", "function=" + function + ", biName=" + biName + ", desc=" + desc);
    }

    @Override
    public void onReportEvent(String function, String biName, int code, String desc) {
        // The code is added as a decimal number, e.g. code 3 gives ", code=3, desc=…".
        KLog.debug("DefaultReportImpl", "function=" + function + ", biName=" + biName + ", code=" + code + ", desc=" + desc);
    }

    @Override
    public void logException(@NonNull Throwable e) {
        e.printStackTrace();
    }
}
