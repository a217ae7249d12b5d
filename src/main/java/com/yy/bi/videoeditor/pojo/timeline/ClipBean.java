/*
 * Holds one clip of a timeline track, with its timing, media path and effect list, and builds it
 * from JSON through Gson from a file, a reader or a string.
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
public class ClipBean implements Serializable {
    /**
     * Values for the type field, covering video, image, audio and blank clips.
     */
    public static final int ClipType_Video = 1;
    public static final int ClipType_Image = 2;
    public static final int ClipType_Audio = 3;
    public static final int ClipType_Blank = 4;

    public long id;
    public long startTimeMs;
    public long trimStartTimeMs;
    public long trimEndTimeMs;
    public long duration;
    public int type;
    public float speed;
    public int volume;
    public String path;
    public int scaleType;//ScaleType
    /**
     * Set while id is still 0, so name starts as "0", and Gson keeps that value when the JSON has
     * no name key.
     */
    public String name = String.valueOf(id);
    public String ext;

    //特效列表
    public ArrayList<EffectBean> effectList;


    /**
     * Reads with the platform default charset, and the try block closes the stream even when
     * parsing throws.
     */
    public static ClipBean fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, ClipBean.class);
        }
    }

    /**
     * Leaves the reader open, so the caller owns it and must close it.
     */
    public static ClipBean fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, ClipBean.class);
    }

    public static ClipBean fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, ClipBean.class);
    }
}
