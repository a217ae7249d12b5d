/*
 * Manages a record-screen material entry made of a button, a close button and a text label, which
 * are always shown or hidden together. Tapping the button reports an event and calls
 * jumpToMaterialPage. Tapping close reports an event, stores the CloseMaterialEntry preference and
 * hides the entry. updateEntryVisibility runs at setup and on capture-UI reset: recorded clips
 * hide the entry, and otherwise it is shown only when sEnableFlag is off, the entry was never
 * closed, and the record_material_entry config switch is on.
 */
package com.bi.minivideo.main.camera.record.component.material;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.basesdk.app.AppContextHolder;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.util.pref.CommonPref;

import tv.athena.config.manager.AppConfig;
import tv.athena.klog.api.KLog;

public class MaterialEntryComponent extends RecordComponent {

    private ImageView entryButton;
    private ImageView closeButton;
    private TextView entryText;

    private void jumpToMaterialPage() {
        KLog.info("MaterialEntryComponent", "jumpMaterialPage");
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        entryButton = view.findViewById(R.id.material_entry_btn);
        entryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMaterialPage();
            }
        });
        closeButton = view.findViewById(R.id.close_material_entry_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEntry();
            }
        });
        entryText = view.findViewById(R.id.material_entry_text);
        // Runs the visibility rules only after all three views are assigned, because the rules
        // change each of them.
        updateEntryVisibility();
    }

    public void hideEntry() {
        setEntryVisible(false);
    }

    /**
     * Only acts inside RecordActivity; the stored flag makes every later updateEntryVisibility
     * call return before showing the entry again.
     */
    public void closeEntry() {
        if (activity instanceof RecordActivity) {
            HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0031");
            CommonPref.instance().putBoolean("CloseMaterialEntry", true);
            hideEntry();
        }
    }

    public void openMaterialPage() {
        if (activity instanceof RecordActivity) {
            HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0030");
            jumpToMaterialPage();
        }
    }

    public void updateEntryVisibility() {
        if (recordModel.mBreakPoints > 0) {
            // 如果已经有视频片段了，就不能打开素材入口
            hideEntry();
        } else {
            // Each of these early returns leaves the current visibility as it is instead of hiding
            // the entry.
            if (VideoRecordConstants.sEnableFlag) {
                return;
            }
            if (CommonPref.instance().getBoolean("CloseMaterialEntry", false)) {
                return;
            }
            boolean materialEntrySwitch = AppConfig.getBoolValue("record_material_entry", false);
            if (!materialEntrySwitch) {
                return;
            }
            // The exposure event is reported only when the entry changes from not visible, so
            // repeated updates while it is shown are not counted again.
            if (entryButton.getVisibility() != View.VISIBLE) {
                HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "14101", "0029");
            }
            setEntryVisible(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
    }

    @Override
    public void onResetCaptureUI() {
        updateEntryVisibility();
    }

    /**
     * INVISIBLE keeps the views' layout space when they are hidden.
     */
    private void setEntryVisible(boolean visible) {
        int endVisible = visible ? View.VISIBLE : View.INVISIBLE;
        entryButton.setVisibility(endVisible);
        closeButton.setVisibility(endVisible);
        entryText.setVisibility(endVisible);
    }

    @Override
    public String getComponentName() {
        return "MaterialEntryComponent";
    }
}
