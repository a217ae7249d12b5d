/*
 * Describes a transition effect by type, index, duration and resource path, parsed from JSON
 * through Gson.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Keep
public class TransEffectBean implements Serializable {
    public long id;
    public int type;
    public int index;
    public long duration;
    public String path;
    /**
     * Initialised while id is 0, so name is "0" unless the JSON sets it.
     */
    public String name = String.valueOf(id);
    public String ext;

    /**
     * Uses the platform default charset, and the stream is closed even if parsing fails.
     */
    public static TransEffectBean fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, TransEffectBean.class);
        }
    }

    public static TransEffectBean fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, TransEffectBean.class);
    }

    /**
     * A null or empty string yields null instead of an object.
     */
    public static TransEffectBean fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, TransEffectBean.class);
    }
}
