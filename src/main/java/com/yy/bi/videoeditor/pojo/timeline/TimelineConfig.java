/*
 * Top-level timeline description: timeline-wide effects plus a list of tracks, each holding clips,
 * effects and transition effects, all parsed from JSON through Gson.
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
public class TimelineConfig implements Serializable {
    public long id;
    public float scale;
    public String ext;
    /**
     * Starts as an empty instance so the field is not null when the JSON has no videoParams key.
     */
    public VideoParams videoParams = new VideoParams();
    public ArrayList<EffectBean> effectList;
    public ArrayList<TrackBean> trackList;

    public static TimelineConfig fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, TimelineConfig.class);
        }
    }

    public static TimelineConfig fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, TimelineConfig.class);
    }

    public static TimelineConfig fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, TimelineConfig.class);
    }

    /**
     * Non-static and fieldless, so each instance belongs to an enclosing TimelineConfig and
     * serializes as an empty object.
     */
    public class VideoParams implements Serializable {
    }

    public static final class Placeholder {
    }
}
