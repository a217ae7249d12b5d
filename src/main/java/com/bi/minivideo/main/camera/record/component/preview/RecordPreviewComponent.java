/*
 * Drives record_preview_btn. A tap that passes the repeat guard while previewBtnEnable is true
 * asks RecordProcessComponent to finish the recording. update takes the button's visibility from
 * the segment count and its enabled state and alpha from previewBtnEnable. It runs again on stop,
 * segment delete, draft restore and whenever setPreviewBtnEnable changes the flag.
 */
package com.bi.minivideo.main.camera.record.component.preview;

import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.yy.mobile.util.CommonUtils;

/**
 * The "next" button: finishes the recording and goes on to preview and edit it. It shows once a
 * segment is recorded, unless a game turns it off.
 */
public class RecordPreviewComponent extends RecordComponent {
    private View previewBtn;

    @Override
    public String getComponentName() {
        return "RecordPreviewComponent";
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        previewBtn = view.findViewById(R.id.record_preview_btn);
        previewBtn.setOnClickListener(v -> {
            if (CommonUtils.isFastClick(800) || !recordModel.previewBtnEnable) {
                return;
            }
            RecordProcessComponent process = (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
            if (process != null) {
                process.finishRecord();
            }
        });
        // Sets the first state from the model at once, since no recording hook has run yet.
        update();
    }

    public void setPreviewBtnEnable(boolean enable) {
        recordModel.previewBtnEnable = enable;
        update();
    }

    private void update() {
        // mBreakPoints 0 hides the button and 1 or more shows it; a disabled button stays visible
        // but greyed at 0.4 alpha.
        previewBtn.setVisibility(recordModel.mBreakPoints > 0 ? View.VISIBLE : View.INVISIBLE);
        previewBtn.setEnabled(recordModel.previewBtnEnable);
        previewBtn.setAlpha(recordModel.previewBtnEnable ? 1f : 0.4f);
    }

    @Override
    public void onRecordStart() {
        // Hidden while recording whatever previewBtnEnable says; onRecordStop calls update to
        // bring it back.
        previewBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecordStop() {
        update();
    }

    @Override
    public void onDeleteSegment() {
        update();
    }

    @Override
    public void onRestore() {
        update();
    }
}
