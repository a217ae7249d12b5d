package com.bi.minivideo.main.camera.record.component;

import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;

/**
 * One part of the record page (a button row, the progress bar, the music entry ...). The
 * RecordComponentManager hands it the page's model, presenter and views, then tells it of the
 * page's lifecycle and of the recording. API is what the component offers the others
 * (createComponentApi).
 */
public abstract class RecordComponent<API> {
    public RecordComponentManager componentManager;
    public RecordModel recordModel;
    public RecordPresenter recordPresenter;
    public RecordApi recordApi;
    public BaseActivity activity;
    public API componentApi;

    /**
     * The name other components look it up by.
     */
    public abstract String getComponentName();

    /**
     * What this component offers the others; null when nothing.
     */
    protected API createComponentApi() {
        return null;
    }

    public API getComponentApi() {
        return componentApi;
    }

    /**
     * Called with the page's root view when the component is added: find and set up the views.
     */
    public void initView(View view) {
    }

    /**
     * Called right after initView.
     */
    public void onViewCreated(View rootView) {
    }

    /**
     * Called after onViewCreated, once the component's own views are set up.
     */
    public void onInitView(View rootView) {
    }

    /**
     * All components have been added.
     */
    public void onComponentsReady() {
    }

    public void onUIReady() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * A draft was opened and its state put into the model.
     */
    public void onRestore() {
    }

    public void onPreStartRecord() {
    }

    public void onRecordStart() {
    }

    public void onPreStopRecord() {
    }

    public void onRecordStop() {
    }

    /**
     * The recording reached its longest time or was finished by the user.
     */
    public void onRecordFinish() {
    }

    public void onDeleteSegment() {
    }

    /**
     * All segments are gone; the capture views are back as at the start.
     */
    public void onResetCaptureUI() {
    }

    public void showRecordHomeFragment() {
    }

    public void hideRecordHomeFragment() {
    }
}
