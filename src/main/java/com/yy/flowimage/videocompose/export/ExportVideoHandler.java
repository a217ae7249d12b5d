/*
 * Runs a video export as an RxJava chain. The setting is emitted, handed to an optional audio
 * callback on an io thread, and then the blocking export runs on an io thread, with the output
 * path delivered on the main thread. The export copies the session's filter config into the
 * setting, strips watermark effects, and builds a VideoFilter and VideoProcessor. It then waits on
 * an ExportVideoDisposable latch until the processor reports end or error. Each run's disposable
 * sits in a shared CompositeDisposable that disposeAll cancels, and the exporting flag tracks a
 * run in flight.
 */
package com.yy.flowimage.videocompose.export;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ycloud.api.process.VideoProcessor;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.audio.AudioPlayer;
import com.ycloud.audio.FFTProcessor;
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.ycloud.toolbox.common.FP;
import com.ycloud.ymrmodel.MediaSampleExtraInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 负责视频导出
 */
public class ExportVideoHandler {

    /**
     * Holds each run's ExportVideoDisposable from subscription until success or failure; clearing
     * the set disposes the runs still held.
     */
    private final CompositeDisposable disposables;

    private final Context appContext;

    /**
     * Set true in onSubscribe and back to false in onSuccess, onFailure or on dispose.
     */
    private boolean exporting = false;

    public ExportVideoHandler(Context appContext) {
        this.disposables = new CompositeDisposable();
        this.appContext = appContext.getApplicationContext();
    }

