/*
 * Drives preview playback and export of a bundled background video, with optional background
 * music, through a BaseVideoView and an ExportVideoHandler. init copies the video into app storage
 * and loads it. Calling play before the player is prepared only sets playWhenPrepared, and the
 * prepared listener then starts playback. Preview frames pass through a filter of type 330 whose
 * callback forwards to previewRenderCallback, while export finds or adds the same filter type in
 * its own session and gives it a new processor from encoderProcessorFactory. A main-looper
 * runnable polls the playback position and restarts the video at its end, so the preview loops.
 */
package com.yy.flowimage.videocompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ycloud.api.common.BaseVideoView;
import com.ycloud.gpuimagefilter.filter.FilterCenter;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.gpuimagefilter.utils.FilterInfo;
import com.yy.flowimage.R;
import com.yy.flowimage.videocompose.export.EncoderProcessorFactory;
import com.yy.flowimage.videocompose.export.ExportObserver;
import com.yy.flowimage.videocompose.export.ExportSetting;
import com.yy.flowimage.videocompose.export.ExportVideoHandler;
import com.yy.flowimage.videocompose.export.OnUpdateFilterConfCallback;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YMRVideoCompose implements IVideoCompose {
    static {
        // 330 is the filter type under which FlowImageFilter is registered
        FilterCenter.getInstance().registerFilter(330, FlowImageFilter.class, FlowImageFilterParameter.class);
    }

    private final ExportVideoHandler exportHandler;
    private BaseVideoView videoView;
    private String videoPath;
    private String musicPath;
    private String outputPath;
    private OnComposeListener composeListener;
    /**
     * Stays -1 until startPlayback adds the preview filter; afterwards it is kept, so later
     * playbacks reuse that filter instead of rebuilding the chain.
     */
    private int filterId = -1;
    /**
     * -1 when no music track is attached; otherwise the ID returned by addAudioFileToPlay, which
     * setMusicPath removes before adding another track.
     */
    private int musicTrackId = -1;
    private boolean prepared = false;
    private boolean playing = false;
    private boolean paused = false;
    /**
     * Read by the prepared listener to start playback once the player is ready.
     */
    private boolean playWhenPrepared = false;
    private OnCustomFilterRenderCallback previewRenderCallback;
    private EncoderProcessorFactory encoderProcessorFactory;

    public YMRVideoCompose(BaseVideoView videoView) {
        this.videoView = videoView;
        this.exportHandler = new ExportVideoHandler(videoView.getContext());
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void cancelCompose() {
        Log.d(TAG, "cancelCompose() called");
        exportHandler.disposeAll();
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy() called, isPrepared=" + prepared + " isPlaying=" + playing);

        playing = false;
        // The player is stopped only if it ever prepared; a running export is cancelled as well.
        if (prepared) {
            videoView.stopPlayback();
        }
        if (exportHandler.isExporting()) {
            exportHandler.disposeAll();
        }
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while playing, so pause, stop and destroy end the polling
            // loop by clearing playing.
            if (isPlaying()) {
                updateProgress(videoView.getCurrentVideoPostion(), videoView.getDuration());
                mainHandler.postDelayed(this, PROGRESS_FRESH_DURATION);
            }
        }
    };

    /**
     * Installed once on the preview filter. Delegating through previewRenderCallback lets
     * setOnPreviewRenderCallback swap the renderer without updating the filter params. Returning
     * false when no renderer is set makes FlowImageFilter forward the input texture.
     */
    private OnCustomFilterRenderCallback filterRenderCallback = new OnCustomFilterRenderCallback() {
        @Override
        public void onFilterDestroy() {
            if (previewRenderCallback != null) {
                previewRenderCallback.onFilterDestroy();
            }
        }

        @Override
        public boolean onFilterDrawFrame(int textureId, int width, int height, int renderToBufId, long timestampMs) {
            if (previewRenderCallback != null) {
                return previewRenderCallback.onFilterDrawFrame(textureId, width, height, renderToBufId, timestampMs);
            }
            return false;
        }
    };

    @Override
    public void doCompose() {
        Log.d(TAG, "doCompose() called");
        // Only one export runs at a time; a call made while exporting is ignored.
        if (exportHandler.isExporting()) {
            return;
        }
        // Exports from the player's filter session using the current paths, reports through
        // exportCallback, and lets filterConfCallback set up the export filter.
        exportHandler.startExport(videoView.getPlayerFilterSessionWrapper(),
                buildExportSetting(), exportCallback, null, filterConfCallback);
    }

    /**
     * Each export event is forwarded to composeListener only when one is set.
     */
    ExportObserver<String> exportCallback = new ExportObserver<String>() {
        @Override
        public void onFailure(Throwable e) {
            Log.i(TAG, "exportCallback onFailure: ");
            e.printStackTrace();
            if (composeListener != null) {
                composeListener.onComposeError(e);
            }
        }

        @Override
        public void onProgress(int index) {
            super.onProgress(index);
            if (composeListener != null) {
                composeListener.onComposeProgress(index);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            Log.i(TAG, "exportCallback onSubscribe: " + d);
        }

        @Override
        public void onSuccess(String filepath) {
            Log.i(TAG, "exportCallback onSuccess: " + filepath);
            if (composeListener != null) {
                composeListener.onComposeCompleted();
            }
        }
    };

    @Override
    public long getCurrentPlayPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void init(@Nullable VideoParam param) {
        Log.d(TAG, "init() called");
        com.ycloud.api.common.CommonConfig.prepare();
        videoView.enableRotate(true);
        videoView.disableMagicAudioCache();
        // Marks the player ready and honours a play request that arrived before preparation.
        videoView.setOnPreparedListener(mediaPlayer -> {
            prepared = true;
            if (playWhenPrepared) {
                startPlayback();
            }
        });
        videoView.setMediaPlayerListener(message -> Log.d(TAG, "setMediaPlayerListener() called. " + message));
        // Player errors are only logged here.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.d(TAG, "setOnErrorListener() called. i=" + what + ",i1=" + extra);
            return true;
        });
        // If the copy fails, a toast is shown and the view is never given a video path.
        videoPath = copyBackgroundVideo();
        if (videoPath == null) {
            Toast.makeText(videoView.getContext(),
                    R.string.fi_init_video_failed, Toast.LENGTH_LONG).show();
            return;
        }
        videoView.setVideoPath(videoPath);
    }

    @Override
    public boolean isComposing() {
        return exportHandler.isExporting();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void pause() {
        Log.d(TAG, "pauseInner() called, isPrepared=" + prepared + " isPlaying=" + playing);
        // The flags change even before preparation; the view itself is paused only once it is
        // prepared.
        paused = true;
        playing = false;
        if (prepared) {
            videoView.pause();
        }
    }

    @Override
    public void play() {
        Log.d(TAG, "playInner() called, isPrepared=" + prepared + " isPlaying=" + playing);
        // Records the request instead, so the prepared listener starts playback later.
        if (!prepared) {
            paused = false;
            playing = false;
            // 等待prepared
            playWhenPrepared = true;
            return;
        }
        // Does nothing if already playing. startPlayback seeks to 0, so play restarts from the
        // beginning, whereas resume continues from the current position.
        if (!playing) {
            startPlayback();
            playing = true;
            paused = false;
        }
    }

    @Override
    public void resume() {
        Log.d(TAG, "resumeInner() called, isPrepared=" + prepared + " isPlaying=" + playing);
        paused = false;
        if (prepared && !playing) {
            videoView.start();
            playing = true;
            // Removing pending posts first keeps a single polling loop running.
            mainHandler.removeCallbacks(progressRunnable);
            mainHandler.post(progressRunnable);
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stopInner() called, isPrepared=" + prepared + " isPlaying=" + playing);
        // Sets the same state as pause and likewise does not seek, so a later resume continues
        // from the same position.
        playing = false;
        paused = true;
        if (prepared) {
            videoView.pause();
        }
    }

    /**
     * Receives the export session's config, reuses a type-330 filter already in that session or
     * adds one, then attaches a new processor from encoderProcessorFactory as its render callback.
     * setEncoderProcessorFactory must be called before doCompose, because the factory is
     * dereferenced here.
     */
    OnUpdateFilterConfCallback filterConfCallback = conf -> {
        // This local value is the session ID and shadows the field; it selects which session's
        // filters are searched.
        int filterId = conf.getSessionId();
        ArrayList<FilterInfo> filterConf = FilterCenter.getInstance().getFilterInfos(filterId);
        int customRenderFilterId = -1;
        if (filterConf != null) {
            for (FilterInfo param : filterConf) {
                if (param.mFilterType == 330) {
                    customRenderFilterId = param.mFilterId;
                    break;
                }
            }
        }

        if (customRenderFilterId == -1) {
            customRenderFilterId = conf.addFilter(330, "-1");
        }
        Map<Integer, Object> paramsConf = new HashMap<>();
        Map< String, Object> privateConf = new HashMap<>();
        privateConf.put("render_callback", encoderProcessorFactory.newEncoderProcessor());
        // The private map is nested under key 8 with the name "render_callback", matching what
        // FlowImageFilterParameter.updateWithConf looks up.
        paramsConf.put(FlowImageFilterParameter.render_callback, privateConf);
        conf.updateFilterParams(customRenderFilterId, paramsConf);
    };

    @Override
    public void setEncoderProcessorFactory(EncoderProcessorFactory factory) {
        this.encoderProcessorFactory = factory;
    }

    @Override
    public void setMusicPath(String musicPath) {
        Log.d(TAG, "setMusicPath() called with: filepath = ["
                + musicPath + "]");
        this.musicPath = musicPath;
        if (musicTrackId >= 0) {
            videoView.removeAudio(musicTrackId);
            musicTrackId = -1;
        }
        // A null path or a missing file leaves no music track; the 15000 passed here equals
        // inputVideoDuration in buildExportSetting.
        if (musicPath != null && new File(musicPath).exists()) {
            musicTrackId = videoView.addAudioFileToPlay(musicPath, 0L, 15000L, true, 0L);
        }
    }

    @Override
    public void setOnComposeListener(OnComposeListener listener) {
        Log.d(TAG, "setOnComposeListener() called with: listener = [" + listener + "]");
        composeListener = listener;
    }

    @Override
    public void setOnPreviewRenderCallback(OnCustomFilterRenderCallback callback) {
        this.previewRenderCallback = callback;
    }

    @Override
    public void setOutputVideoPath(String outputPath) {
        Log.d(TAG, "setOutputPath() called with: filepath = [" + outputPath + "]");
        this.outputPath = outputPath;
    }

    /**
     * Polling period for progressRunnable in milliseconds, roughly 30 checks per second.
     */
    private static final long PROGRESS_FRESH_DURATION = 33;

    private ExportSetting buildExportSetting() {
        // Paths are read when this runs, so setMusicPath and setOutputVideoPath must be called
        // before doCompose to take effect.
        ExportSetting exportSetting = new ExportSetting();
        // 输入视频路径
        exportSetting.inputVideoPath = videoPath;
        // 输入视频时长
        exportSetting.inputVideoDuration = 15000;
        // 输入视频增益
        exportSetting.inputVideoVolRate = 1.0f;
        // 输出视频路径
        exportSetting.outputVideoPath = outputPath;
        // 输出视频码率
        exportSetting.outputVideoBitrate = 1024*1024;
        // 是否加水印
        exportSetting.needWatermark = 0;
        // 是否需要输出频率支持
        exportSetting.needFrequency = false;
        // 背景音乐路径
        exportSetting.bgMusicPath = musicPath;
        // 背景音乐增益
        exportSetting.bgMusicVolRate = 1.0f;
        return exportSetting;
    }

    private void startPlayback() {
        playing = true;
        paused = false;
        // The filter chain is cleared and the type-330 filter added only on the first playback,
        // wired to filterRenderCallback rather than directly to the preview renderer.
        if (filterId < 0) {
            VideoFilterWrapper filterWrapper = videoView.getPlayerFilterSessionWrapper();
            filterWrapper.removeAllFilters();

            filterId = filterWrapper.addFilter(330, "-1");
            Map<Integer, Object> paramsConf = new HashMap<>();
            Map< String, Object> privateConf = new HashMap<>();
            privateConf.put("render_callback", filterRenderCallback);
            paramsConf.put(FlowImageFilterParameter.render_callback, privateConf);
            filterWrapper.updateFilterParams(filterId, paramsConf);
        }
        videoView.seekTo(0);
        videoView.start();
        // Starts the polling loop that also restarts the video when it ends.
        mainHandler.post(progressRunnable);
    }

    private String copyBackgroundVideo() {
        Context context = videoView.getContext();
        // Each call overwrites the same file in the app's files directory.
        File videoFile = new File(context.getFilesDir(), "flow_image_bg_video.mp4");
        try (FileOutputStream out = new FileOutputStream(videoFile);
             InputStream in = context.getResources().openRawResource(R.raw.bg_video_720)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream; the loop also stops if it returns 0.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return videoFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private final static String TAG = "YMRVideoCompose";

    private void updateProgress(long current, long total) {
        // For example, current 7500 with total 15000 gives 0.5; the value is only logged.
        float progress = current * 1.0f / total;
        Log.d(TAG, "onProgressUpdated() called with: progress = [" + progress + "]");
        // Reaching the end seeks back to 0 and starts again, which makes the preview loop.
        if (current >= total) {
            videoView.seekTo(0);
            videoView.start();
        }
    }
}
