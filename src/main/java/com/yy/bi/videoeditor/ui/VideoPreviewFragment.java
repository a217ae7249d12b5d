/*
 * Wraps a child BaseVideoPreviewFragment, declared in this fragment's layout, and exposes it as an
 * EffectHolder. Nearly every method forwards to that child or to its BaseVideoView, so the child
 * must already exist: it is looked up by tag in onViewCreated and is null before then. Only a few
 * setters check for null first. setPreviewListener adapts a PreviewListener into a single
 * MediaCallback that can also start playback once the player is prepared. setWatermarkVisible adds
 * a button view from the watermark service into the layout and shows or hides it.
 */
package com.yy.bi.videoeditor.ui;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ycloud.api.common.BaseVideoView;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.ycloud.svplayer.MediaPlayer;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.callback.EffectHolder;
import com.yy.bi.videoeditor.callback.MediaCallback;
import com.yy.bi.videoeditor.listener.PreviewListener;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.Size;

import tv.athena.klog.api.KLog;

public class VideoPreviewFragment extends VEBaseFragment implements EffectHolder {

    /**
     * Set only in onViewCreated. Methods that use it without a null check throw
     * NullPointerException if they are called before the view is created or when no child carries
     * the tag.
     */
    private BaseVideoPreviewFragment previewFragment;
    /**
     * Read inside the wrapped callback each time onPrepared fires, not when the listener is set,
     * so a later setAutoPlay still applies to the next prepare.
     */
    private boolean autoPlay = false;
    /**
     * The single wrapper registered on the child for the current PreviewListener, kept so that it
     * can be removed when the listener is replaced or cleared.
     */
    private MediaCallback previewCallback;

    @Override
    public int addAudioFileToPlay(String pathWithSize, long start, long duration, boolean loop, long startRenderTime) {
        return previewFragment.addAudioFileToPlay(pathWithSize, start, duration, loop, startRenderTime);
    }

    @Override
    public int addEffectAudioToPlay(int audioId, String[] paths) {
        return previewFragment.addEffectAudioToPlay(audioId, paths);
    }

    @Override
    public int addErasureAudioToPlay(int audioId) {
        return previewFragment.addErasureAudioToPlay(audioId);
    }

    @Override
    public int addMagicAudioToPlay(int audioId, String[] paths) {
        return previewFragment.addMagicAudioToPlay(audioId, paths);
    }

    @Override
    public void addVideoListener(MediaCallback callback) {
        previewFragment.addVideoListener(callback);
    }

    /**
     * The path goes to the child's loadCover; it does not set the video to play.
     */
    public void setSourcePath(String sourcePath) {
        previewFragment.loadCover(sourcePath);
    }

    public void setVideoPath(String videoPath) {
        // Null or empty paths are logged and ignored, so the child keeps whatever video it had.
        if (TextUtils.isEmpty(videoPath)) {
            KLog.error("VideoPreviewFragment", "videoPath is empty");
            return;
        }
        KLog.info("VideoPreviewFragment", "videoPath : " + videoPath);
        previewFragment.setVideoPath(videoPath);
    }

    /**
     * Forwards the flag to the child's setRotateEnabled and does nothing until onViewCreated has
     * found the child.
     */
    public void setAudioEnabled(boolean rotationEnabled) {
        if (previewFragment != null) {
            previewFragment.setRotateEnabled(rotationEnabled);
        }
    }

    @Override
    public void disableMagicAudioCache() {
        previewFragment.disableMagicAudioCache();
    }

    @Override
    public String getAudioFilePath() {
        return previewFragment.getAudioFilePath();
    }

    @Override
    public int getCurrentVideoPosition() {
        // Reads the position straight from the child's video view rather than from the child
        // itself.
        return previewFragment.getVideoView().getCurrentVideoPostion();
    }

    @Override
    public RectF getCurrentVideoRect() {
        return previewFragment.getCurrentVideoRect();
    }

    @Override
    public int getDuration() {
        return previewFragment.getDuration();
    }

    @Override
    public VideoFilter getVideoFilter() {
        return previewFragment.getVideoFilter();
    }

