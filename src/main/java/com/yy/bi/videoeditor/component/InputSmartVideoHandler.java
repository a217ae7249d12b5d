/*
 * Turns the user's picked videos and images into the template's numbered clip files and records
 * them in the videoConfig section of uiinfo.conf. handleBySelf empties the clip folder and the
 * shared videoConfig. It then either cuts the inputs at the template's segment points through
 * SmartClipVideoTask, or takes each input as one clip on a worker thread. Every clip passes
 * through processVideoClip, which transcodes or converts it, may crop it, and appends one video
 * entry and normally one clip rect to videoConfig. finishProcessing then adds transitions and
 * writes the config. On the main thread it hides the loading dialog and hands control to the next
 * handler.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.dralavo.commonutil.util.StringUtils2;
import com.ycloud.api.common.BaseVideoView;
import com.ycloud.api.config.ImageSegment;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.ImageToVideoProcessor;
import com.ycloud.api.process.MediaInfo;
import com.ycloud.api.process.MediaProbe;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.ClipConfig;
import com.yy.bi.videoeditor.cropper.ClipInfo;
import com.yy.bi.videoeditor.cropper.SmartClipVideoTask;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.Size;
import com.yy.bi.videoeditor.util.VideoTranscodeHelper;
import com.yy.bi.videoeditor.util.VideoUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;
import tv.athena.util.common.FileUtils;

public class InputSmartVideoHandler extends InputComponentHandler<InputSmartVideoComponent> {
    /**
     * Receives the final hand-off and the image conversion callbacks, because clip work runs on
     * background threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    /**
     * Set when image-to-video conversion reports an error.
     */
    private boolean hasError;
    private String workDir;
    /**
     * Shared state for one run: cleared at the start of handleBySelf, filled clip by clip in
     * processVideoClip, then completed and saved by finishProcessing.
     */
    private VideoConfig videoConfig = new VideoConfig();
    /**
     * Time the current run began, in milliseconds, handed to reportCost when the run ends.
     */
    private long startTime = 0;

    public InputSmartVideoHandler(Context context, String workDir) {
        this.appContext = context.getApplicationContext();
        this.workDir = workDir;
    }

    /**
     * Deletes the folder through FileUtils2.deleteDir and recreates it empty. mkdir creates only
     * the last level, so the parent folder must already exist.
     */
    private void createDir(String multiDir) {
        FileUtils2.deleteDir(multiDir, true);
        File file = new File(multiDir);
        file.mkdir();
    }

    /**
     * Joins the file's lines without newline separators and parses them as one JSON object.
     * Returns null when the path is null, the file is missing, or reading or parsing fails.
     */
    private JSONObject readJsonFile(String path) {
        if (path != null && new File(path).exists()) {
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                StringBuilder sb = new StringBuilder();

                while (true) {
                    String line = bf.readLine();
                    if (line == null) {
                        return new JSONObject(sb.toString());
                    }

                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private String pickRandomTransition() {
        final String gltResDir = VideoEditOptions.getResAbsolutePath(workDir, "gltransition");
        final File dir = new File(gltResDir);
        if (!dir.isDirectory() || dir.listFiles().length == 0) {
            return "";
        }
        final File[] files = dir.listFiles();
        final double r = Math.random() * 100;
        // The cast applies before the modulo, so r = 57.3 with 4 files gives 57 % 4 = 1 and picks
        // files[1].
        final int index = (int) r % files.length;
        final File file = files[index];
        return "gltransition/" + file.getName();
    }

    @Override
    void handleBySelf(@NonNull final InputSmartVideoComponent component, final OnHandleListener listener) {
        final InputBean inputBean = component.getInputBean();
        final List<UriResource> multiPath = component.getResources();

        // Each run starts with an empty clip folder and an empty config, so clips and entries from
        // an earlier run are gone even when no resources were picked.
        createDir(workDir + inputBean.multiDir);
        videoConfig.clear();

        if (multiPath == null) {
            handleOrNext(component, listener);
            return;
        }

        // The dialog is shown only while the hosting activity exists and is not finishing.
        if (component.getFragment() != null && component.getFragment().getActivity() != null && !component.getFragment().getActivity().isFinishing()) {
            component.showLoading(appContext.getString(R.string.video_editor_progress_wait), (DialogInterface.OnCancelListener) null);
        }

        startTime = System.currentTimeMillis();
        KLog.info("InputSmartVideoHandler", "Start Processing");

        final String fullPath = VideoEditOptions.getResAbsolutePath(workDir, inputBean.segmentRelativePath);
        // The template's segment file selects the mode: when it exists the inputs are cut at its
        // time points, otherwise each picked input becomes one clip.
        final boolean isUseSmartClip = FileUtils.isFileExists(fullPath);
        if (isUseSmartClip) {
            SmartClipVideoTask clipVideoTask = new SmartClipVideoTask(appContext);
            final List<String> inputPathList = new ArrayList<>();
            for (UriResource uriResource : multiPath) {
                inputPathList.add(uriResource.getUri().getPath());
            }
            final JSONObject jsonObject = loadJsonFile(fullPath);
            final JSONArray segments = jsonObject.optJSONArray("segments");
            List<Long> segmentList = new ArrayList<>();
            // Each value is multiplied by 1000 and truncated to a long, so 1.5 becomes 1500 and
            // 2.0004 becomes 2000.
            for (int i = 0; i < segments.length(); i++) {
                segmentList.add((long) (segments.optDouble(i) * 1000));
            }
            final ClipConfig clipConfig = new ClipConfig.ClipConfigBuilder()
                    .setInputPaths(inputPathList)
                    .setSegments(segmentList)
                    .setEnableAudio(true)
                    .setEnableSmartClip(true)
                    .build();
            KLog.info("InputSmartVideoHandler", "Before clip");
            // Results are handled on the io scheduler because processVideoClip blocks on latches
            // while work runs on the main thread.
            clipVideoTask.clipAll(clipConfig, inputBean, workDir)
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<List<ClipInfo>>() {
                        @Override
                        public void accept(List<ClipInfo> clipInfoList) throws Exception {
                            for (ClipInfo clipInfo : clipInfoList) {
                                KLog.info("InputSmartVideoHandler", "get clip info index " + clipInfo.getIndex());
                                // Clip indices from the task start at 1, so clip 1 is stored as
                                // 0.mp4 and counts as the first clip for cropping.
                                processVideoClip(component, listener, clipInfo.getIndex() - 1, clipInfo.getClipPath());
                            }
                            KLog.info("InputSmartVideoHandler", "finish clip");
                            finishProcessing(component, listener);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable) throws Exception {
                            // On failure no clip has been processed, so finishProcessing saves a
                            // config with an empty video list, and the chain still continues after
                            // the toast.
                            TaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KLog.error("InputSmartVideoHandler", "error " + throwable);
                                    VeServices.getInstance().getToastSrv().showToast("clip video fail");
                                }
                            });
                            finishProcessing(component, listener);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    });
        } else {
            // A worker thread is used for the same blocking reason as the smart clip path.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Loops over the template's slots and processes only those that have a picked
                    // resource. With 3 slots and 2 resources, 0.mp4 and 1.mp4 are made.
                    for (int i = 0; i < inputBean.multiPath.size(); i++) {
                        if (i < multiPath.size()) {
                            processVideoClip(component, listener, i, multiPath.get(i).getUri().getPath());
                        }
                    }
                    finishProcessing(component, listener);
                }
            });
        }
    }

    /**
     * Runs on the background thread that finished the clips. buildTransitions must come before
     * saveVideoConfig, because its non-automatic branch reads the transitions stored in
     * uiinfo.conf before this run's config overwrites them.
     */
    private void finishProcessing(final InputSmartVideoComponent component, final OnHandleListener listener) {
        buildTransitions(videoConfig, component.getInputBean());
        saveVideoConfig(videoConfig);
        // Dialog and hand-off work is posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportCost(component, startTime);
                component.hideLoading();
                handleOrNext(component, listener);
            }
        });
    }

    private boolean isMp4Path(String path) {
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    /**
     * 在主线程通过 BaseVideoView 检查视频是否支持 adaptive playback
     */
    private boolean checkAdaptivePlayback(final File inputFile, final InputSmartVideoComponent component) {
        // Blocks the calling thread until the check has run on the UI thread. With no view under
        // "DATA_VIDEO_VIEW" in the extras, or after an interrupt, the answer is false, which makes
        // processVideoClip crop the clip.
        final BaseVideoView videoView = (BaseVideoView) component.getExtras().get("DATA_VIDEO_VIEW");
        final AtomicBoolean result = new AtomicBoolean(false);
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null) {
                        result.set(videoView.supportAdaptivePlayback(inputFile.getAbsolutePath()));
                    }
                    countDownLatch.countDown();
                }
            });
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.get();
    }

    private void convertImageToVideo(final InputSmartVideoComponent component, final OnHandleListener listener, final InputBean inputBean, final String imgPath, final File outputFile) {
        // The component's hashCode keeps this temporary path distinct per component.
        final String wtpVideoPath = VideoEditOptions.getResAbsolutePath(workDir, "img_to_video_wtp_" + component.hashCode() + ".mp4");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final ImageToVideoProcessor composer = new ImageToVideoProcessor(appContext);
        composer.setFrameRate(30.0F);
        composer.setMediaListener(new IMediaListener() {
            @Override
            public void onProgress(float progress) {
                // Logs conversion progress as a percentage-style figure with two decimals.
                KLog.info("InputSmartVideoHandler", "图片转视频进度: %.2f", progress);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are reported on the main thread, where the composer is also released and
                // the latch opened.
                hasError = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(component, new VideoEditException("图片转视频失败(" + errorCode + "),", errorMessage));
                        composer.release();
                        countDownLatch.countDown();
                    }
                });
            }

            @Override
            public void onExtraInfo(int infoType, String info) {

            }

            // After the latch opens, the copy from the temporary path to outputFile is posted to
            // the main thread.
            @Override
            public void onEnd() {
                composer.release();
                countDownLatch.countDown();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        copyVideoFile(component, listener, inputBean, wtpVideoPath, outputFile);
                    }
                });
            }
        });
        // The single image is shown for the duration, and at the size, that the probe of
        // outputFile reports.
        MediaInfo inputFileInfo = MediaProbe.getMediaInfo(outputFile.getAbsolutePath(), false);
        List<ImageSegment> imgPathList = new ArrayList<>();
        imgPathList.add(new ImageSegment(imgPath, (float) inputFileInfo.duration));
        composer.setImages(imgPathList);
        composer.setOutputSize(inputFileInfo.width, inputFileInfo.height);
        composer.setOutputPath(outputFile.getAbsolutePath());
        composer.start();
        try {
            // Blocks until onEnd or onError opens the latch, so this must not run on the main
            // thread, which has to process the posted error callback.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the transition list from scratch on each call.
     */
    private void buildTransitions(VideoConfig videoConfig, InputBean inputBean) {
        videoConfig.transitions.clear();
        if (inputBean.autoTransition) {
            for (VideoEffectConfig video : videoConfig.videos) {
                // In automatic mode every video gets one entry. A video that can't be probed, or
                // is shorter than 0.5, gets an empty name, an empty path and zero duration.
                MediaInfo inputFileInfo = MediaProbe.getMediaInfo(VideoEditOptions.getResAbsolutePath(workDir, video.filePath), false);
                String transitionName = "";
                String transitionPath = "";
                int duration = 0;
                if (inputFileInfo != null && inputFileInfo.duration >= 0.5) {
                    transitionName = pickRandomTransition();
                }
                if (!transitionName.isEmpty()) {
                    transitionPath = VideoEditOptions.getResAbsolutePath(workDir, transitionName);
                    // Picked transitions last 300.
                    duration = 300;
                }
                videoConfig.transitions.add(new VideoConfig.GLTransition(transitionName, transitionPath, duration));
            }
            // Dropping the first entry leaves one fewer transition than videos. For example, three
            // videos yield the entries of the second and third.
            if (videoConfig.transitions.size() > 0) {
                videoConfig.transitions.remove(0);
            }
        } else {
            // Otherwise the transitions are copied from the videoConfig already in uiinfo.conf.
            // Each name is resolved against workDir, and an empty name keeps an empty path. A
            // missing section leaves the list empty.
            final String filePath = VideoEditOptions.getResAbsolutePath(workDir, "uiinfo.conf");
            try {
                JSONObject jsonConf = new JSONObject(com.yy.bi.videoeditor.utils.FileUtils2.readAsString(filePath));
                JSONObject jsonVideoConf = jsonConf.optJSONObject("videoConfig");
                if (jsonVideoConf == null) {
                    return;
                }
                JSONArray jsonTransitions = jsonVideoConf.optJSONArray("transitions");
                if (jsonTransitions == null) {
                    return;
                }
                for (int i = 0; i < jsonTransitions.length(); i++) {
                    final JSONObject item = jsonTransitions.getJSONObject(i);
                    String transition = item.optString("name");
                    long duration = item.optLong("duration", 0);
                    String transitionFilePath = "";
                    if (!StringUtils2.isEmpty(transition)) {
                        transitionFilePath = VideoEditOptions.getResAbsolutePath(workDir, transition);
                    }
                    videoConfig.transitions.add(new VideoConfig.GLTransition(transition, transitionFilePath, duration));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces only the videoConfig key of uiinfo.conf and keeps its other keys as read.
     */
    private void saveVideoConfig(VideoConfig videoConfig) {
        final String filePath = VideoEditOptions.getResAbsolutePath(workDir, "uiinfo.conf");
        final JSONObject jsonConf = readJsonFile(filePath);
        JSONObject jsonVideoConf = jsonConf.optJSONObject("videoConfig");
        try {
            jsonConf.put("videoConfig", new JSONObject(videoConfig.getJson()));
            writeJsonFile(jsonConf, filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean writeJsonFile(JSONObject jsonObject, String filePath) {
        if (filePath != null && filePath.length() != 0 && jsonObject != null) {
            try (FileWriter file = new FileWriter(filePath)) {
                String jsonData = jsonObject.toString();
                // Removes every backslash from the serialized text, so the escaped slashes
                // org.json writes in paths ("\/") come out as plain "/".
                jsonData = jsonData.replace("\\", "");
                file.write(jsonData);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void processVideoClip(final InputSmartVideoComponent component, final OnHandleListener listener, int index, String multiPath) {
        final InputBean inputBean = component.getInputBean();
        final File inputFile = new File(multiPath);
        // The clip is stored as "<multiDir>/<index>.mp4", relative to workDir.
        final String resRelativePath = inputBean.multiDir + File.separator + getClipFileName(index);
        final File outputFile = new File(VideoEditOptions.getResAbsolutePath(workDir, resRelativePath));

        // The video entry is added before any processing, so videos follow call order and count
        // stays equal to the list size even when this clip later fails.
        VideoEffectConfig videoEffect = new VideoEffectConfig();
        videoEffect.filePath = resRelativePath;
        videoConfig.videos.add(videoEffect);
        videoConfig.count = videoConfig.videos.size();

        // Any old file at the output path is deleted first.
        FileUtils2.deleteFile(outputFile);

        final boolean isAdaptivePlaybackSupport = checkAdaptivePlayback(inputFile, component);
        // 不支持 adaptive playback 或第一个视频时进行裁剪
        final boolean isAdaptivePlaybackSupportFix = !isAdaptivePlaybackSupport || index == 0;
        if (isMp4Path(inputFile.getAbsolutePath())) {
            // 转码
            if (needsTranscode(inputFile, component)) {
                KLog.info("InputSmartVideoHandler", "Before transcode");
                boolean isTranscodeSuccess = transcodeVideo(inputFile, outputFile);
                KLog.info("InputSmartVideoHandler", "After transcode");
                if (!isTranscodeSuccess) {
                    listener.onError(component, new VideoEditException("transcode video fail", ""));
                    return;
                }
            }
            copyVideoFile(component, listener, inputBean, inputFile.getAbsolutePath(), outputFile);
        } else {
            // 图转视频
            convertImageToVideo(component, listener, inputBean, inputFile.getAbsolutePath(), outputFile);
        }

        // Target size is the template's width and height from the input bean.
        final int videoFixWidth = inputBean.width;
        final int videoFixHeight = inputBean.height;
        MediaInfo inputFileInfo = MediaProbe.getMediaInfo(outputFile.getAbsolutePath(), false);
        int inputVideoWidth = 0;
        int inputVideoHeight = 0;
        if (inputFileInfo != null) {
            inputVideoWidth = inputFileInfo.width;
            inputVideoHeight = inputFileInfo.height;
            // For a 90 or 270 degree rotation the stored size is swapped, so 1920x1080 becomes
            // 1080x1920, the size as shown.
            if (inputFileInfo.rotation == 90 || inputFileInfo.rotation == 270) {
                inputVideoWidth = inputFileInfo.height;
                inputVideoHeight = inputFileInfo.width;
            }
        } else {
            listener.onError(component, new VideoEditException("could not read video", inputFile.getAbsolutePath()));
        }
        // VideoUtils.fitRect computes this region from the oriented source size and the target
        // size.
        VideoConfig.GLRect clipRect = VideoUtils.fitRect(inputVideoWidth, inputVideoHeight, videoFixWidth, videoFixHeight);
        // When cropping, the file is cropped to the region and scaled to the target size in place.
        // The recorded rect then spans the whole source size.
        if (isAdaptivePlaybackSupportFix) {
            cropVideo(outputFile.getAbsolutePath(), outputFile.getAbsolutePath(), new Rect((int) clipRect.left, (int) clipRect.top, (int) clipRect.right, (int) clipRect.bottom), videoFixWidth, videoFixHeight);
            clipRect = new VideoConfig.GLRect(0.0, 0.0, inputVideoWidth, inputVideoHeight);
        }
        // Stored normalized, with bottom and top swapped. A 1080x1920 clip that was cropped
        // records (0/1080, 1920/1920, 1080/1080, 0/1920) = (0, 1, 1, 0).
        videoConfig.cliprects.add(new VideoConfig.GLRect(clipRect.left / inputVideoWidth, clipRect.bottom / inputVideoHeight, clipRect.right / inputVideoWidth, clipRect.top / inputVideoHeight));
    }

    private String getClipFileName(int index) {
        // Index 2 gives "2.mp4".
        return String.valueOf(String.format(Locale.US, "%s.mp4", index));
    }

    private void cropVideo(final String inputFilePath, String outputFilePath, Rect cropRect, int fixWidth, int fixHeight) {
        // Input and output are the same path here, so the transcoder reads a copy, e.g. "0_.mp4"
        // for "0.mp4".
        final String tempFilePath = inputFilePath.replace(".mp4", "_.mp4");
        FileUtils.copy(inputFilePath, tempFilePath);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Crops to cropRect, scales to the target size and keeps audio. Success and failure both
        // only open the latch.
        VideoTranscodeHelper.Builder
                .newBuilder()
                .setPaths(tempFilePath, outputFilePath)
                .setAudio(true)
                .setCropRect(cropRect)
                .setScale(new Size(fixWidth, fixHeight))
                .build()
                .transcode()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        countDownLatch.countDown();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error suffix tells cases apart: (1) source not found, (2) other I/O failure, (3) any
     * other exception.
     */
    private void copyVideoFile(final InputSmartVideoComponent component, final OnHandleListener listener, InputBean inputBean, String wtpVideoPath, File outputFile) {
        try {
            com.yy.bi.videoeditor.utils.FileUtils2.copyFile(new File(wtpVideoPath), outputFile);
        } catch (FileNotFoundException e) {
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    private boolean needsTranscode(File inputFile, InputSmartVideoComponent component) {
        //non h264 need transcode
        final MediaInfo mediaInfo = MediaProbe.getMediaInfo(inputFile.getAbsolutePath(), false);
        // A clip needs transcoding when its codec name isn't "h264" or its rotation is non-zero.
        // For example, h264 with rotation 90 is transcoded.
        if (!mediaInfo.videoCodec.equals("h264")) {
            return true;
        }
        if (mediaInfo.rotation != 0) {
            return true;
        }
        return false;
    }

    private boolean transcodeVideo(File inputFile, File outputFile) {
        // A one-element array lets the callback set the result. It stays false on error or
        // interrupt.
        final boolean[] result = {false};
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            VideoTranscodeHelper.Builder
                    .newBuilder()
                    .setPaths(inputFile.getAbsolutePath(), outputFile.getAbsolutePath())
                    .setAudio(true)
                    .build()
                    .transcode()
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isOK) throws Exception {
                            result[0] = isOK;
                            countDownLatch.countDown();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            countDownLatch.countDown();
                        }
                    });
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Reads the file in 1024-character chunks and parses the whole text as one JSON object. Any
     * failure is logged through the report service and null is returned.
     */
    private JSONObject loadJsonFile(String vjson) {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(vjson);
            StringBuilder stringBuilder = new StringBuilder();
            char[] chars = new char[1024];
            int len;
            while ((len = fileReader.read(chars)) > 0) {
                stringBuilder.append(chars, 0, len);
            }
            String json = stringBuilder.toString();
            fileReader.close();
            return new JSONObject(json);
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void reportCost(InputSmartVideoComponent component, long startTime) {
    }
}
