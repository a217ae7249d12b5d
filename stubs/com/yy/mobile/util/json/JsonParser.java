// Replacement for the YY mobile JSON helper (not served), written from its callers: Gson underneath.
package com.yy.mobile.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /** Each element of the JSON array as an object of the class; an empty list for null or no array. */
    public static <T> List<T> parseJsonList(JsonElement json, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (json != null && json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(GSON.fromJson(item, type));
            }
        }
        return list;
    }
}
