package com.bi.minivideo.main.camera.record.delegate;

import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.camera.record.component.preview.RecordPreviewComponent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;

/**
 * Looks after the page while a game's Lua steers it: the screen stays on while a segment is
 * recorded, and once the Lua has taken over the page's buttons (onCaptured) they are given back
 * when the expression changes or is taken off (reset).
 */
public class LuaRecordDelegate {

    private final RecordModel recordModel;
    private RecordPresenter presenter;
    private LuaCallBackManager callBackManager;
    private View rootView;
    private BaseActivity activity;
    private boolean captured;

    public LuaRecordDelegate(RecordModel recordModel, RecordPresenter presenter, LuaCallBackManager callBackManager,
                             View rootView, BaseActivity activity) {
        this.recordModel = recordModel;
        this.presenter = presenter;
        this.callBackManager = callBackManager;
        this.rootView = rootView;
        this.activity = activity;
    }

    /**
     * The Lua changed what the page's buttons may do.
     */
    public void onCaptured() {
        captured = true;
    }

    /**
     * Gives the page its buttons back if a Lua had taken them over.
     */
    public void reset() {
        if (!captured) {
            return;
        }
        captured = false;
        recordModel.captureBtnEnable = true;
        recordModel.captureBtnEnableHint = null;
        recordModel.captureMaxTimeEnable = true;
        recordModel.focusEnable = true;
        recordModel.touchEnable = true;
        recordModel.previewBtnEnable = true;
        recordModel.musicBtnEnable = true;
        if (recordModel.recordComponentManager == null) {
            return;
        }
        RecordPreviewComponent preview = (RecordPreviewComponent) recordModel.recordComponentManager
                .getComponent(RecordPreviewComponent.class.getSimpleName());
        if (preview != null) {
            preview.setPreviewBtnEnable(true);
        }
        MusicEntryComponent musicEntry = (MusicEntryComponent) recordModel.recordComponentManager
                .getComponent(MusicEntryComponent.class.getSimpleName());
        if (musicEntry != null) {
            musicEntry.restoreMusicEntry();
        }
    }

    public void onPreStartRecord() {
        setKeepScreenOn(true);
    }

    public void onRecordStop() {
        setKeepScreenOn(false);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }

    private void setKeepScreenOn(boolean on) {
        if (rootView != null) {
            rootView.setKeepScreenOn(on);
        }
    }

    public void release() {
        setKeepScreenOn(false);
        rootView = null;
        activity = null;
        presenter = null;
        callBackManager = null;
    }
}
