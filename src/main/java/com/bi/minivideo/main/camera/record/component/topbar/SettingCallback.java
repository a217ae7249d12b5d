/*
 * Passes each choice from the recording settings menu on to TopBarComponent and the objects it
 * holds. The auto-stop time goes to recordModel and the progress bar's countdown marker. The delay
 * mode, beauty switch, overlay switch and maximum time mode are handed to the matching component
 * or recordApi calls.
 */
package com.bi.minivideo.main.camera.record.component.topbar;

import android.view.View;

import com.bi.minivideo.main.camera.record.setting.RecordNewSettingMenu;

class SettingCallback implements RecordNewSettingMenu.IRecordNewSettingCallBack {

    final TopBarComponent component;

    SettingCallback(TopBarComponent component) {
        this.component = component;
    }

    @Override
    public void onAutoStopRecordingTime(int progress) {
        component.recordModel.mCountDownProgress = progress;
        // 与最大录制时长相同时，显示 60s
        if (progress == component.recordModel.mCaptureMaxTime) {
            component.getProgressBar().setCountDownPoint(60 * 1 * 1000);
            component.getProgressBar().setCountDownPointVisibility(View.INVISIBLE);
        } else {
            component.getProgressBar().setCountDownPoint(progress);
        }
    }

    @Override
    public void onDelayMode(int delayModel) {
        component.setCaptureReadyMode(delayModel);
    }

    @Override
    public void onBeautyFace(boolean isOn) {
        // One switch turns the face, filter and effect beauty settings on or off together.
        component.recordApi.setBeautyFaceEnabled(isOn);
        component.recordApi.setBeautyFilterEnabled(isOn);
        component.recordApi.setBeautyEffectEnabled(isOn);
    }

    @Override
    public void onShadow(boolean isOn) {
        component.getShadowComponent().setShadow(isOn);
    }

    @Override
    public void onRecordMaxTimeMode(int recordMaxTimeMode) {
        component.updateMaxTimeWithMusic(recordMaxTimeMode);
    }
}