    private void removeDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null) {
            disposables.remove(disposable);
        }
    }

    public boolean isExporting() {
        return this.exporting;
    }

    /**
     * 释放资源
     */
    public void disposeAll() {
        // clear disposes every held run and empties the set, but unlike dispose it leaves the
        // handler usable for later exports.
        disposables.clear();
    }

    /**
     * 保存视频
     */
    public void startExport(final PlayerFilterSessionWrapper playerFilterSessionWrapper,
                            final ExportSetting videoExportBean,
                            final ExportObserver<String> callback,
                            final ProcessAudioFileCallback processAudioFileCallback,
                            final OnUpdateFilterConfCallback onUpdateFilterConfCallback) {

        // One per call: it forwards to the caller's callback, owns the processor and the latch,
        // and is what disposeAll cancels.
        final ExportVideoDisposable disposable = new ExportVideoDisposable(callback);

        // Receives the chain's events and routes them into the ExportVideoDisposable, keeping the
        // exporting flag and the composite set in step.
        final ExportObserver<String> observer = new ExportObserver<String>() {

            @Override
            public void onFailure(Throwable e) {
                Log.e("ExportVideoHandler", "save onFailure", e);
                ExportVideoHandler.this.exporting = false;
                disposable.onFailure(e);
                removeDisposable(disposable);
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                disposable.onProgress(progress);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                ExportVideoHandler.this.exporting = true;
                // Set before any item is emitted; while it is unset the disposable counts as
                // disposed, which would drop progress and suppress the export error.
                disposable.setUpstreamDisposable(d);
                ExportVideoHandler.this.addDisposable(disposable);
                // Hands the caller the ExportVideoDisposable rather than the raw upstream, so the
                // caller's dispose also wakes the latch and releases the processor.
                disposable.onSubscribe(disposable);
            }

            @Override
            public void onSuccess(String result) {
                ExportVideoHandler.this.exporting = false;
                // Reports the configured output path rather than the emitted value; runExport
                // emits that same path.
                disposable.onSuccess(videoExportBean.outputVideoPath);
                removeDisposable(disposable);
            }
        };

        // The audio callback runs on an io thread before flatMap starts the blocking export, so
        // audio processing finishes before export begins.
        prepareSetting(playerFilterSessionWrapper, videoExportBean)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<ExportSetting>() {

                    @Override
                    public void accept(ExportSetting videoExportBean) throws Exception {
                        // With a null callback this step does nothing; the same setting object
                        // flows into runExport, so changes made here are seen by the export.
                        if (processAudioFileCallback != null) {
                            processAudioFileCallback.onProcessAudioFile(videoExportBean);
                        }
                    }

                })
                .flatMap(new Function<ExportSetting, ObservableSource<String>>() {

                    @Override
                    public ObservableSource<String> apply(ExportSetting videoExportBean) throws Exception {
                        return runExport(playerFilterSessionWrapper, videoExportBean, disposable, onUpdateFilterConfCallback);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> ExportVideoHandler.this.exporting = false)
                .subscribe(observer);
    }

    /**
     * 准备导出配置
     */
    private Observable<ExportSetting> prepareSetting(PlayerFilterSessionWrapper playerFilterSessionWrapper,
                                                     final ExportSetting exportSetting) {
        // Emits the wrapper on the main thread, then on an io thread maps it to the fixed setting
        // without reading it.
        return Observable.just(playerFilterSessionWrapper)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new ExportSettingMapper(exportSetting));
    }

    /**
     * 执行导出工作
     */
    private Observable<String> runExport(final PlayerFilterSessionWrapper playerFilterSessionWrapper,
                                         final ExportSetting videoExportBean,
                                         @NonNull final ExportVideoDisposable disposable,
                                         final OnUpdateFilterConfCallback onUpdateFilterConfCallback) {
        // Emits one item and never completes; each later step runs once for it, and exceptions
        // thrown in those steps reach the observer's onFailure.
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> e) {
                e.onNext("export");
            }

        }).observeOn(Schedulers.io())
                .doOnNext(s -> {
                    Log.i("ExportVideoHandler", "apply export");

                    if (playerFilterSessionWrapper == null) {
                        throw new Exception("playerFilterSessionWrapper is null");
                    }
                    if (videoExportBean == null) {
                        throw new Exception("videoExportBean is null");
                    }

                    String filterConfig = playerFilterSessionWrapper.getFilterConfig();
                    Log.i("ExportVideoHandler", "filterConfig=>" + filterConfig);
                    // Stores the session's current filter config in the setting; it is later
                    // applied to the processor if not empty.
                    videoExportBean.filter = filterConfig;

                    // 移除水印特效
                    if (videoExportBean.needWatermark == 1 && !videoExportBean.watermarkEffectIds.isEmpty()) {
                        // Effects are removed from the live session only when needWatermark is 1
                        // and ids are present; clearing the ids keeps a repeat export with this
                        // setting from removing them again.
                        for (Integer effectId : videoExportBean.watermarkEffectIds) {
                            playerFilterSessionWrapper.removeEffect(effectId.intValue());
                        }
                        videoExportBean.watermarkEffectIds.clear();
                    }
                }).observeOn(Schedulers.io()).doOnNext(s -> {
                    Log.i("ExportVideoHandler", "start export");
                    if (appContext == null) {
                        throw new Exception("mContext is null");
                    }

                    if (videoExportBean == null) {
                        throw new Exception("videoExportBean or videoEditBean is null");
                    }

                    String desPath = videoExportBean.outputVideoPath;
                    String srcPath = videoExportBean.inputVideoPath;
                    if (TextUtils.isEmpty(srcPath) ||
                            TextUtils.isEmpty(desPath)) {
                        throw new Exception("srcPath or desPath is empty!");
                    }

                    File cutVideo = new File(srcPath);
                    if (!cutVideo.exists()) {
                        throw new Exception("bg video is no find");
                    }

                    VideoFilter videofilter = new VideoFilter(appContext);
                    String magicMusicPath = videoExportBean.bgMusicPath;
                    float videoVol = videoExportBean.inputVideoVolRate;
                    videofilter.setBackgroundMusicVolume(videoExportBean.bgMusicVolRate);
                    videofilter.setVideoVolume(videoVol);
                    // A magic audio file takes priority; the background music path is set only
                    // when no magic audio path is given.
                    if (!FP.isEmpty(videoExportBean.magicAudioFilePath)) {
                        videofilter.setMagicAudioPath(videoExportBean.magicAudioFilePath);
                    } else if (!TextUtils.isEmpty(magicMusicPath)) {
                        videofilter.setBackgroundMusicPath(magicMusicPath);
                    }

                    int outputBitrate = videoExportBean.outputVideoBitrate;

                    // Looks for a model/of_face folder beside the input video; the processor gets
                    // its path only if it exists, otherwise null.
                    File ofResFile = new File(new File(videoExportBean.inputVideoPath).getParent()
                            + File.separator + "model" + File.separator + "of_face");
                    String ofModelPath = (ofResFile.exists() ? ofResFile.getPath() : null);

                    VideoProcessor videoProcessor = new VideoProcessor(appContext, srcPath, desPath, videofilter,
                            true, false, ofModelPath);
                    videoProcessor.setColorFormat(21);
                    // Divides the configured bitrate by 1000 before passing it on, so 4000000
                    // becomes 4000.0.
                    videoProcessor.setBitrate(outputBitrate / 1000f);

                    FrequencyInfoListener frequencyInfoListener = null;
                    // Only when frequency data is requested does a listener read the background
                    // music and supply FFT data for each sample.
                    if (videoExportBean.needFrequency) {
                        frequencyInfoListener = new FrequencyInfoListener(videoExportBean.bgMusicPath);
                        videoProcessor.setMediaInfoRequireListener(frequencyInfoListener);
                    }

                    if (!TextUtils.isEmpty(videoExportBean.filter)) {
                        videoProcessor.setFilterConfig(videoExportBean.filter);
                        // The config is both set and applied on the processor before the callback
                        // sees it.
                        videoProcessor.getFilterConfig().apply(videoExportBean.filter);
                        if (onUpdateFilterConfCallback != null) {
                            onUpdateFilterConfCallback.onUpdateConf(videoProcessor.getFilterConfig());
                        }
                    }

                    // The disposable receives end, error and progress callbacks and holds the
                    // processor so that dispose can cancel it.
                    videoProcessor.setMediaListener(disposable);
                    disposable.setMediaProcessor(videoProcessor);
                    Exception processError = null;
                    try {
                        videoProcessor.process();
                    } catch (Exception e) {
                        processError = e;
                        // When process throws, the latch is released here so the await below
                        // returns at once and the exception can be reported.
                        disposable.getLatch().countDown();
                    }
                    // 等待导出结束
                    try {
                        // Blocks this io thread until onEnd, onError, dispose or the catch above
                        // counts the latch down.
                        disposable.getLatch().await();
                    } catch (InterruptedException e) {
                        // Counting down after an interrupt leaves the latch open; the checks below
                        // then judge the outcome.
                        disposable.getLatch().countDown();
                        Log.e("ExportVideoHandler", "export error ", e);
                    }

                    if (frequencyInfoListener != null) {
                        frequencyInfoListener.release();
                    }

                    // Cancels and releases the processor once waiting ends; if dispose's
                    // background release ran first, this does nothing.
                    disposable.releaseMediaProcessor();

                    // A disposed run throws nothing; otherwise, without onEnd, the listener's
                    // error is thrown first, then the process exception, then a generic one.
                    if (!disposable.isCompleted() && !disposable.isDisposed()) {
                        Exception error = disposable.getError();
                        if (error == null) {
                            error = processError;
                        }
                        if (error == null) {
                            error = new Exception("export end error");
                        }
                        throw error;
                    }
                }).map(s -> {
                    Log.i("ExportVideoHandler", "end export");
                    return videoExportBean.outputVideoPath;
                });
    }


    private void addDisposable(final io.reactivex.disposables.Disposable value) {
        disposables.add(value);
    }

    /**
     * 音频频率信息
     */
    private static class FrequencyInfoListener implements IMediaInfoRequireListener {

        /**
         * Feeds decoded background music into a 1024-point FFT as export samples advance, and
         * writes 512 byte-sized spectrum values into each sample's extra info.
         */
        private FFTProcessor mFFTProcessor;
        private AudioPlayer audioPlayer;
        private int callCount = 0;
        /**
         * Read position into the music in the unit of sampleDeltaMS, kept across calls so each
         * call resumes where the last stopped.
         */
        private int position = 0;

        public FrequencyInfoListener(String bgMusic) {
            mFFTProcessor = new FFTProcessor();
            mFFTProcessor.setFftSize(1024);
            mFFTProcessor.setSmoothing(true);

            audioPlayer = new AudioPlayer(Integer.MAX_VALUE);
            audioPlayer.setDataSource(bgMusic, 0L, -1L, false);
            audioPlayer.seek(0L);
        }

        private void setRhythmFrequencyData(MediaSampleExtraInfo extraInfo) {
            if (extraInfo != null) {
                float[] freqData = new float[512];
                byte[] smoothBuff = new byte[freqData.length];
                mFFTProcessor.getFrequencyData(freqData, freqData.length);
                for (int i = 0; i < freqData.length; i++) {
                    // Scales each value by 255 and casts to byte, so 0.5 becomes 127 and 1.0
                    // becomes 255, stored as -1.
                    smoothBuff[i] = (byte) (255 * freqData[i]);
                }
                extraInfo.setRhythmFrequencyData(smoothBuff);
            }
        }

        @Override
        public void onRequireMediaInfo(MediaSampleExtraInfo bean, long sampleDeltaMS) {
            Log.i("ExportVideoHandler", "sample deltaMS " + sampleDeltaMS);
            // Only odd-numbered calls do work, the first, third, fifth and so on; even calls leave
            // the sample untouched.
            if (++callCount % 2 != 1) {
                return;
            }
            int frames = 3528;
            byte[] buffer = new byte[frames];
            int frequencyItemMs = 20;
            int readLen = 0;
            while (position + frequencyItemMs < sampleDeltaMS) {
                Log.i("ExportVideoHandler", "read start position " + position);
                readLen = audioPlayer.read(buffer, buffer.length, position);
                if (readLen <= 0) {
                    break;
                }
                mFFTProcessor.pushData(buffer, 0, readLen, 2);
                // A short read advances the position proportionally: a full 3528-byte read moves
                // it by 20, a 1764-byte read by 10, and the loop stops once position plus 20
                // reaches sampleDeltaMS or a read returns nothing.
                int correctFrameLen = frequencyItemMs * readLen / frames;
                position += correctFrameLen;
            }
            setRhythmFrequencyData(bean);
        }

        @Override
        public void onRequireMediaInfo(MediaSampleExtraInfo bean) {

        }

        public void release() {
            mFFTProcessor.release();
            audioPlayer.release();
        }
    }


    /**
     * Lets the caller process audio for the setting on an io thread before the export starts.
     */
    public interface ProcessAudioFileCallback {
        void onProcessAudioFile(ExportSetting videoExportBean);
    }
}
