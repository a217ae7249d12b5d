// Stand-in for the YY video SDK (not served): exports a video with its filters (a watermark) into a new file; nothing is rendered here, export() copies the source to the destination on a worker thread and tells the listener.
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;
import com.ycloud.mediaprocess.VideoFilter;

import java.util.concurrent.Future;

public class VideoExporter {
    private final String srcPath;
    private final String dstPath;
    private final PlayerFilterSessionWrapper filterSession = new PlayerFilterSessionWrapper();
    private IMediaListener listener;
    private float scale = 1f;
    private int frameRate;
    private float bitRate;
    private Future<?> job;

    public VideoExporter(Context context, String srcPath, String dstPath, VideoFilter videoFilter) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public PlayerFilterSessionWrapper getFilterSession() {
        return filterSession;
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setBitRate(float bitRate) {
        this.bitRate = bitRate;
    }

    public void export() {
        job = MediaJobs.start(MediaJobs.current(() -> listener), () -> MediaJobs.copy(srcPath, dstPath));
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
