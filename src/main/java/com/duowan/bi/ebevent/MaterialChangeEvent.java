package com.duowan.bi.ebevent;

/**
 * Posted when a material (or product) became usable for a user, e.g. after paying for it.
 */
public class MaterialChangeEvent {
    public final String materialId;
    public final String id;
    public final String biId;
    public final long uid;

    public MaterialChangeEvent(String materialId, long uid) {
        this.materialId = materialId;
        this.id = materialId;
        this.biId = materialId;
        this.uid = uid;
    }
}
