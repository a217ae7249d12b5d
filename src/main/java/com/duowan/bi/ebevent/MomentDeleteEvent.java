/*
 * Immutable message carrying one long momId, stored as given.
 */
package com.duowan.bi.ebevent;

public class MomentDeleteEvent {
    public final long momId;

    public MomentDeleteEvent(long momId) {
        this.momId = momId;
    }
}
