package com.bi.minivideo.json;

import com.bi.utils.GsonHolder;

import java.lang.reflect.Type;

/**
 * JSON of events, drafts and configs through the shared Gson. Parse errors are thrown to the
 * caller; an empty or null text gives null.
 */
public class EventJsonUtil {

    public static String toJson(Object object) {
        return GsonHolder.gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonHolder.gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GsonHolder.gson.fromJson(json, type);
    }
}
