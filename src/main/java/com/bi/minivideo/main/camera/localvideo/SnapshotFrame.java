package com.bi.minivideo.main.camera.localvideo;

/**
 * Progress of capturing frames of a video: done of total frames, into outputPath.
 */
public class SnapshotFrame {
    public final int total;
    public final int done;
    public final String outputPath;

    public SnapshotFrame(int total, int done, String outputPath) {
        this.total = total;
        this.done = done;
        this.outputPath = outputPath;
    }
}
