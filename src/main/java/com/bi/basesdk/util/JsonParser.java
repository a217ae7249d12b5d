package com.bi.basesdk.util;

import com.bi.utils.GsonHolder;

/**
 * Objects to JSON and back, with the shared Gson.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static String toJson(Object object) {
        return GsonHolder.gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonHolder.gson.fromJson(json, type);
    }
}
