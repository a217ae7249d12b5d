/*
 * Wraps the callback-based VideoTranscoder in a cold Observable. Nothing runs until something
 * subscribes, and the work then starts on the io scheduler. Each subscription writes a new
 * timestamped MP4 under the external storage's record folder. It either emits that path once and
 * completes, or emits an error that names outputType. Disposing the subscription cancels the
 * transcoder.
 */
package com.bi.minivideo.expose.imagecapture;

import android.os.Environment;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoTranscoder;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Re-encodes a video into an MP4 for a material whose output type is a video.
 */
public class VideoFormatConverter {

    /**
     * Emits the path of the MP4, or the transcoder's error.
     */
    public Observable<String> convert(String outputType, final String sourcePath) {
        return Observable.<String>create(emitter -> {
            File dir = new File(Environment.getExternalStorageDirectory(), "biugo/.output/record");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The timestamp in the name gives each subscription its own output file.
            final String outputPath = new File(dir, "convert_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            final VideoTranscoder transcoder = new VideoTranscoder();
            transcoder.setPath(sourcePath, outputPath);
            transcoder.setMediaListener(new IMediaListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onEnd() {
                    // The transcoder is released before emitting, here and in onError, so it is
                    // freed before any downstream code runs.
                    transcoder.release();
                    emitter.onNext(outputPath);
                    emitter.onComplete();
                }

                @Override
                public void onError(int errorType, String error) {
                    transcoder.release();
                    // outputType appears only in this message and does not choose the output
                    // format.
                    emitter.onError(new IllegalStateException("convert " + outputType + " failed: " + error + "(" + errorType + ")"));
                }

                @Override
                public void onExtraInfo(int extraInfoType, String info) {
                }
            });
            // The cancel hook is registered before transcode() starts, so a disposal during
            // transcoding reaches the transcoder.
            emitter.setCancellable(transcoder::cancel);
            transcoder.transcode();
        }).subscribeOn(Schedulers.io());
    }
}
