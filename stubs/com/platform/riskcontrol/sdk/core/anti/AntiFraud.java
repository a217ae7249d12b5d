// Stand-in for the risk-control SDK (not served): no risk server here, so checks go nowhere, no device id is ever issued and no listener is called.
package com.platform.riskcontrol.sdk.core.anti;

import android.content.Context;

import com.irpcservice.IRPCService;
import com.platform.riskcontrol.sdk.core.report.IRiskBaseReporter;

public class AntiFraud {
    public AntiFraud(Context context, String appId, String appKey, IRiskBaseReporter reporter) {
    }

    public void setRpcService(IRPCService rpcService) {
    }

    public void setTestEnv(boolean testEnv) {
    }

    public void check(String token, String scene, long timeout, byte[] exts, int callBackSdkId, int sourceType) {
    }

    public void setOnDeviceIdUpdated(OnDeviceIdUpdatedListener listener) {
    }

    public void updateDeviceId(long timeout, String bizId, int sourceType) {
    }

    /** No device id has been issued. */
    public String getDeviceId() {
        return null;
    }
}
