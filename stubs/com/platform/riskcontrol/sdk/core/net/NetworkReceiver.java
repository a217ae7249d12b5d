// Stand-in for the risk-control SDK (not served): watches connectivity changes and does nothing with them.
package com.platform.riskcontrol.sdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {
    public NetworkReceiver(Context context) {
    }

    public void start() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
