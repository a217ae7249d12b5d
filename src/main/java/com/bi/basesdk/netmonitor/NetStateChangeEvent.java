package com.bi.basesdk.netmonitor;

import tv.athena.core.sly.SlyMessage;

/**
 * A connectivity change: the new state and what changed from the one before.
 */
public class NetStateChangeEvent implements SlyMessage {

    private final boolean connected;
    private final boolean wifi;
    private final boolean stateChanged;
    private final boolean typeChanged;

    public NetStateChangeEvent(boolean connected, boolean wifi, boolean stateChanged, boolean typeChanged) {
        this.connected = connected;
        this.wifi = wifi;
        this.stateChanged = stateChanged;
        this.typeChanged = typeChanged;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isWifi() {
        return wifi;
    }

    /** Connected became disconnected or the other way round. */
    public boolean isStateChanged() {
        return stateChanged;
    }

    /** The network type (e.g. mobile to Wi-Fi) changed. */
    public boolean isTypeChanged() {
        return typeChanged;
    }
}
