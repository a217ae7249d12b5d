// Stand-in for the YY video SDK (not served): makes a video from images; there is no encoder here, so the output file is a placeholder video as long as the images' times (MediaJobs.writeVideo).
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.api.config.ImageSegment;

import java.util.ArrayList;
import java.util.List;

public class ImageToVideoProcessor {
    private final List<ImageSegment> images = new ArrayList<>();
    private IMediaListener listener;
    private String outputPath;
    private int width;
    private int height;
    private float frameRate;

    public ImageToVideoProcessor(Context context) {
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageSegment> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void start() {
        String first = images.isEmpty() ? null : images.get(0).path;
        String out = outputPath;
        float seconds = 0;
        for (ImageSegment image : images) {
            seconds += image.duration;
        }
        long durationMs = (long) (seconds * 1000);
        MediaJobs.start(listener, () -> {
            if (first == null) {
                throw new java.io.IOException("no image");
            }
            MediaJobs.writeVideo(out, durationMs);
        });
    }

    public void release() {
        listener = null;
    }
}
