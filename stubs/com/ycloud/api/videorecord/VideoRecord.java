// Stand-in for the YY video SDK (not served): the camera recorder. There is no camera here: the preview "starts" (listeners hear so), a recording keeps time (start, progress in seconds every 100 ms, stop) and, when it stops, leaves a placeholder clip of the segment's length (MediaJobs.writeVideo) at the output path; snapshots are plain black JPEGs. Settings are kept.
package com.ycloud.api.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ycloud.api.config.AspectRatioType;
import com.ycloud.api.config.ResolutionType;
import com.ycloud.api.process.MediaJobs;
import com.ycloud.facedetection.IFaceDetectionListener;
import com.ycloud.gpuimagefilter.filter.FilterSessionWrapper;
import com.ycloud.mediarecord.VideoRecordException;
import com.ycloud.toolbox.camera.core.ICameraEventCallback;

import java.io.IOException;

/**
 * Simulates a camera recorder driven through the main thread's Looper. recordStartedAt holds the
 * uptime at which the current segment began, or -1 when idle, so a second startRecord is ignored
 * and stop does nothing when idle. While recording, the progress Runnable re-posts itself every
 * 100 ms and reports getRecordTime in seconds, until stop removes it. Each stop adds the segment's
 * length to recordedMs, which setStartPosition seeds and reset clears, so getRecordTime is that
 * total plus the running segment: 3000 ms seeded plus a 1500 ms segment reads 4500. Clip and
 * snapshot files are written on the caller's thread, and listeners are called on the main thread.
 */
public class VideoRecord {
    public interface BlurBitmapCallBack {
        void onBlurBitmap(Bitmap bitmap);
    }

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable progress = this::reportProgress;
    private final FilterSessionWrapper recordFilterSessionWrapper = new FilterSessionWrapper();
    private CameraDataUtils.CameraFacing cameraFacing = CameraDataUtils.CameraFacing.FacingFront;
    private CameraDataUtils.FlashMode flashMode = CameraDataUtils.FlashMode.FlashOff;
    private IVideoRecordListener recordListener;
    private IAudioRecordListener audioRecordListener;
    private IPreviewSnapshotListener previewSnapshotListener;
    private MediaRecordErrorListener errorListener;
    private ICameraEventCallback cameraEventCallback;
    private IFaceDetectionListener faceDetectionListener;
    private IMediaInfoRequireListener mediaInfoRequireListener;
    private String outputPath;
    private String backgroundMusic;
    private float recordSpeed = 1f;
    private boolean enableAudioRecord = true;
    private long recordedMs;
    private long recordStartedAt = -1;
    private int zoom;

    public VideoRecord(Context context, VideoSurfaceView surfaceView, ResolutionType resolution) {
    }

    public FilterSessionWrapper getRecordFilterSessionWrapper() {
        return recordFilterSessionWrapper;
    }

    public void setRecordListener(IVideoRecordListener listener) {
        this.recordListener = listener;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.audioRecordListener = listener;
    }

    public void setPreviewSnapshotListener(IPreviewSnapshotListener listener) {
        this.previewSnapshotListener = listener;
    }

    public void setMediaRecordErrorListener(MediaRecordErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCameraEventCallback(ICameraEventCallback callback) {
        this.cameraEventCallback = callback;
    }

    public void setFaceDetectionListener(IFaceDetectionListener listener) {
        this.faceDetectionListener = listener;
    }

    public void setMediaInfoRequireListener(IMediaInfoRequireListener listener) {
        this.mediaInfoRequireListener = listener;
    }

    public void setBlurBitmapCallBack(BlurBitmapCallBack callBack) {
    }

    public void setCameraFacing(CameraDataUtils.CameraFacing facing) {
        this.cameraFacing = facing;
    }

    public CameraDataUtils.CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == CameraDataUtils.CameraFacing.FacingFront
                ? CameraDataUtils.CameraFacing.FacingBack : CameraDataUtils.CameraFacing.FacingFront;
        openCamera();
    }

