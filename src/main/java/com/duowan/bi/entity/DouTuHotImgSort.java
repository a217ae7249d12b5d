package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker category with its tags.
 */
public class DouTuHotImgSort implements Serializable {
    public String id;
    public String name;
    public ArrayList<DouTuHotImgSetMaterial> material;

    /**
     * One set a tag, each under this sort's id.
     */
    public ArrayList<DouTuHotImgSet> convertToHotImgSets() {
        ArrayList<DouTuHotImgSet> sets = new ArrayList<>();
        if (material != null) {
            for (DouTuHotImgSetMaterial m : material) {
                sets.add(new DouTuHotImgSet(id, m));
            }
        }
        return sets;
    }
}
