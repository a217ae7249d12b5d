/*
 * Previews the flow image over a background video and exports it with music. The calls fall into
 * three groups: playback, settings for the export, and the export itself.
 */
package com.yy.flowimage.videocompose;

import androidx.annotation.Nullable;

import com.yy.flowimage.videocompose.export.EncoderProcessorFactory;

/**
 * Previews the flow image over a background video and composes (exports) it with music.
 */
public interface IVideoCompose {

    /**
     * param may be null. FlowImageOptions leaves it null when it is built with its builder.
     */
    void init(@Nullable VideoParam param);

    void play();

    void pause();

    void resume();

    void stop();

    boolean isPlaying();

    boolean isPaused();

    long getCurrentPlayPosition();

    void setMusicPath(String musicPath);

    void setOutputVideoPath(String outputPath);

    void setOnComposeListener(OnComposeListener listener);

    /**
     * See OnCustomFilterRenderCallback for what the callback's return value does to the frame.
     */
    void setOnPreviewRenderCallback(OnCustomFilterRenderCallback callback);

    void setEncoderProcessorFactory(EncoderProcessorFactory factory);

    void doCompose();

    boolean isComposing();

    void cancelCompose();

    void destroy();
}
