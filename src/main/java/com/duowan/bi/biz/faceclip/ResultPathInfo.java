package com.duowan.bi.biz.faceclip;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The files one crop produced, in sets (PathKeys) of labelled paths (PathLabels). It travels in
 * intents and events, so it is Serializable.
 */
public class ResultPathInfo implements Serializable {
    private final HashMap<String, LinkedHashMap<String, String>> pathSets = new HashMap<>();

    /**
     * A later path under the same key and label replaces the earlier one.
     */
    public void appendFilePath(String key, String label, String path) {
        LinkedHashMap<String, String> set = pathSets.get(key);
        if (set == null) {
            set = new LinkedHashMap<>();
            pathSets.put(key, set);
        }
        set.put(label, path);
    }

    /**
     * Null when the set or the label is absent.
     */
    public String getFilePath(String key, String label) {
        LinkedHashMap<String, String> set = pathSets.get(key);
        return set == null ? null : set.get(label);
    }
}
