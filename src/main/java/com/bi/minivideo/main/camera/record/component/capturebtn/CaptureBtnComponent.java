/*
 * Toggles recording from record_capture_btn. On each tap it looks up RecordProcessComponent by
 * name and asks whether it is recording, then stops or starts it. The recording hooks mark the
 * button selected while a segment records. On stop and on resume, the button's alpha is set from
 * the model's captureBtnEnable.
 */
package com.bi.minivideo.main.camera.record.component.capturebtn;

import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.yy.mobile.util.CommonUtils;

/**
 * The capture button: a tap starts a segment, the next tap ends it.
 */
public class CaptureBtnComponent extends RecordComponent {
    private View captureBtn;

    @Override
    public String getComponentName() {
        return "CaptureBtnComponent";
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        captureBtn = view.findViewById(R.id.record_capture_btn);
        captureBtn.setOnClickListener(v -> {
            if (CommonUtils.isFastClick(500)) {
                return;
            }
            RecordProcessComponent process = (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
            // With no component registered under that name, the tap does nothing.
            if (process == null) {
                return;
            }
            if (process.isRecording()) {
                process.stopRecord();
            } else {
                process.startRecord();
            }
        });
    }

    @Override
    public void onRecordStart() {
        captureBtn.setSelected(true);
    }

    @Override
    public void onRecordStop() {
        // captureBtnEnable sets only the alpha here, 1 when true and 0.4 when false; the click
        // listener does not read it.
        captureBtn.setSelected(false);
        captureBtn.setAlpha(recordModel.captureBtnEnable ? 1f : 0.4f);
    }

    @Override
    public void onResume() {
        captureBtn.setAlpha(recordModel.captureBtnEnable ? 1f : 0.4f);
    }
}
