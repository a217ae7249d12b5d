// Stand-in for the YY video SDK (not served): the filters and effects set on a video; nothing is rendered, the wrapper keeps what the callers set and gives it back as its filter config.
package com.ycloud.gpuimagefilter.filter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoFilterWrapper {
    /** One filter or effect: its type and its settings. */
    protected static final class Entry {
        final int type;
        final Map<String, Object> params = new LinkedHashMap<>();
        boolean enabled = true;

        Entry(int type) {
            this.type = type;
        }
    }

    protected final Map<Integer, Entry> filters = new LinkedHashMap<>();
    private int nextId = 1;
    private FilterInfoListener filterInfoListener;

    public interface FilterInfoListener {
        void onFilterInfo(int filterType, FilterInfo filterInfo);
    }

    /** What a filter reports of itself once loaded: its configuration (duration in ms, 0 unknown). */
    public static class FilterInfo {
        public static class Config {
            public int duration;
        }

        public Config config = new Config();
    }

    private synchronized Entry entry(int id) {
        Entry entry = filters.get(id);
        if (entry == null) {
            entry = new Entry(-1);
            filters.put(id, entry);
        }
        return entry;
    }

    private synchronized int add(int type) {
        int id = nextId++;
        filters.put(id, new Entry(type));
        return id;
    }

    public int addFilter(int type, String group) {
        return add(type);
    }

    public synchronized void removeFilter(int id) {
        filters.remove(id);
    }

    public synchronized void removeAllFilters() {
        filters.clear();
    }

    public synchronized void updateFilterParams(int id, Map<?, ?> params) {
        if (params != null) {
            for (Map.Entry<?, ?> param : params.entrySet()) {
                entry(id).params.put(String.valueOf(param.getKey()), param.getValue());
            }
        }
    }

    /** The integer setting key of the first filter of the type, or -1. */
    public synchronized int getIntParam(int type, String key) {
        for (Map.Entry<Integer, Entry> filter : filters.entrySet()) {
            if (filter.getValue().type == type) {
                Object value = filter.getValue().params.get(key);
                return value instanceof Number ? ((Number) value).intValue() : filter.getKey();
            }
        }
        return -1;
    }

    public int createEffect() {
        return add(0);
    }

    /** A new effect from the effect file, at this intensity; gives its id. */
    public int addEffect(String path, float intensity) {
        int id = add(0);
        entry(id).params.put("path", path);
        entry(id).params.put("intensity", intensity);
        return id;
    }

    public int createExclusiveEffect(String exclusiveTag) {
        int id = add(0);
        entry(id).params.put("exclusiveTag", exclusiveTag);
        return id;
    }

    /** Sets the effect file of an effect; gives the id of the setting. */
    public int setEffectPath(String path, int effectId, boolean loop) {
        entry(effectId).params.put("path", path);
        entry(effectId).params.put("loop", loop);
        return effectId;
    }

    public int setEffectPathAt(String path, int effectId, float x, float y, float rotation, float scale, boolean loop) {
        setEffectTransform(x, y, rotation, scale, effectId, effectId);
        return setEffectPath(path, effectId, loop);
    }

    public void setEffectTime(int start, int end, int paramId, int effectId) {
        entry(effectId).params.put("start", start);
        entry(effectId).params.put("end", end);
    }

    /** The stretch of the video (ms) that the effect covers, and how long it fades out after. */
    public void setEffectTimeRange(int start, int end, long fadeoutDuration, int paramId, int effectId) {
        entry(effectId).params.put("start", start);
        entry(effectId).params.put("end", end);
        entry(effectId).params.put("fadeout", fadeoutDuration);
    }

    public void setEffectTransform(float x, float y, float rotation, float scale, int paramId, int effectId) {
        entry(effectId).params.put("transform", new float[]{x, y, rotation, scale});
    }

    public void setEffectTransform(float x, float y, float rotation, float scale, int paramId, int effectId, boolean preview) {
        setEffectTransform(x, y, rotation, scale, paramId, effectId);
    }

    public void setEffectTexts(String[] texts, int paramId, int effectId) {
        entry(effectId).params.put("texts", texts);
    }

    public void setEffectColor(int effectId, int paramId, float r, float g, float b) {
        entry(effectId).params.put("color", new float[]{r, g, b});
    }

    public void setEffectEnabled(int effectId, boolean enabled) {
        entry(effectId).enabled = enabled;
    }

    public void setEffectSettings(int effectId, Map<?, ?> settings) {
        updateFilterParams(effectId, settings);
    }

    public void setEffectConfig(int effectId, Map<?, ?> config) {
        updateFilterParams(effectId, config);
    }

    public synchronized void removeEffect(int paramId, int effectId) {
        filters.remove(effectId);
    }

    public void removeEffect(int effectId) {
        removeEffect(effectId, effectId);
    }

    public void reloadEffects() {
    }

    public void commitChanges() {
    }

    /** Takes the watermark filters (those whose settings hold a "watermark") off again. */
    public synchronized void removeWaterMask(String filterConfig) {
        filters.values().removeIf(entry -> entry.params.containsKey("watermark"));
    }

    public void setFilterInfoListener(FilterInfoListener listener) {
        this.filterInfoListener = listener;
    }

    /** What is set, as JSON: {"filters":{"<id>":{"type":..,"enabled":..,"params":{..}}}}. */
    public synchronized String getFilterConfig() {
        JSONObject all = new JSONObject();
        try {
            for (Map.Entry<Integer, Entry> filter : filters.entrySet()) {
                JSONObject one = new JSONObject();
                one.put("type", filter.getValue().type);
                one.put("enabled", filter.getValue().enabled);
                one.put("params", new JSONObject(stringValues(filter.getValue().params)));
                all.put(String.valueOf(filter.getKey()), one);
            }
            return new JSONObject().put("filters", all).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static Map<String, Object> stringValues(Map<String, Object> params) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            out.put(param.getKey(), value instanceof Number || value instanceof Boolean || value instanceof String
                    ? value : String.valueOf(value));
        }
        return out;
    }
}
