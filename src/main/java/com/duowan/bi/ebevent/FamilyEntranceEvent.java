/*
 * Immutable message carrying one boolean show, stored as given.
 */
package com.duowan.bi.ebevent;

public class FamilyEntranceEvent {
    public final boolean show;

    public FamilyEntranceEvent(boolean show) {
        this.show = show;
    }
}
