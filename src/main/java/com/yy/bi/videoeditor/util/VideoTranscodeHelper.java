/*
 * Transcodes a video with optional trim, crop, scale and audio through a VideoTranscoder, with
 * fallbacks when it fails. Callers configure an instance through Builder or the setters, then
 * subscribe to transcode(), whose MediaTranscodeListener emits true on success. On error that
 * listener calls transcodeWithFFmpeg when hardware is set and transcodeWithSoftware otherwise.
 * Both fallbacks block until done and return a success flag. All three paths read the same fields.
 */
package com.yy.bi.videoeditor.util;

import android.graphics.Rect;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoTranscoder;
import com.yy.bi.videoeditor.utils.VeMiscUtils;

import io.reactivex.Observable;

import java.util.concurrent.CountDownLatch;

import tv.athena.klog.api.KLog;

public class VideoTranscodeHelper {
    private boolean audio = false;
    private String inputPath = "";
    private String outputPath = "";
    private Rect cropRect = null;
    private Size scale = null;
    /**
     * Package-visible so MediaTranscodeListener can pick the fallback; transcode() also passes its
     * negation to the VideoTranscoder constructor.
     */
    boolean hardware = false;
    /**
     * Together with duration, -1 means no trim in the FFmpeg command; the transcoder paths pass
     * both values through unchanged.
     */
    private float startTime = -1;
    private float duration = -1;

    public static class Builder {
        private boolean audio = false;
        private String inputPath = "";
        private String outputPath = "";
        private Rect cropRect = null;
        private Size scale = null;
        /**
         * Builder has no setter for this, so build() always hands true to the helper; only
         * setHardware on the built helper changes it.
         */
        private boolean hardware = true;
        private float startTime = -1;
        private float duration = -1;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setTrim(float startTime, float duration) {
            this.startTime = startTime;
            this.duration = duration;
            return this;
        }

        public Builder setAudio(boolean audio) {
            this.audio = audio;

            return this;
        }

        public Builder setPaths(String inputPath, String outputPath) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;

            return this;
        }

        public Builder setCropRect(Rect cropRect) {
            this.cropRect = cropRect;

            return this;
        }

        public Builder setScale(Size scale) {
            this.scale = scale;

            return this;
        }

