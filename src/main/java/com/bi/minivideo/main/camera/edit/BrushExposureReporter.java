package com.bi.minivideo.main.camera.edit;

import android.text.TextUtils;

import com.bi.minivideo.statistic.StatisticManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The effects the brush panel has shown, by tab (type id), reported together when the panel
 * closes (report), then forgotten (clear).
 */
public class BrushExposureReporter {

    private static final Map<Integer, Set<Integer>> exposures = new LinkedHashMap<>();
    private static final Set<Integer> scrolledTypes = new HashSet<>();
    private static int currentType;

    public static boolean isFirstScroll(int typeId) {
        return !scrolledTypes.contains(typeId);
    }

    public static void setFirstScroll(int typeId, boolean first) {
        if (first) {
            scrolledTypes.remove(typeId);
        } else {
            scrolledTypes.add(typeId);
        }
    }

    public static void setCurrentType(int typeId) {
        currentType = typeId;
    }

    public static void addExposure(int typeId, int itemId) {
        Set<Integer> ids = exposures.get(typeId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            exposures.put(typeId, ids);
        }
        ids.add(itemId);
    }

    /**
     * One event a tab: its type id and the ids of its effects shown, joined with "_".
     */
    public static void report() {
        for (Map.Entry<Integer, Set<Integer>> entry : exposures.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                StatisticManager.reportEvent("20320", "0004", String.valueOf(entry.getKey()), TextUtils.join("_", entry.getValue()));
            }
        }
    }

    public static void clear() {
        exposures.clear();
        scrolledTypes.clear();
        currentType = 0;
    }
}
