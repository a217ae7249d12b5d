package com.bi.minivideo.main.camera.record.model;

import android.text.TextUtils;

import com.bi.minivideo.json.EventJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound of a magic (music) expression played while recording: its file and where in the
 * recording it starts. Kept in drafts as a JSON list.
 */
public class MagicAudio {
    public String path;
    /**
     * Milliseconds from the start of the recording.
     */
    public int startTime;

    public MagicAudio(String path, int startTime) {
        this.path = path;
        this.startTime = startTime;
    }

    /**
     * Never null: empty or bad JSON gives an empty list.
     */
    public static List<MagicAudio> convertJsonToMagicAudioList(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<MagicAudio> list = EventJsonUtil.fromJson(json, new TypeToken<List<MagicAudio>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    public static String convertMagicAudioListToJson(List<MagicAudio> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return EventJsonUtil.toJson(list);
    }
}
