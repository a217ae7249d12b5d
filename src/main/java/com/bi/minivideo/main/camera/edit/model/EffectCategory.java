package com.bi.minivideo.main.camera.edit.model;

import com.bi.minivideo.json.EventJsonUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the effect panel with its effects.
 */
public class EffectCategory {
    public int id;
    public String name;
    /**
     * The hint shown over the graffiti tab.
     */
    public String grafitTagTips;
    public List<EffectItem> icons = new ArrayList<>();
    /**
     * JSON of StickerGroupExpandJson.
     */
    @SerializedName("expand_json")
    public String expandJson;
    private transient StickerGroupExpandJson extendObj;

    public String getGrafitTagTips() {
        return grafitTagTips;
    }

    /**
     * The tab's extra settings; empty ones when it has none or they cannot be read.
     */
    public StickerGroupExpandJson getExtendObj() {
        if (extendObj == null) {
            try {
                extendObj = EventJsonUtil.fromJson(expandJson, StickerGroupExpandJson.class);
            } catch (RuntimeException e) {
                extendObj = null;
            }
            if (extendObj == null) {
                extendObj = new StickerGroupExpandJson();
            }
        }
        return extendObj;
    }
}
