/*
 * Serializable pairing of a sort id with one tag material; DouTuHotImgSort.convertToHotImgSets
 * builds these through the two-argument constructor.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class DouTuHotImgSet implements Serializable {
    public String id;
    public DouTuHotImgSetMaterial material;

    public DouTuHotImgSet() {
    }

    public DouTuHotImgSet(String id, DouTuHotImgSetMaterial material) {
        this.id = id;
        this.material = material;
    }
}