    public void setFlashMode(CameraDataUtils.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setAspectRatio(AspectRatioType type, int offsetX, int offsetY) {
    }

    public void setVideoSize(int width, int height) {
    }

    public void setOutputSize(int width, int height) {
    }

    public void resetOutputSize() {
    }

    public void setVideoScale(float scale) {
    }

    public void setVideoOrientation(int orientation) {
    }

    public void setVideoMode(int mode) {
    }

    public void setVideoMode(boolean videoOutput) {
    }

    public void setVideoFlag(boolean flag) {
    }

    public void setYyVersion(String version) {
    }

    public void setEnableAudioRecord(boolean enable) {
        this.enableAudioRecord = enable;
    }

    public void setBackgroundMusic(String path, long startMs, long lengthMs, boolean loop, long delayMs) {
        this.backgroundMusic = path;
    }

    public void setRecordSpeed(float speed) {
        this.recordSpeed = speed;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /** Where the recorded time starts (ms). */
    public void setStartPosition(long positionMs) {
        recordedMs = positionMs;
    }

    /** No face data is used here; 0 means taken. */
    public int setFaceData(float[] faceData, int width) {
        return 0;
    }

    public int getMaxZoom() {
        return 0;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void focusAndMetering(float x, float y, boolean lock) {
    }

    /** Ends a tap focus (the camera goes back to continuous focus). */
    public void cancelFocusAndMetering() {
    }

    public void prepare() {
    }

    private void openCamera() {
        ICameraEventCallback callback = cameraEventCallback;
        CameraDataUtils.CameraFacing facing = cameraFacing;
        if (callback != null) {
            main.post(() -> callback.onCameraOpenSuccess(facing));
        }
    }

    public void startPreview(IVideoPreviewListener listener) throws VideoRecordException {
        openCamera();
        if (listener != null) {
            main.post(listener::onStart);
        }
    }

    public void onPause() {
        stop(true);
    }

    public void onResume() throws VideoRecordException {
        openCamera();
    }

    public void startRecord() {
        if (recordStartedAt >= 0) {
            return;
        }
        recordStartedAt = SystemClock.uptimeMillis();
        IVideoRecordListener listener = recordListener;
        if (listener != null) {
            main.post(() -> listener.onStart(true));
        }
        main.postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    private void reportProgress() {
        IVideoRecordListener listener = recordListener;
        if (recordStartedAt < 0) {
            return;
        }
        if (listener != null) {
            listener.onProgress(getRecordTime() / 1000f);
        }
        main.postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    /** Stops the recording; its placeholder clip is left at the output path. */
    public void pauseRecord() {
        stop(false);
    }

    public void finishRecord() {
        stop(false);
    }

    private void stop(boolean quiet) {
        if (recordStartedAt < 0) {
            return;
        }
        long segmentMs = SystemClock.uptimeMillis() - recordStartedAt;
        recordedMs += segmentMs;
        recordStartedAt = -1;
        main.removeCallbacks(progress);
        boolean written = writeClip(outputPath, segmentMs);
        IVideoRecordListener listener = recordListener;
        if (listener != null) {
            main.post(() -> listener.onStop(written));
        }
    }

    private static boolean writeClip(String path, long durationMs) {
        try {
            MediaJobs.writeVideo(path, durationMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void reset() {
        stop(true);
        recordedMs = 0;
    }

    /** Recorded time so far in ms. */
    public long getRecordTime() {
        return recordedMs + (recordStartedAt >= 0 ? SystemClock.uptimeMillis() - recordStartedAt : 0);
    }

    public void takePreviewSnapshot(String path, int width, int height, int type, int quality, boolean flip) {
        IPreviewSnapshotListener listener = previewSnapshotListener;
        int result;
        try {
            MediaJobs.writeImage(path, width, height);
            result = 0;
        } catch (IOException e) {
            result = -1;
        }
        int answer = result;
        if (listener != null) {
            main.post(() -> listener.onScreenSnapshot(answer, path));
        }
    }

    public void takeOriginalPreviewSnapshot(String path, int width, int height, int type, int quality, boolean flip) {
        takePreviewSnapshot(path, width, height, type, quality, flip);
    }

    /** Writes the recorded part startMs .. endMs to videoPath; there is nothing recorded here, so nothing is written (-1). */
    public int startVideoOutput(String videoPath, long startMs, long endMs, boolean defaultDirection, long frameTime) {
        return -1;
    }

    public int startVideoOutputWithAudio(String videoPath, long startMs, long endMs, boolean defaultDirection,
                                         long frameTime, boolean withAudio) {
        return -1;
    }

    public void release() {
        stop(true);
        ICameraEventCallback callback = cameraEventCallback;
        CameraDataUtils.CameraFacing facing = cameraFacing;
        if (callback != null) {
            main.post(() -> callback.onCameraRelease(facing));
        }
    }
}
