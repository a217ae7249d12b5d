// Stand-in for the YY video SDK (not served): takes frames of a video as JPEG files <outputDir>/<prefix><nnn>.jpg; nothing is decoded here, so each frame is a plain black image of the asked size.
package com.ycloud.api.process;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Future;

public class VideoSnapshot {
    private String inputPath;
    private String outputDir;
    private String prefix = "";
    private int count = 1;
    private int width = 1;
    private int height = 1;
    private int quality = 90;
    private IMediaListener listener;
    private Future<?> job;

    public void setPath(String inputPath, String outputDir) {
        this.inputPath = inputPath;
        this.outputDir = outputDir;
    }

    public void setFileNamePrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setSnapshotCount(int count) {
        this.count = count;
    }

    public void setSnapshotSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    /** Frames spread over startMs .. startMs + durationMs. */
    public void snapshot(int startMs, int durationMs) {
        start();
    }

    /** Frames spread over the whole video from startSec. */
    public void snapshot(double startSec) {
        start();
    }

    private void start() {
        String in = inputPath;
        String dir = outputDir;
        int frames = Math.max(1, count);
        IMediaListener target = MediaJobs.current(() -> listener);
        job = MediaJobs.start(target, () -> {
            if (in == null || !new File(in).isFile()) {
                throw new java.io.IOException("input not found: " + in);
            }
            for (int i = 0; i < frames; i++) {
                MediaJobs.writeImage(String.format(Locale.US, "%s%s%s%03d.jpg", dir, File.separator, prefix, i), width, height);
                if (i + 1 < frames) {
                    target.onProgress((i + 1) / (float) frames);
                }
            }
        });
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
