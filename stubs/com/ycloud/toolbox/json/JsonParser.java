// Replacement for the YY video SDK's JSON helper (not served), written from its callers: parses a JSON array into a list through Gson.
package com.ycloud.toolbox.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /** The array's items as the class; an empty list when the element is missing or not an array. */
    public static <T> List<T> parseList(JsonElement json, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (json != null && json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(GSON.fromJson(item, type));
            }
        }
        return list;
    }
}
