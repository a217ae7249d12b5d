/*
 * Immutable sample of audio strength at a given time, with a ratio and a smoothed ratio. Gson maps
 * the snake_case JSON keys onto the two ratio fields through SerializedName, and DontProguardClass
 * keeps the class from being renamed.
 */
package com.bi.musicstore.music.repo;

import com.google.gson.annotations.SerializedName;
import com.yy.mobile.util.DontProguardClass;

@DontProguardClass
public class PcmInfo {
    public final int time;
    public final float strength;

    @SerializedName("strength_ratio")
    public final float strengthRatio;

    @SerializedName("smooth_strength_ratio")
    public final float smoothStrengthRatio;

    public PcmInfo(int time, float strength, float strengthRatio, float smoothStrengthRatio) {
        this.time = time;
        this.strength = strength;
        this.strengthRatio = strengthRatio;
        this.smoothStrengthRatio = smoothStrengthRatio;
    }
}
