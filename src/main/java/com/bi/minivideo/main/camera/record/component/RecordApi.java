package com.bi.minivideo.main.camera.record.component;

import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;

/**
 * What the components may change of the recorder itself.
 */
public class RecordApi {
    private final RecordModel recordModel;
    private final RecordPresenter presenter;

    public RecordApi(RecordModel recordModel, RecordPresenter presenter) {
        this.recordModel = recordModel;
        this.presenter = presenter;
    }

    /**
     * The recorder's speed level for the next segment.
     */
    public void setRecordSpeed(float speedLevel) {
        presenter.setRecordSpeed(speedLevel);
    }

    /**
     * The speed factor of the next segment: the preview plays at that scale.
     */
    public void updateSpeed(float speed) {
        presenter.setVideoScale(speed);
    }

    public void setShadow(boolean shadow) {
        recordModel.isShadow = shadow;
        presenter.setShadow(shadow);
    }

    /**
     * Face reshaping: thin face and big eyes.
     */
    public void setBeautyFaceEnabled(boolean enabled) {
        presenter.setThinFaceEffect(enabled);
        presenter.setBigEyeEffect(enabled);
    }

    /**
     * The beauty filter of the session.
     */
    public void setBeautyFilterEnabled(boolean enabled) {
        presenter.setFilterEnabled(enabled);
    }

    /**
     * The skin beauty effect.
     */
    public void setBeautyEffectEnabled(boolean enabled) {
        presenter.setBeautyEffect(enabled);
    }
}
