/*
 * Carries one int type, set once in the constructor.
 */
package com.duowan.bi.ebevent;

public class DiscoveryTabEvent {
    public final int type;

    public DiscoveryTabEvent(int type) {
        this.type = type;
    }
}
