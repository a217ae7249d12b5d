// Stand-in for the YY video SDK (not served): re-encodes a video (speed, trim, rotation, size); there is no encoder here, so transcode() copies the input to the output on a worker thread and tells the listener.
package com.ycloud.api.process;

import android.content.Context;

import java.util.concurrent.Future;

public class VideoTranscoder {
    private final boolean hardware;
    private String inputPath;
    private String outputPath;
    private String yyVersion;
    private float speed = 1f;
    private float cropStart;
    private float cropDuration;
    private int rotation;
    private boolean enableAudio = true;
    private int[] cropRect;
    private int width;
    private int height;
    private IMediaListener listener;
    private Future<?> job;

    public VideoTranscoder() {
        this(true);
    }

    public VideoTranscoder(Context context) {
        this(true);
    }

    public VideoTranscoder(boolean hardware) {
        this.hardware = hardware;
    }

    public void setPath(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void setYyVersion(String yyVersion) {
        this.yyVersion = yyVersion;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Keeps startSec .. startSec + durationSec of the input. */
    public void setCropRange(float startSec, float durationSec) {
        this.cropStart = startSec;
        this.cropDuration = durationSec;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    /** Keeps the width x height part of the picture whose top left is at x, y. */
    public void setCropRect(int width, int height, int x, int y) {
        this.cropRect = new int[]{width, height, x, y};
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void transcode() {
        job = MediaJobs.start(MediaJobs.current(() -> listener), () -> MediaJobs.copy(inputPath, outputPath));
    }

    public void cancel() {
        if (job != null) {
            job.cancel(true);
        }
    }

    public void release() {
        listener = null;
    }
}
