package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Sound effects of a template, each played from beginTime (ms).
 */
@Keep
public class MusicConfig implements Serializable {
    public List<MusicEffectConfig> musics;

    @Keep
    public static class MusicEffectConfig implements Serializable {
        public String name;
        public int beginTime;
    }
}
