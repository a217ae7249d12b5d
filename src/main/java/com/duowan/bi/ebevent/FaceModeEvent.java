/*
 * Immutable message carrying one int faceStyle, stored as given.
 */
package com.duowan.bi.ebevent;

public class FaceModeEvent {
    public final int faceStyle;

    public FaceModeEvent(int faceStyle) {
        this.faceStyle = faceStyle;
    }
}
