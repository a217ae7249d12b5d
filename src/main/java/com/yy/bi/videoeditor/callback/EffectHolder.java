/*
 * Declares the controls a video editor preview offers its callers. It covers adding audio from a
 * file, from resource ids or from resource paths, each add returning an int, and changing volume
 * or removing audio by an int id. It also covers looping and repeat rendering, video listeners,
 * output size and filter access, and transport calls such as start, pause, resume, seekTo and
 * stop.
 */
package com.yy.bi.videoeditor.callback;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Pair;

import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.yy.bi.videoeditor.util.Size;

public interface EffectHolder {
    /**
     * Frame bounds and the volume arrive here as longs, while setAudioVolume later takes a float
     * gain.
     */
    int addAudioFileToPlay(String url, final long startFrame, final long endFrame,
                           boolean isLoopPlay, long audioVolume);

    int addErasureAudioToPlay(int resId);

    int addMagicAudioToPlay(int resId, String filePath[]);

    int addEffectAudioToPlay(int audioId, String resourcePaths[]);

    void setAudioVolume(int audioId, float gain);

    void removeAudio(int audioId);

    void removeAudio(int audioId, boolean immediately);

    void setMediaInfoRequireListener(IMediaInfoRequireListener infoRequireListener);

    void setLoopDuration(long duration);

    void setLoopPlay(boolean enabled);

    void addVideoListener(MediaCallback listener);

    void removeVideoListener(MediaCallback listener);

    void startRepeatRender();

    void stopRepeatRender();

    void setVideoVolume(float volume);

    boolean haveMicAudio();

    String getAudioFilePath();

    void setSpeed(float speed);

    /**
     * The pair returned has the same type setVideoSize accepts, so a size pair can be read and
     * written back.
     */
    Pair<Size, Size> getVideoSize();

    void setVideoSize(Pair<Size, Size> videoScales);

    void setVideoFilter(VideoFilter videoFilter);

    VideoFilter getVideoFilter();

    VideoFilterWrapper getVideoFilterWrapper();

    void disableMagicAudioCache();

    void renderLastFrame();

    void start();

    boolean isPlaying();

    int getCurrentVideoPosition();

    void pause();

    void resume();

    void seekTo(long millis);

    /**
     * The duration comes back as an int, while seekTo takes a long in milliseconds.
     */
    int getDuration();

    RectF getCurrentVideoRect();

    Point getVideoPosition();

    void setVolume(float leftVolume, float rightVolume);


    void setBackgroundMusicVolume(float backgroundMusicDB);

    void stopPlayAudio(int audioStatus, int resourceType);

    void stop();
}