    @Override
    public VideoFilterWrapper getVideoFilterWrapper() {
        return previewFragment.getVideoFilterWrapper();
    }

    /**
     * View.getLeft and getTop are relative to the video view's parent and measured in pixels, so
     * this is an offset inside the child's layout, not a screen position.
     */
    @Override
    public Point getVideoPosition() {
        return new Point(
                this.previewFragment.getVideoView().getLeft(),
                this.previewFragment.getVideoView().getTop());
    }

    @Override
    public Pair<Size, Size> getVideoSize() {
        return previewFragment.getVideoSize();
    }

    @Override
    public boolean haveMicAudio() {
        return previewFragment.haveMicAudio();
    }

    /**
     * Has the same effect as renderLastFrame: it redraws the last frame without changing the play
     * state.
     */
    public void refresh() {
        previewFragment.getVideoView().renderLastFrame();
    }

    @Override
    public boolean isPlaying() {
        return previewFragment.isPlaying();
    }

    public BaseVideoView getVideoView() {
        return this.previewFragment.getVideoView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.video_editor_video_preview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the child's playback when this fragment is destroyed, after super.onDestroy has
        // run.
        previewFragment.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findFragmentByTag returns null when no fragment with this tag is in the child fragment
        // manager, leaving the delegates without a target.
        previewFragment = (BaseVideoPreviewFragment) getChildFragmentManager().findFragmentByTag("base_video_preview_fragment");
    }

    @Override
    public void pause() {
        previewFragment.pause();
    }

    @Override
    public void removeAudio(int id, boolean removeFromDisk) {
        previewFragment.removeAudio(id, removeFromDisk);
    }

    @Override
    public void removeAudio(int id) {
        previewFragment.removeAudio(id);
    }

    @Override
    public void removeVideoListener(MediaCallback callback) {
        previewFragment.removeVideoListener(callback);
    }

    @Override
    public void renderLastFrame() {
        previewFragment.getVideoView().renderLastFrame();
    }

    public void reset() {
        // Resets by calling forceStart on the child.
        previewFragment.forceStart();
    }

    @Override
    public void resume() {
        previewFragment.resume();
    }

    @Override
    public void seekTo(long msec) {
        // The cast to int keeps only the low 32 bits, so any value above Integer.MAX_VALUE wraps:
        // for example, 2147483648 ms becomes -2147483648.
        previewFragment.seekTo((int) msec);
    }

    @Override
    public void setAudioVolume(int audioId, float volume) {
        previewFragment.setAudioVolume(audioId, volume);
    }

    @Override
    public void setBackgroundMusicVolume(float volme) {
        previewFragment.getVideoView().setBackgroundMusicVolume(volme);
    }

    @Override
    public void setLoopDuration(long duration) {
        previewFragment.setLoopDuration(duration);
    }

    @Override
    public void setLoopPlay(boolean loopPlay) {
        previewFragment.setLoopPlay(loopPlay);
    }

    @Override
    public void setMediaInfoRequireListener(IMediaInfoRequireListener listener) {
        previewFragment.getVideoView().setMediaInfoRequireListener(listener);
    }

    @Override
    public void setSpeed(float speed) {
        previewFragment.getVideoView().setPlaybackSpeed(speed);
    }

    @Override
    public void setVideoFilter(VideoFilter filter) {
        previewFragment.setVideoFilter(filter);
    }

    @Override
    public void setVideoSize(Pair<Size, Size> videoBufferSize) {
        previewFragment.setVideoSize(videoBufferSize);
    }

    @Override
    public void setVideoVolume(float volume) {
        previewFragment.getVideoView().setVideoVolume(volume);
    }

    @Override
    public void setVolume(float volume, float musicVolume) {
        // Sets the video volume first and then the background-music volume, both on the same video
        // view.
        previewFragment.getVideoView().setVideoVolume(volume);
        previewFragment.getVideoView().setBackgroundMusicVolume(musicVolume);
    }

    @Override
    public void start() {
        previewFragment.start();
    }

