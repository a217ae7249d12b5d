package com.bi.minivideo.main.camera.edit.model;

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

    public String getGrafitTagTips() {
        return grafitTagTips;
    }
}
