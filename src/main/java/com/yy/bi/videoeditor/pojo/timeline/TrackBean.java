/*
 * One timeline track with its clips, effects and transition effects, ordered by a layer index and
 * parsed from JSON through Gson.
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

import org.jetbrains.annotations.NotNull;

@Keep
public class TrackBean implements Serializable {
    /**
     * Values for the type field.
     */
    public static final int TrackType_Video = 1;
    public static final int TrackType_Audio = 2;
    public static final int TrackType_Group = 3;

    public long id;
    public int type;
    public int layerIndex;
    /**
     * Set while id is 0, so it reads "0" unless the JSON gives a name.
     */
    public String name = String.valueOf(id);
    public String ext;
    public ArrayList<EffectBean> effectList;
    public ArrayList<ClipBean> clipList;
    public ArrayList<TransEffectBean> transEffectList;

    /**
     * Closes the stream it opens, even when Gson throws, while fromReader leaves closing to the
     * caller.
     */
    public static TrackBean fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, TrackBean.class);
        }
    }

    public static TrackBean fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, TrackBean.class);
    }

    public static TrackBean fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, TrackBean.class);
    }
}
