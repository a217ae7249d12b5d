/*
 * Carries one int type, fixed when the event is built.
 */
package com.duowan.bi.ebevent;

public class DiscoverTabEvent {
    public final int type;

    public DiscoverTabEvent(int type) {
        this.type = type;
    }
}
