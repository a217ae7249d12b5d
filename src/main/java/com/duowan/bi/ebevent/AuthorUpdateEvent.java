package com.duowan.bi.ebevent;

/**
 * The author information of a material changed (it was used).
 */
public class AuthorUpdateEvent {
    public final String materialId;

    public AuthorUpdateEvent(String materialId) {
        this.materialId = materialId;
    }
}
