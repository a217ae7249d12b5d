// Stand-in for the YY video SDK (not served): the audio settings of a preview or export (music, magic audio, volumes); kept, not mixed.
package com.ycloud.mediaprocess;

import android.content.Context;

public class VideoFilter {
    private String musicPath;
    private String magicAudioPath;
    private float videoVolume = 1f;
    private float musicVolume = 1f;
    private int musicStartTime;

    public VideoFilter(Context context) {
    }

    /** Sets the background music with the video's and the music's volume and where the music starts (ms). */
    public void setBackgroundMusic(String musicPath, float videoVolume, float musicVolume, int musicStartTime) {
        this.musicPath = musicPath;
        this.videoVolume = videoVolume;
        this.musicVolume = musicVolume;
        this.musicStartTime = musicStartTime;
    }

    public void setBackgroundMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setBackgroundMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public void setMagicAudioPath(String magicAudioPath) {
        this.magicAudioPath = magicAudioPath;
    }
}
