// Stand-in for the risk-control SDK (not served): the app's statistics side, which gives the device id.
package com.platform.riskcontrol.sdk.core.report;

import android.content.Context;

public interface IRiskBaseReporter {
    String getHidoDeviceId(Context context);
}
