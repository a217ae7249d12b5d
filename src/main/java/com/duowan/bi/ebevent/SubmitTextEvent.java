package com.duowan.bi.ebevent;

/**
 * Posted when a material may be submitted (e.g. after its lock was removed).
 */
public class SubmitTextEvent {
    public final String materialId;
    public final String id;
    public final String biId;

    public SubmitTextEvent(String materialId) {
        this.materialId = materialId;
        this.id = materialId;
        this.biId = materialId;
    }
}
