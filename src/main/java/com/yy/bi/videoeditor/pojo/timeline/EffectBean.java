/*
 * Describes one effect, with its path, timing, parameters, source videos and merge rects, and
 * parses it from JSON through Gson; clips, tracks and timeline configs each carry lists of these.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public class EffectBean implements Serializable {
    public long id;
    public String path;
    public long startTimeMs;
    public long duration;
    public String jsonParams;
    /**
     * Set while id is 0, so name is "0" unless the JSON supplies one.
     */
    public String name = String.valueOf(id);
    public String ext;
    public boolean editable;
    public boolean hasUserInput = false;
    /**
     * Typed as Object, so Gson fills it with maps, lists, strings, booleans and Doubles, and every
     * JSON number arrives as a Double.
     */
    public List<Object> skyEffectInputConf;

    public ArrayList<EffectVideoBean> videoList;
    public ArrayList<MergedVideoRect> mergedList;//合并视频信息参数

    /**
     * Values are untyped too: nested objects become maps and numbers become Doubles.
     */
    public HashMap<String, Object> ofParams;


    /**
     * Closes the file stream on return or on a parse error, while fromReader leaves its reader
     * open.
     */
    public static EffectBean fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, EffectBean.class);
        }
    }

    public static EffectBean fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, EffectBean.class);
    }

    public static EffectBean fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, EffectBean.class);
    }
}
