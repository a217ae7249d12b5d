package com.bi.minivideo.main.camera.statistic.params;

/**
 * Where the music in use was picked, kept for the statistics of the record that follows.
 */
public class StatisticParams {
    public static String musicFromType = "";
    public static String typeOneMusicId = "";
    public static String typeOneMusicFrom = "";
    public static String typeTwoMusicId = "";
    public static String typeTwoMusicFrom = "";
    public static String otherMusicId = "";
    public static String otherMusicFrom = "";
}
