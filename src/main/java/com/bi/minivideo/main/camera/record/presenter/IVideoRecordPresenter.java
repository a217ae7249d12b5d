package com.bi.minivideo.main.camera.record.presenter;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig;
import com.ycloud.api.videorecord.CameraDataUtils;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.api.videorecord.VideoSurfaceView;
import com.ycloud.facedetection.IFaceDetectionListener;
import com.ycloud.gpuimagefilter.filter.FilterSessionWrapper;
import com.yy.bi.videoeditor.orangefilter.OFEventCallBackManager;

/**
 * What the record page asks of its recorder: the camera, recording into segment files, speed,
 * flash, stickers and the filter session.
 */
public interface IVideoRecordPresenter {

    void initVideoRecord(VideoSurfaceView videoGLView, int surfaceWidth, int surfaceHeight, int height, int width, boolean isFrontFacing);

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * 6 before the first segment, 2 while recording, 3 when paused.
     */
    int getCaptureState();

    void setCaptureState(int captureState);

    /**
     * 1 front camera, 0 back camera.
     */
    int getCurCamera();

    boolean switchCamera();

    FilterSessionWrapper getFilterSessionWrapper();

    boolean getRecordState();

    void setRecordOutputFile(String filePath);

    boolean startRecord();

    boolean pauseRecord();

    void setRecordSpeed(float recordSpeed);

    void setEnableAudioRecord(boolean enable);

    void setFlashMode(CameraDataUtils.FlashMode flashMode);

    void setShadow(boolean shadow);

    void setFaceDetectionListener(IFaceDetectionListener l);

    void setMediaInfoRequireListener(IMediaInfoRequireListener l);

    void setStickerEffectFilePath(String sticker, GroupExpandJson.ExpressionType type, OFEventCallBackManager eventCallBackManager);

    void setEncodeType(int type);

    /**
     * The beat configuration of the chosen music.
     */
    io.reactivex.Observable<MusicBeatConfig> parseBeatConfig();
}
