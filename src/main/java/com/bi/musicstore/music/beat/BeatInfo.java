package com.bi.musicstore.music.beat;

/**
 * One beat of a music's beat config (the "beatList" entries): where it falls, in ms.
 */
public class BeatInfo {
    public int time;
}
