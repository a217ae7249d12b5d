/*
 * Immutable message carrying one boolean show, stored as given.
 */
package com.duowan.bi.ebevent;

public class RefreshEvent {
    public final boolean show;

    public RefreshEvent(boolean show) {
        this.show = show;
    }
}
