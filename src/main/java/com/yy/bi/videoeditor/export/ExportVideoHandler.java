/*
 * Runs one video export as an RxJava chain and reports it to an ExportObserver on the main thread.
 * On io threads the chain adds watermark filters, hands the bean to an optional audio callback,
 * optionally clips the source to videoDuration with FFmpegHelper, reads the filter config and
 * strips the watermark filters, then drives a VideoProcessor while blocking on the
 * ExportVideoDisposable latch. That ExportVideoDisposable is the processor's listener and the
 * caller's cancel handle, and it is kept in the CompositeDisposable from subscription until a
 * result or failure.
 */
package com.yy.bi.videoeditor.export;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoProcessor;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.audio.AudioPlayer;
import com.ycloud.audio.FFTProcessor;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.ycloud.toolbox.common.FP;
import com.ycloud.ymrmodel.MediaSampleExtraInfo;
import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.bean.VideoExportBean;
import com.yy.bi.videoeditor.util.FFmpegHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;

import tv.athena.klog.api.KLog;
import tv.athena.util.common.FileUtils;

/**
 * 导出
 */
public class ExportVideoHandler{

    /**
     * Holds the application context rather than the one passed in; it is handed to VideoFilter and
     * VideoProcessor.
     */
    private final Context context;

    /**
     * 是否正在导出中
     */
    private boolean exporting = false;

    /**
     * Holds the ExportVideoDisposable of each running export; clear in dispose disposes them all
     * and leaves the container usable for later exports.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public ExportVideoHandler(Context context) {
        super();
        this.context = context.getApplicationContext();
    }

    /**
     * RxJava's CompositeDisposable.remove also disposes what it removes, so this ends the export's
     * upstream and starts its background release.
     */
    private void removeDisposable(Disposable disposable) {
        if(disposable!=null && disposables!=null) {
            disposables.remove(disposable);
        }
    }

    /**
     * if is export flow running
     */
    public boolean isExporting() {
        return exporting;
    }

    private void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * release all resource
     */
    public void dispose() {
        if(disposables!=null) {
            disposables.clear();
        }
    }

    /**
     * 导出视频，使用外部提供的session
     *
     * @param filterSession
     *            滤镜参数执行环境，必须非空
     * @param exportBean
     *            导出封装类
     */
    public void export(final VideoFilterWrapper filterSession, final VideoExportBean exportBean,
                       final ExportObserver<String> exportListener, final ProcessAudioFileCallback processAudioFileCallback) {

        // One per export call; it wraps the caller's listener and is the object the caller can
        // dispose.
        ExportVideoDisposable exportDisposable = new ExportVideoDisposable(exportListener);
        // Subscriber at the end of the chain that receives results on the main thread; it keeps
        // the exporting flag and the CompositeDisposable in step and forwards to exportDisposable.
        ExportObserver<String> unSubscribeExportListener = new ExportObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Upstream is recorded before the caller sees the handle, so an immediate dispose
                // from the caller reaches the chain's subscription.
                exporting = true;
                exportDisposable.setUpstream(d);
                addDisposable(exportDisposable);
                exportDisposable.onSubscribe(exportDisposable);
            }

            @Override
            public void onFailure(Throwable e) {
                KLog.error("ExportVideoHandler", "save onFailure", e);
                exporting = false;
                // Forwarded before removal, because removal disposes exportDisposable and its
                // background release clears the caller's listener.
                exportDisposable.onFailure(e);
                removeDisposable(exportDisposable);
            }

            @Override
            public void onResult(String s) {
                exporting = false;
                // Reports exportBean.dstPath, which is also what the chain's last map emits; as
                // with failure, forwarding comes before removal.
                exportDisposable.onResult(exportBean.dstPath);
                removeDisposable(exportDisposable);
            }

