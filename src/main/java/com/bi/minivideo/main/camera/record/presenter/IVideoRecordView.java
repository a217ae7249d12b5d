package com.bi.minivideo.main.camera.record.presenter;

import android.graphics.Bitmap;

import com.bi.minivideo.main.camera.record.model.RecordModel;

/**
 * The record page as its presenter sees it.
 */
public interface IVideoRecordView {

    RecordModel getRecordModel();

    /**
     * Whether the recorder could be set up (camera opened).
     */
    void onInitVideoRecord(boolean ret);

    void onRecordStart();

    /**
     * Recorded time of the current segment, ms.
     */
    void onRecordProgress(float duration);

    void onRecordStop();

    void onRecordError(int error);

    /**
     * The model changed: store it in the draft.
     */
    void flushRecordModel();

    /**
     * The last frame of the segment just recorded, for the shadow overlay.
     */
    void setCurrentShadowBitmap(Bitmap bitmap);
}
