/*
 * Adapts the edit screen's preview fragment to the editor's EffectHolder interface. Most calls go
 * straight to the preview fragment. The calls the fragment does not offer go to its BaseVideoView,
 * which is fetched again on each call. When there is no view, those calls do nothing or answer 0.
 * Sizes are converted between the editor's Size pairs and the app's IntPair pairs, and video
 * listeners are kept in a map so a removal hands the preview the same object it was given.
 */
package com.bi.minivideo.main.camera.edit.effect;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Pair;

import com.bi.minivideo.main.camera.IntPair;
import com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment;
import com.ycloud.api.common.BaseVideoView;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.yy.bi.videoeditor.callback.EffectHolder;
import com.yy.bi.videoeditor.callback.MediaCallback;
import com.yy.bi.videoeditor.util.Size;

import java.util.HashMap;
import java.util.Map;

/**
 * The edit screen's preview (a {@link BaseVideoPreviewFragment}) seen as the editor's
 * {@link EffectHolder}: the panels play, seek, mix audio and filter the video through it.
 * Listeners that are the edit screen's own MediaCallbacks get the preview's events.
 */
public class PreviewEffectHolder implements EffectHolder {

    private final BaseVideoPreviewFragment preview;
    /**
     * Keyed by the listener as the editor passed it; the value is that same object cast to the
     * app's MediaCallback, which is the type the preview accepts. A listener added twice holds one
     * entry, so a single removal takes it out of the map and passes it once to the preview's
     * removeVideoListener.
     */
    private final Map<MediaCallback, com.bi.minivideo.main.camera.edit.MediaCallback> listeners = new HashMap<>();

    public PreviewEffectHolder(BaseVideoPreviewFragment preview) {
        this.preview = preview;
    }

    /**
     * Fetched on every call, never stored; every caller checks the result for null, so nothing
     * here fails when the preview has no view.
     */
    private BaseVideoView view() {
        return preview.getVideoView();
    }

    @Override
    public int addAudioFileToPlay(String url, long startFrame, long endFrame, boolean isLoopPlay, long audioVolume) {
        return preview.addAudioFileToPlay(url, startFrame, endFrame, isLoopPlay, audioVolume);
    }

    @Override
    public int addErasureAudioToPlay(int resId) {
        return preview.addErasureAudioToPlay(resId);
    }

    @Override
    public int addMagicAudioToPlay(int resId, String[] filePath) {
        return preview.addMagicAudioToPlay(resId, filePath);
    }

    @Override
    public int addEffectAudioToPlay(int audioId, String[] resourcePaths) {
        return preview.addEffectAudioToPlay(audioId, resourcePaths);
    }

    @Override
    public void setAudioVolume(int audioId, float gain) {
        preview.setAudioVolume(audioId, gain);
    }

    @Override
    public void removeAudio(int audioId) {
        preview.removeAudio(audioId);
    }

    /**
     * Unlike the one-argument removeAudio, this goes to the view directly and does nothing when
     * there is no view.
     */
    @Override
    public void removeAudio(int audioId, boolean immediately) {
        if (view() != null) {
            view().removeAudio(audioId, immediately);
        }
    }

    @Override
    public void setMediaInfoRequireListener(IMediaInfoRequireListener infoRequireListener) {
        if (view() != null) {
            view().setMediaInfoRequireListener(infoRequireListener);
        }
    }

    @Override
    public void setLoopDuration(long duration) {
        // the preview loops over the whole video
    }

    @Override
    public void setLoopPlay(boolean enabled) {
        preview.setLoopPlay(enabled);
    }

    /**
     * Only the edit screen's own listeners can be told by this preview; others are ignored.
     */
    @Override
    public void addVideoListener(MediaCallback listener) {
        // Listeners of only the editor's type are not stored, so a later removeVideoListener for
        // them finds no entry and leaves the preview untouched.
        if (listener instanceof com.bi.minivideo.main.camera.edit.MediaCallback) {
            com.bi.minivideo.main.camera.edit.MediaCallback callback = (com.bi.minivideo.main.camera.edit.MediaCallback) listener;
            listeners.put(listener, callback);
            preview.addVideoListener(callback);
        }
    }