            @Override
            public void onProgressPercent(int percent) {
                super.onProgressPercent(percent);
                exportDisposable.onProgressPercent(percent);
            }

        };

        // addWatermarkStage emits the same bean after adding watermark filters; everything up to
        // the final observeOn runs on io threads.
        addWatermarkStage(filterSession, exportBean)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<VideoExportBean>() {
                    @Override
                    public void accept(VideoExportBean videoExportBean) throws Exception {
                        // Receives the same bean that buildExportChain reads later, so changes
                        // made here are seen by the export stage; an exception thrown here ends
                        // the chain in onFailure.
                        if (processAudioFileCallback != null){
                            processAudioFileCallback.onProcessAudioFile(exportBean);
                        }
                    }
                })
                .flatMap(new Function<VideoExportBean, Observable<String>>() {
                    @Override
                    public Observable<String> apply(VideoExportBean videoExportBean) throws Exception {
                        // The argument is ignored and the captured bean is used, which is the same
                        // object the watermark stage returned.
                        return buildExportChain(filterSession, exportBean, exportDisposable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> exporting = false)
                .subscribe(unSubscribeExportListener);
    }
	/**
     * 构造export任务
     */
    private Observable<String> buildExportChain(final VideoFilterWrapper filterSession, final VideoExportBean exportBean, @NonNull final ExportVideoDisposable exportDisposable) {
        // 确保执行在子线程中
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Each branch emits "export" through onNext and none calls onComplete; later
                // stages ignore the item's value and use the captured bean.
                VideoEditBean videoEditBean = exportBean.videoEditBean;
                // Clipping runs only with effect mapping on and a positive duration; otherwise the
                // item is emitted at once.
                if (videoEditBean.useEffectMapping && videoEditBean.videoDuration > 0) {
                    // Every ".mp4" in the path becomes "_1.mp4", so /a/clip.mp4 gives the temp
                    // file /a/clip_1.mp4 beside the source.
                    final String tempPath = videoEditBean.srcVideoPath.replace(".mp4", "_1.mp4");
                    final String srcPath = videoEditBean.srcVideoPath;
                    final FFmpegHelper ffmpegHelper = new FFmpegHelper();
                    ffmpegHelper.setMediaListener(new IMediaListener() {
                        @Override
                        public void onError(int error, String msg) {
                            // Both error and end emit, so the export goes on even when clipping
                            // fails. On error, FileUtils.copy is not called.
                            KLog.debug("ExportVideoHandler", "ExportVideoHandler.export.onError()," + error + "," + msg);
                            ffmpegHelper.release();
                            emitter.onNext("export");
                        }

                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onEnd() {
                            KLog.debug("ExportVideoHandler", "ExportVideoHandler.export.onEnd()");
                            ffmpegHelper.release();
                            // Copies the clipped temp file over the source, so the export stage
                            // reads the clipped video from srcVideoPath.
                            FileUtils.copy(tempPath, srcPath);
                            emitter.onNext("export");

                        }

                        @Override public void onExtraInfo(int i, String s) {

                        }
                    });
                    KLog.debug("ExportVideoHandler", "begin clip video");
                    // Clips from 0 to videoDuration, cast to int, into tempPath; the emission
                    // comes from the listener, not from this call returning.
                    ffmpegHelper.clipVideo(srcPath, 0, (int) exportBean.videoEditBean.videoDuration, tempPath);
                    KLog.debug("ExportVideoHandler", "end clip video");
                } else {
                    emitter.onNext("export");
                }
            }
        }).observeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        KLog.info("ExportVideoHandler", "apply export");
                        // Each null check throws, which ends the chain in onFailure with that
                        // message.
                        if (filterSession == null) {
                            throw new Exception("playerFilterSessionWrapper is null");
                        }

                        if (exportBean == null) {
                            throw new Exception("videoExportBean is null");
                        }

                        // Captured before the watermark filters are removed below;
                        // exportBean.filter is what the export stage passes to the VideoProcessor.
                        String filterConfig = filterSession.getFilterConfig();
                        KLog.info("ExportVideoHandler", "filterConfig=>" + filterConfig);
                        exportBean.filter = filterConfig;

                        // Runs after filterConfig is read. Each watermark id goes to
                        // filterSession.removeFilter, then the list is emptied so a later pass finds nothing
                        // to repeat.
                        if (exportBean.watermark == 1 && !exportBean.watermarkEffectIds.isEmpty()) {
                            for (Integer filterId : exportBean.watermarkEffectIds)
                                filterSession.removeFilter(filterId);
                            exportBean.watermarkEffectIds = Collections.emptyList();
                        }

                    }

                })
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {

                    @Override
                    public void accept(String face) throws Exception {
                        KLog.info("ExportVideoHandler", "start export");
                        if (context == null) {
                            throw new Exception("mContext is null");
                        }

                        if (exportBean == null || exportBean.videoEditBean == null) {
                            throw new Exception("videoExportBean or videoEditBean is null");
                        }

                        final String desPath = exportBean.dstPath;
                        String srcPath = exportBean.videoEditBean.srcVideoPath;
                        // Empty or null paths are rejected before any processor is built, as is a
                        // missing source file below.
                        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(desPath)) {
                            throw new Exception("srcPath or desPath is empty!");
                        }

                        if (!new File(srcPath).exists()) {// 如果出现背景视频不存在的情况
                            throw new Exception("bg video is no find");
                        }

                        VideoFilter audioAlign = new VideoFilter(context);
                        float volRate = exportBean.videoEditBean.bgMusicVolRate;
                        String bgMusic = exportBean.videoEditBean.bgMusicPath;
                        float srcVideoVolVate = exportBean.videoEditBean.bgVideoVolRate;
                        audioAlign.setBackgroundMusicVolume(volRate);
                        audioAlign.setVideoVolume(srcVideoVolVate);
                        // A non-empty magic audio path wins; the background music path is used
                        // only when there is none, while both volume rates are always set.
                        if( !FP.isEmpty(exportBean.magicAudioFilePath)) {
                            audioAlign.setMagicAudioPath(exportBean.magicAudioFilePath);
                        } else if(!TextUtils.isEmpty(bgMusic)) {
                            audioAlign.setBackgroundMusicPath(bgMusic);
                        }
                        int videoBitRate = exportBean.getVideoBitrate();

                        // Looks for a model/of_face folder beside the source, so /a/clip.mp4 gives
                        // /a/model/of_face; modelPath stays null if it is absent.
                        File modelFileDir = new File(new File(exportBean.videoEditBean.srcVideoPath).getParent() + File.separator + "model" + File.separator + "of_face");
                        String modelPath = null;
                        if(modelFileDir.exists()) {
                            modelPath = modelFileDir.getPath();
                        }

                        final VideoProcessor exporter = new VideoProcessor(context, srcPath, desPath, audioAlign, true, false, modelPath);

                        exporter.setColorFormat(21);
                        // The bitrate is divided by 1000 before it is passed, so 4000000 becomes
                        // 4000.0.
                        exporter.setBitrate(videoBitRate / 1000f);

                        RhythmSpectrumListener rhythmSpectrumListener = null;
                        // The spectrum listener is made only when needFrequency is set, and is
                        // released once the latch wait returns.
                        if(exportBean.videoEditBean.needFrequency){
                            rhythmSpectrumListener = new RhythmSpectrumListener(exportBean.videoEditBean.bgMusicPath);
                            exporter.setMediaInfoRequireListener(rhythmSpectrumListener);
                        }

                        if (!TextUtils.isEmpty(exportBean.filter)) {
                            exporter.setFilterConfig(exportBean.filter);// 设置处理特效
                            exporter.getFilterConfig().apply(exportBean.filter);
                        }

                        // exportDisposable receives the processor's callbacks and keeps the
                        // processor, so a dispose from the caller can cancel and release it.
                        exporter.setMediaListener(exportDisposable);
                        exportDisposable.setExporter(exporter);
                        try {
                            exporter.process();
                        } catch (Exception e) {
                            // A throwing process counts the latch down so the wait below returns
                            // at once; with no error recorded, the failure surfaces as "export end
                            // error" unless disposed.
                            exportDisposable.getLatch().countDown();
                        }

                        try {
                            // Blocks this io thread until onEnd, the media onError, dispose or the
                            // line above counts the latch down.
                            exportDisposable.getLatch().await();
                        } catch (InterruptedException e) {
                            exportDisposable.getLatch().countDown();
                            KLog.error("ExportVideoHandler", "export error ", e);
                        }
                        if(rhythmSpectrumListener!=null) {
                            rhythmSpectrumListener.release();
                        }
                        // Released here as well as on dispose; release is synchronized and nulls
                        // the processor, so whichever call comes second does nothing.
                        exportDisposable.release();

                        // A disposed run ends quietly; otherwise a failure rethrows the recorded
                        // error, such as "x(3)", and the chain's subscriber sees it in onFailure.
                        if (!exportDisposable.isSuccess() && !exportDisposable.isDisposed()) {
                            Exception cause = exportDisposable.getError();
                            throw cause != null ? cause : new Exception("export end error");
                        }
                    }
                }).map(new Function<String, String>() {
                    @Override
                    public String apply(String path) throws Exception {
                        KLog.info("ExportVideoHandler", "end export");
                        return exportBean.dstPath;
                    }
                });
    }

    /**
     * 添加滤镜
     */
    private Observable<VideoExportBean> addWatermarkStage(VideoFilterWrapper filterSession, final VideoExportBean videoExportBean) {
        // The session is emitted from the main thread, and the watermark map runs after observeOn
        // on an io thread.
        return Observable.just(filterSession).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io()).map(new WatermarkMapFunction(videoExportBean));

    }

    /**
     * Feeds the processor rhythm data: on odd-numbered sample requests it reads the background
     * music up to the sample's pts into an FFT and attaches 512 frequency bytes to the sample's
     * extra info.
     */
    private static class RhythmSpectrumListener implements IMediaInfoRequireListener{
        private FFTProcessor fftProcessor;
        private int frameCount;
        private AudioPlayer audioReader;
        /**
         * How far audio has been read, advanced by 20 per full buffer; it starts at 0, the point
         * seeked to in the constructor.
         */
        private int position = 0;

        public RhythmSpectrumListener(String bgMusicPath) {
            fftProcessor = new FFTProcessor();
            fftProcessor.setFftSize(1024);
            fftProcessor.setSmoothing(true);
            audioReader = new AudioPlayer(Integer.MAX_VALUE);
            audioReader.setDataSource(bgMusicPath,0,-1,false);
            audioReader.seek(0);
        }

        public void release(){
            fftProcessor.release();
            audioReader.release();
        }

        @Override
        public void onRequireMediaInfo(MediaSampleExtraInfo extraInfo) {
        }

        @Override
        public void onRequireMediaInfo(MediaSampleExtraInfo extraInfo, long ptsUs) {
            KLog.info("ExportVideoHandler", "sample deltaMS " + ptsUs);
            // The count is bumped before the test, so the 1st, 3rd and 5th calls proceed and the
            // even ones return at once.
            if(++frameCount %2 != 1 ) {
                return;
            }
            byte[] buffer = new byte[3528];// 20ms的buffer
            // Reads until position is within 20 of ptsUs or the reader returns nothing.
            while (position + 20 < ptsUs) {
                KLog.info("ExportVideoHandler", "read start position " + position);
                int len = audioReader.read(buffer, buffer.length, position);
                if (len <= 0) {
                    break;
                }
                fftProcessor.pushData(buffer, 0, len, 2);
                // The advance is scaled to the bytes read: a full 3528-byte read adds 20, and a
                // 1764-byte read adds 10.
                int ms = (int) (1L * len * 20 / buffer.length);
                position += ms;
            }
            pushSpectrum(extraInfo);
        }

        private void pushSpectrum(MediaSampleExtraInfo extraInfo) {
            if (extraInfo == null) {
                return;
            }

            float[] rfreq = new float[512];
            byte[] bfreq = new byte[rfreq.length];
            fftProcessor.getFrequencyData(rfreq, rfreq.length);
            for (int i = 0; i < rfreq.length; i ++) {
                // Each bin value is scaled by 255 and cast, so 0.5 becomes 127.5 and then 127.
                byte v = (byte) (rfreq[i] * 255);
                if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE){
                    bfreq[i] = v;
                }
            }
            KLog.debug("ExportVideoHandler", "spectrum data " + bfreq);
            extraInfo.setRhythmFrequencyData(bfreq);
        }
    }

    /**
     * Hook run on an io thread between the watermark stage and the export chain.
     */
    public interface ProcessAudioFileCallback{

        /**
         * 处理音频文件
         */
        void onProcessAudioFile(VideoExportBean exportBean);
    }
}
