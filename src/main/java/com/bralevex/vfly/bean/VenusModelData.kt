/*
 * Maps a JSON object to lists of `VenusModelBean`, with one property per model type. Its ten keys
 * are exactly the ten strings in `VenusModelType`, so each type string names one of these lists.
 * Every list is non-null, so the JSON should supply each key.
 */
package com.bralevex.vfly.bean

import com.google.gson.annotations.SerializedName

/**
 * 各类型模型的列表
 */
data class VenusModelData(
    @SerializedName("clothes")
    var clothes: MutableList<VenusModelBean>,
    @SerializedName("hair")
    var hair: MutableList<VenusModelBean>,
    @SerializedName("head")
    var head: MutableList<VenusModelBean>,
    @SerializedName("segment")
    var segment: MutableList<VenusModelBean>,
    @SerializedName("segmentVideo")
    var segmentVideo: MutableList<VenusModelBean>,
    @SerializedName("sky")
    var sky: MutableList<VenusModelBean>,
    @SerializedName("venus")
    var venus: MutableList<VenusModelBean>,
    @SerializedName("catDog")
    var catDog: MutableList<VenusModelBean>,
    @SerializedName("comic")
    var comic: MutableList<VenusModelBean>,
    @SerializedName("cartoon")
    var cartoon: MutableList<VenusModelBean>
) {
    /**
     * Prints the `catDog` list under the label `dogCat`, so log text differs from the JSON key.
     */
    override fun toString(): String {
        return "VenusModelData(clothes=$clothes, hair=$hair, head=$head, segment=$segment, segmentVideo=$segmentVideo, sky=$sky, venus=$venus, dogCat=$catDog, comic=$comic, cartoon=$cartoon)"
    }
}
