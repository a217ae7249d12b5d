// Stand-in for the YY video SDK (not served): renders a video with filters and audio into a new file; nothing is rendered here, process() copies the source to the destination on a worker thread and tells the listener.
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.gpuimagefilter.filter.FilterConfig;
import com.ycloud.gpuimagefilter.filter.FilterSessionWrapper;
import com.ycloud.mediaprocess.VideoFilter;

import java.util.concurrent.Future;

public class VideoProcessor {
    private final String srcPath;
    private final String dstPath;
    private final VideoFilter videoFilter;
    private final FilterConfig filterConfig = new FilterConfig();
    private final FilterSessionWrapper filterManager = new FilterSessionWrapper();
    private IMediaListener listener;
    private IMediaInfoRequireListener mediaInfoRequireListener;
    private String filterJson;
    private int colorFormat;
    private int quality;
    private float bitrate;
    private Future<?> job;

    public VideoProcessor(Context context, String srcPath, String dstPath, VideoFilter videoFilter) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.videoFilter = videoFilter;
    }

    public VideoProcessor(Context context, String srcPath, String dstPath, VideoFilter videoFilter,
                          boolean hardEncode, boolean keepAudio, String ofModelPath) {
        this(context, srcPath, dstPath, videoFilter);
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void setMediaInfoRequireListener(IMediaInfoRequireListener listener) {
        this.mediaInfoRequireListener = listener;
    }

    public void setFilterConfig(String filterJson) {
        this.filterJson = filterJson;
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    public FilterSessionWrapper getFilterManager() {
        return filterManager;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrate(float bitrate) {
        this.bitrate = bitrate;
    }

    public void process() {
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
