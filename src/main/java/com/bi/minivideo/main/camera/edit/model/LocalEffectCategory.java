package com.bi.minivideo.main.camera.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the effect panel with the effects this device can use.
 */
public class LocalEffectCategory {
    public EffectCategory category;
    public List<LocalEffectItem> icons = new ArrayList<>();
}
