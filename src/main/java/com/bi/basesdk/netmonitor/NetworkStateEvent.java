package com.bi.basesdk.netmonitor;

import tv.athena.core.sly.SlyMessage;

/**
 * The network state after a connectivity change (posted on Sly by NetworkUtils.initNetworkState).
 */
public class NetworkStateEvent implements SlyMessage {

    private final boolean connected;
    private final int networkType;

    public NetworkStateEvent(boolean connected, int networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * A ConnectivityManager.TYPE_* value, -1 when not connected.
     */
    public int getNetworkType() {
        return networkType;
    }
}