        /**
         * Crop and scale are copied only when non-null, leaving the helper's null defaults, which
         * every transcode path reads as "skip this step".
         */
        public VideoTranscodeHelper build() {
            VideoTranscodeHelper helper = new VideoTranscodeHelper();
            helper.setAudio(this.audio);
            helper.setTrim(this.startTime, this.duration);
            helper.setHardware(this.hardware);
            helper.setPaths(this.inputPath, this.outputPath);

            if (this.cropRect != null) {
                helper.setCropRect(this.cropRect);
            }

            if (this.scale != null) {
                helper.setScale(this.scale);
            }

            return helper;
        }
    }

    public void setHardware(boolean hardware) {
        this.hardware = hardware;
    }

    public boolean transcodeWithSoftware() {
        KLog.info("VeMediaTranscodeHelper", "tryagainTranscodeSoft(" + false + "), audio(" + audio + ")");

        final VideoTranscoder transcoder = new VideoTranscoder(false);
        transcoder.setYyVersion(VeMiscUtils.getAppVersionName());
        transcoder.setPath(inputPath, outputPath);
        transcoder.setCropRange(startTime, duration);
        transcoder.setEnableAudio(audio);

        if (scale != null) {
            transcoder.setOutputSize(scale.getWidth(), scale.getHeight());
        }

        if (cropRect != null) {
            transcoder.setCropRect(cropRect.width(), cropRect.height(), cropRect.left, cropRect.top);
        }
        // The one-element array lets the anonymous listener write a result this method can read;
        // the latch of count 1 is released by whichever of onEnd or onError comes first.
        final boolean[] init = {false};
        final CountDownLatch latch = new CountDownLatch(1);
        transcoder.setMediaListener(new IMediaListener() {
            public void onProgress(float progress) {
            }

            public void onExtraInfo(int what, String error) {
            }

            public void onEnd() {
                init[0] = true;
                latch.countDown();
            }

            public void onError(int type, String error) {
                KLog.error("VeMediaTranscodeHelper", "secondMediaTranscode type:" + type + ", error:" + error);
                init[0] = false;
                latch.countDown();
            }
        });
        transcoder.transcode();
        // Block until the transcoder reports completion or failure
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; the transcoder is then released and init[0] returned as
            // it stands, false unless onEnd had already run.
            Thread.currentThread().interrupt();
        }
        transcoder.release();

        return init[0];
    }

    public void setTrim(float startTime, float duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public boolean transcodeWithFFmpeg() {
        KLog.info("VeMediaTranscodeHelper", "tryagainFFmpeg");

        SyncMediaCommand finalCommand = new SyncMediaCommand();
        StringBuilder sb = new StringBuilder();

        sb.append("ffmpeg -y ");

        // Trim applies only when both values are set: -ss before -i seeks the input and the
        // matching -t near the end limits output length. With startTime 1.5 and duration 3 the
        // command gets -ss 1.5 and -t 3.0.
        if (startTime != -1 && duration != -1) {
            sb.append("-ss " + startTime + " ");
        }

        sb.append("-i \"" + inputPath + "\" ");


        sb.append("-profile:v high ");

        if (cropRect != null) {
            // With a 720x720 crop at left 0, top 280 and scale 480x480 the filter becomes
            // crop=720:720:0:280,scale=480:480; without scale the quote closes right after the
            // crop.
            sb.append("-filter_complex \"crop=" + cropRect.width() + ":" + cropRect.height() + ":" + cropRect.left + ":" + cropRect.top);

            if (scale != null) {
                sb.append(",scale=" + scale.getWidth() + ":" + scale.getHeight() + "\" ");
            } else {
                sb.append("\" ");
            }
        } else if (scale != null) {
            // Scale to fit inside the target size, then pad the rest with black
            sb.append("-filter_complex \"scale=" + scale.getWidth() + ":" + scale.getHeight() + ":force_original_aspect_ratio=1,pad="
                + scale.getWidth() + ":" + scale.getHeight() + ":(ow-iw)/2:(oh-ih)/2:color=black\" ");
        }

        // Audio codec options are always added; -an below drops the audio stream when audio is
        // false.
        sb.append("-c:a libfdk_aac -strict -2 ");
        sb.append("-vcodec libx264 ");

        if (!audio) {
            sb.append("-an ");
        }

        sb.append("-preset ultrafast ");
        sb.append("-crf 21 ");
        sb.append("-max_muxing_queue_size 1024 ");
        if (startTime != -1 && duration != -1) {
            sb.append("-t " + duration + " ");
        }
        sb.append("\"" + outputPath + "\"");

        return finalCommand.runCmdSync(sb.toString());
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setPaths(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setScale(Size scale) {
        this.scale = scale;
    }

    /**
     * Configures a transcoder at once but starts nothing until subscription; the Observable emits
     * true on success or the fallback's result after an error.
     */
    public Observable<Boolean> transcode() {
        KLog.info("VeMediaTranscodeHelper", "transcode(" + hardware + "), audio(" + audio + ")");

        final VideoTranscoder transcoder = new VideoTranscoder(!hardware);
        transcoder.setPath(inputPath, outputPath);
        transcoder.setCropRange(startTime, duration);
        transcoder.setEnableAudio(audio);
        if (scale != null) {
            transcoder.setOutputSize(scale.getWidth(), scale.getHeight());
        }

        if (cropRect != null) {
            transcoder.setCropRect(cropRect.width(), cropRect.height(), cropRect.left, cropRect.top);
        }

        // The setup above runs when transcode is called. The listener is attached and transcode() is
        // called only on subscribe, so every subscription does this again on the same transcoder.
        return Observable.create(emitter -> {
            // The listener gets this helper so onError can read hardware and call a fallback, and
            // gets the emitter to pass the result downstream.
            transcoder.setMediaListener(new MediaTranscodeListener(VideoTranscodeHelper.this, transcoder, emitter));
            transcoder.transcode();
        });
    }
}
