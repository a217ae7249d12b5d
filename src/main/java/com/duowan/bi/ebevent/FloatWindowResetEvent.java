/*
 * Immutable message carrying one int type, stored as given.
 */
package com.duowan.bi.ebevent;

public class FloatWindowResetEvent {
    public final int type;

    public FloatWindowResetEvent(int type) {
        this.type = type;
    }
}
