/*
 * Shows the record-screen entry for picking a local video and opens it on tap. The icon and its
 * text label share the same 800 ms debounced handler and are hidden or shown together, with
 * entryView's visibility deciding whether a change is made. Opening reports an event, asks the
 * hosting RecordActivity to open local video, and then asks NewMaterialMvEntryComponent, found
 * through the component manager, to close its guide. The entry is hidden once recorded clips exist
 * and shown again when the capture UI resets.
 */
package com.bi.minivideo.main.camera.record.component.localvideo;

import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.material.NewMaterialMvEntryComponent;
import com.bi.utils.HiidoReporter;
import com.yy.mobile.util.CommonUtils;

import java.util.HashMap;

public class LocalVideoComponent extends RecordComponent {
    private View entryView;
    private View entryTextView;

    @Override
    public void initView(View view) {
        super.initView(view);
        entryView = view.findViewById(R.id.local_video_entry);
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the text label, taps within 800 ms of the previous one are dropped.
                if (CommonUtils.isFastClick(800)) {
                    return;
                }
                openLocalVideo();
            }
        });
        entryTextView = view.findViewById(R.id.local_video_entry_text);
        entryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick(800)) {
                    return;
                }
                openLocalVideo();
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so both views keep their layout space; only entryView is
     * checked, which relies on the two views always changing together.
     */
    public void hideEntry() {
        if (entryView.getVisibility() == View.VISIBLE) {
            entryView.setVisibility(View.INVISIBLE);
            entryTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void openLocalVideo() {
        HiidoReporter.INSTANCE.reportEvent("14101", "0020", new HashMap<>());
        // Outside RecordActivity nothing is opened, but the other component's guide is still asked
        // to close.
        if (activity instanceof RecordActivity) {
            ((RecordActivity) activity).openLocalVideo(false);
        }
        closeMvEntryGuide();
    }

    private void closeMvEntryGuide() {
        // The string must match the one that component returns from getComponentName; a null
        // result or a different type is skipped.
        RecordComponent component = componentManager.getComponent("NewMaterialMvEntryComponent");
        if (component != null && component instanceof NewMaterialMvEntryComponent) {
            ((NewMaterialMvEntryComponent) component).hideGuideIfForced();
        }
    }

    public void updateEntryVisibility() {
        if (recordModel.mBreakPoints > 0) {
            // 如果已经有视频片段了，就不能打开本地视频
            if (entryView.getVisibility() == View.VISIBLE) {
                entryView.setVisibility(View.INVISIBLE);
                entryTextView.setVisibility(View.INVISIBLE);
            } // 要么不显示，要么不操作
        } else {
            if (entryView.getVisibility() != View.VISIBLE) {
                entryView.setVisibility(View.VISIBLE);
                entryTextView.setVisibility(View.VISIBLE);
            }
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

    /**
     * Shows the entry without checking mBreakPoints, unlike updateEntryVisibility.
     */
    @Override
    public void onResetCaptureUI() {
        if (entryView.getVisibility() != View.VISIBLE) {
            entryView.setVisibility(View.VISIBLE);
            entryTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getComponentName() {
        return "LocalVideoComponent";
    }
}