    @Override
    public void removeVideoListener(MediaCallback listener) {
        // Taking the entry out of the map first means a second removal of the same listener gets
        // null and does not reach the preview again.
        com.bi.minivideo.main.camera.edit.MediaCallback callback = listeners.remove(listener);
        if (callback != null) {
            preview.removeVideoListener(callback);
        }
    }

    @Override
    public void startRepeatRender() {
        preview.startRepeatRender();
    }

    @Override
    public void stopRepeatRender() {
        preview.stopRepeatRender();
    }

    @Override
    public void setVideoVolume(float volume) {
        // The same view setter that setVolume uses for its left value.
        if (view() != null) {
            view().setVideoVolume(volume);
        }
    }

    @Override
    public boolean haveMicAudio() {
        return preview.haveMicAudio();
    }

    @Override
    public String getAudioFilePath() {
        return preview.getAudioFilePath();
    }

    @Override
    public void setSpeed(float speed) {
        if (view() != null) {
            view().setPlaybackSpeed(speed);
        }
    }

    @Override
    public Pair<Size, Size> getVideoSize() {
        // Each member of the pair is converted field by field, IntPair (first, second) becoming
        // Size (width, height), so IntPair(720, 1280) becomes Size(720, 1280).
        Pair<IntPair, IntPair> size = preview.getVideoSize();
        return new Pair<>(new Size(size.first.getFirst(), size.first.getSecond()),
                new Size(size.second.getFirst(), size.second.getSecond()));
    }

    @Override
    public void setVideoSize(Pair<Size, Size> videoScales) {
        // A null argument changes nothing; otherwise Size width and height map back to IntPair
        // first and second.
        if (videoScales == null) {
            return;
        }
        preview.setVideoSize(new Pair<>(
                new IntPair(videoScales.first.getWidth(), videoScales.first.getHeight()),
                new IntPair(videoScales.second.getWidth(), videoScales.second.getHeight())));
    }

    @Override
    public void setVideoFilter(VideoFilter videoFilter) {
        preview.setVideoFilter(videoFilter);
    }

    @Override
    public VideoFilter getVideoFilter() {
        return preview.getVideoFilter();
    }

    @Override
    public VideoFilterWrapper getVideoFilterWrapper() {
        return preview.getVideoFilterWrapper();
    }

    @Override
    public void disableMagicAudioCache() {
        if (view() != null) {
            view().disableMagicAudioCache();
        }
    }

    @Override
    public void renderLastFrame() {
        if (view() != null) {
            view().renderLastFrame();
        }
    }

    @Override
    public void start() {
        preview.start();
    }

    @Override
    public boolean isPlaying() {
        return preview.isPlaying();
    }

    @Override
    public int getCurrentVideoPosition() {
        // Reports 0 when there is no view.
        return view() == null ? 0 : view().getCurrentVideoPostion();
    }

    @Override
    public void pause() {
        preview.pause();
    }

    @Override
    public void resume() {
        preview.resume();
    }

    @Override
    public void seekTo(long millis) {
        preview.seekTo(millis);
    }

    @Override
    public int getDuration() {
        return preview.getDuration();
    }

    @Override
    public RectF getCurrentVideoRect() {
        return preview.getCurrentVideoRect();
    }

    /**
     * Where the video's top-left corner is in the preview.
     */
    @Override
    public Point getVideoPosition() {
        RectF rect = preview.getCurrentVideoRect();
        // The int casts truncate toward zero, so left 12.7 and top 40.2 give (12, 40); without a
        // rect the result is (0, 0).
        return rect == null ? new Point() : new Point((int) rect.left, (int) rect.top);
    }

    /**
     * leftVolume: the video's own sound; rightVolume: the added music.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Both volumes are set only when the view exists; otherwise the call is dropped.
        if (view() != null) {
            view().setVideoVolume(leftVolume);
            view().setBackgroundMusicVolume(rightVolume);
        }
    }

    @Override
    public void setBackgroundMusicVolume(float backgroundMusicDB) {
        if (view() != null) {
            view().setBackgroundMusicVolume(backgroundMusicDB);
        }
    }

    @Override
    public void stopPlayAudio(int audioStatus, int resourceType) {
        preview.stopPlayAudio(audioStatus, resourceType);
    }

    @Override
    public void stop() {
        preview.stop();
    }
}