    /**
     * When true, playback starts as soon as the player is prepared; otherwise start() starts it.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLayoutMode(int layoutMode) {
        previewFragment.setLayoutMode(layoutMode);
    }

    /**
     * The listener hears the player's callbacks (the face-mesh one excepted); null removes it.
     */
    public void setPreviewListener(PreviewListener listener) {
        // Removes the previous wrapper first so that at most one wrapper from this fragment is
        // ever registered on the child.
        if (previewCallback != null) {
            previewFragment.removeVideoListener(previewCallback);
            previewCallback = null;
        }
        // A null listener leaves nothing registered.
        if (listener == null) {
            return;
        }
        previewCallback = new MediaCallback() {
            @Override
            public void onPrepared() {
                listener.onPrepared();
                // Starts playback only after the listener has handled onPrepared.
                if (autoPlay) {
                    start();
                }
            }

            @Override
            public void onRenderStart() {
                listener.onRenderStart();
            }

            @Override
            public void onStartPlay() {
                listener.onStartPlay();
            }

            @Override
            public void onStopPlay() {
                listener.onStopPlay();
            }

            @Override
            public void onProgress(long position, long duration) {
                listener.onProgress(position, duration);
            }

            // The face-mesh callback is deliberately empty, so PreviewListener never hears it.
            @Override
            public void faceMeshAvatarLoaded() {
            }
        };
        previewFragment.addVideoListener(previewCallback);
    }

    @Override
    public void startRepeatRender() {
        previewFragment.startRepeatRender();
    }

    @Override
    public void stop() {
        previewFragment.stop();
    }

    @Override
    public void stopPlayAudio(int id, int mode) {
        previewFragment.stopPlayAudio(id, mode);
    }

    @Override
    public void stopRepeatRender() {
        previewFragment.stopRepeatRender();
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        if (previewFragment != null) {
            // Forwards to the child's setAudioFrequencyEnabled and does nothing until the child
            // has been found.
            previewFragment.setAudioFrequencyEnabled(playbackEnabled);
        }
    }

    public int setFaceRect(float[] faceRects, int count) {
        if (previewFragment != null) {
            // Passes the array and count to the child's getAudioFrequencyData and returns its
            // result; Integer.MIN_VALUE is returned only when the child has not been found yet.
            return previewFragment.getAudioFrequencyData(faceRects, count);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Rhythm templates need the playing audio's frequency data.
     */
    public void setNeedFrequency(boolean needFrequency) {
        // Unlike setPlaybackEnabled, this has no null check, so calling it before onViewCreated
        // throws.
        previewFragment.setAudioFrequencyEnabled(needFrequency);
    }

    public void setWatermarkEnabled(boolean watermarkEnable) {
        if (this.previewFragment != null) {
            // The flag is passed unchanged to the child's setOperatorHidden.
            this.previewFragment.setOperatorHidden(watermarkEnable);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (this.previewFragment != null) {
            this.previewFragment.setErrorListener(listener);
        }
    }

    public void setWatermarkVisible(boolean visible, View.OnClickListener listener) {
        // getView is null before onCreateView has returned and after the view is destroyed, and in
        // that case the call does nothing.
        View root = getView();
        if (root == null) {
            return;
        }
        final ViewGroup watermarkLayout = (ViewGroup) root.findViewById(R.id.watermarkLayout);
        // The service may return null, meaning there is no button, and the layout is then left
        // untouched.
        View watermarkBtnView = VeServices.getInstance()
                .getWatermarkSrv()
                .getWatermarkBtnView(watermarkLayout);
        if (watermarkBtnView == null) {
            return;
        }
        // The button is added only while it has no parent, so repeated calls do not add it twice;
        // Android throws IllegalStateException when a view that already has a parent is added
        // again.
        if (watermarkBtnView.getParent() == null) {
            watermarkLayout.addView(watermarkBtnView);
        }

        // Showing uses VISIBLE and attaches the click listener. Hiding uses GONE, so the layout
        // takes no space, and clears the listener.
        if (visible) {
            watermarkLayout.setVisibility(View.VISIBLE);
            watermarkLayout.setOnClickListener(listener);
        } else {
            watermarkLayout.setVisibility(View.GONE);
            watermarkLayout.setOnClickListener(null);
        }
    }

}
