package com.bi.minivideo.main.camera.record.game.http;

import com.google.gson.annotations.SerializedName;

/**
 * A beat of a music's beat configuration: when it falls (ms) and how strong it is.
 */
public class BeatInfo {
    public int time;
    @SerializedName("quality")
    public float quality;
}
