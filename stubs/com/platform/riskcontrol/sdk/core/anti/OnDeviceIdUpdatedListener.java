// Stand-in for the risk-control SDK (not served): hears a new risk device id.
package com.platform.riskcontrol.sdk.core.anti;

public interface OnDeviceIdUpdatedListener {
    void onDeviceIdUpdated(String deviceId);
}
