/*
 * Bridges the callbacks of one VideoTranscoder run into the RxJava emitter created in
 * VideoTranscodeHelper.transcode. Completion releases the transcoder and emits true. An error is
 * logged and the transcoder released, then a blocking fallback from the helper runs inside onError
 * and its result is emitted. Progress and extra info are ignored.
 */
package com.yy.bi.videoeditor.util;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoTranscoder;

import io.reactivex.ObservableEmitter;

import tv.athena.klog.api.KLog;

class MediaTranscodeListener implements IMediaListener {
    final VideoTranscodeHelper helper;
    final VideoTranscoder transcoder;
    final ObservableEmitter emitter;

    MediaTranscodeListener(VideoTranscodeHelper helper, VideoTranscoder transcoder, ObservableEmitter emitter) {
        this.helper = helper;
        this.transcoder = transcoder;
        this.emitter = emitter;
    }

    @Override
    public void onProgress(float v) {
    }

    @Override
    public void onEnd() {
        transcoder.release();
        emitter.onNext(true);
    }

    @Override
    public void onError(int type, String error) {
        KLog.error("VeMediaTranscodeHelper", "type:" + type + ", error:" + error);
        // Release comes before the fallback, which builds its own transcoder or FFmpeg command.
        transcoder.release();
        // Fall back to FFmpeg after a hardware failure, to software transcoding otherwise
        boolean result = helper.hardware ? helper.transcodeWithFFmpeg() : helper.transcodeWithSoftware();
        emitter.onNext(result);
    }

    @Override
    public void onExtraInfo(int i, String s) {
    }
}
