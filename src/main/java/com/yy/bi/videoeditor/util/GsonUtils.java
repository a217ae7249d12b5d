/*
 * Wraps a shared Gson that leaves characters such as < and > unescaped and writes null fields, and
 * offers convenience toJson and fromJson calls on top of it.
 */
package com.yy.bi.videoeditor.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils {
    public static final Gson GSON =
            new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public static String toJson(Object value) {
        return toJson(GSON, value);
    }

    public static String toJson(Gson gson, Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(GSON, json, classOfT);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Handles malformed JSON by printing the stack trace and returning null; the Type overload
     * above calls Gson directly, so its syntax errors propagate.
     */
    private static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
