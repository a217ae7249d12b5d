package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The template's video input (the material's video_input): background video, effect files and
 * music, relative to the template directory.
 */
@SuppressWarnings({"serial", "unused"})
public class VideoInputBean implements Serializable {
    public String videoPath;
    public String videoEffect;
    public List<String> multiVideoEffect;
    public VideoMusicBean videoMusic;

    public static class VideoMusicBean implements Serializable {
        public BgMusicBean bgMusic;
        public OriginalMusicBean originalMusic;
    }

    // vol is 0..100
    public static class BgMusicBean implements Serializable {
        public String path;
        public int vol = 100;
    }

    // volume of the background video's own sound, 0..100
    public static class OriginalMusicBean implements Serializable {
        public int vol = 100;
    }
}
