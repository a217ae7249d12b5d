package com.duowan.bi.ebevent;

/**
 * Posted when making a material failed.
 */
public class MaterialFailEvent {
    public final String biId;
    public final String materialId;

    public MaterialFailEvent(String biId) {
        this.biId = biId;
        this.materialId = biId;
    }
}
