package com.duowan.bi.ebevent;

/**
 * The user's own materials changed.
 */
public class MaterialChangedEvent {
    public final String biId;

    public MaterialChangedEvent(String biId) {
        this.biId = biId;
    }
}
