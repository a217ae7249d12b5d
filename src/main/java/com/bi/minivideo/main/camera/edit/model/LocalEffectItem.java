package com.bi.minivideo.main.camera.edit.model;

import android.text.TextUtils;

import com.bi.minivideo.json.EventJsonUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An effect as the panel uses it: its server entry, the download (state 0 none, 1 started,
 * 2 downloading, 3 downloaded, 4 unzipping, 5 ready, 6 failed) and the unpacked files.
 */
public class LocalEffectItem {
    public EffectItem info;
    public int categoryId;
    public int state;
    public int downloadPercent;
    public String zipPath;
    public String unzipPath;
    /**
     * The .ofeffect file of the unpacked package.
     */
    public String effectPath;
    public String uiConfigPath;
    public boolean hasSound;
    public boolean isDebug;
    /**
     * Whether it is the filter shown (read and set from the swipe and the render threads).
     */
    public final AtomicBoolean isChecked = new AtomicBoolean(false);
    public boolean selected;
    /**
     * The mark drawn on the timeline for this effect: an icon, or else a color.
     */
    public String signIconPath;
    public int signColor;
    /**
     * Effects with the same tag replace each other; "-1" for none.
     */
    public String exclusiveTag = "-1";
    /**
     * Effects that apply to the whole video rather than a stretch of it.
     */
    public boolean globalEffect;
    /**
     * How often it may be used in one video; 0 for no limit.
     */
    public int limitCount;
    public int durationMS;
    /**
     * How long the effect fades out after its stretch ends (ms).
     */
    public float fadeoutDuration;
    public float currentSpeed = 1f;

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Null when the effect has no extra settings or they cannot be read.
     */
    public EffectItemExtJson getEffectItemExtJson() {
        if (info == null || TextUtils.isEmpty(info.expandJson)) {
            return null;
        }
        try {
            return EventJsonUtil.fromJson(info.expandJson, EffectItemExtJson.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String ofeffectFilePath() {
        return effectPath;
    }

    @Override
    public String toString() {
        return "LocalEffectItem{id=" + (info == null ? -1 : info.id) + ", state=" + state + ", effectPath=" + effectPath + "}";
    }
}
