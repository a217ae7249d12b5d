package com.bi.minivideo.main.camera.edit.model;

import com.google.gson.annotations.SerializedName;

/**
 * An effect of the server's effect list: its package (url, md5) and how it shows in the panel.
 */
public class EffectItem {
    public int id;
    public String name;
    public String thumb;
    public String tip;
    public String url;
    public String md5;
    /**
     * "6" and "7" are effects with sound.
     */
    public String operationType;
    /**
     * JSON of EffectItemExtJson.
     */
    @SerializedName("expand_json")
    public String expandJson;
}
