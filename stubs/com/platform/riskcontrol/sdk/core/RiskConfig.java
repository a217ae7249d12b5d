// Stand-in for the risk-control SDK (not served): the settings RiskImpl is started with.
package com.platform.riskcontrol.sdk.core;

import android.content.Context;

import com.irpcservice.IRPCService;
import com.platform.riskcontrol.sdk.core.common.IRLogDelegate;
import com.platform.riskcontrol.sdk.core.report.IRiskBaseReporter;

/**
 * Keeps only the context, app id and key it is given; the other getters always return null or
 * false.
 */
public class RiskConfig {
    private final Context context;
    private final String appId;
    private final String appKey;

    public RiskConfig(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** No RPC service here. */
    public IRPCService getRpcService() {
        return null;
    }

    public IRLogDelegate getLogDelegate() {
        return null;
    }

    public IRiskBaseReporter getReporter() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public boolean isPushEnabled() {
        return false;
    }
}
