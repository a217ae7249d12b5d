/*
 * Shared state for the draft prompt dialog callbacks, which read its package-visible listener and
 * draft manager directly and call back into launchDraft and sendStatistic. The listener is
 * optional and may stay null, so each callback checks it before use.
 */
package com.bi.minivideo.main.camera.record.draft;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.bi.basesdk.app.AppContextHolder;
import com.bi.basesdk.hiido.IHiidoStatisticCore;
import com.bi.minivideo.draft.Draft;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.launcher.ActivityLauncher;

import javax.annotation.Nullable;

public class DraftPromptDialogHelper {
    OnDialogConfirmListener listener;
    DraftManager           draftManager;
    private AppCompatActivity activity;

    public DraftPromptDialogHelper(AppCompatActivity activity) {
        draftManager = new DraftManager();
        this.activity = activity;
    }

    public void setListener(OnDialogConfirmListener onDialogConfirmListener) {
        this.listener = onDialogConfirmListener;
    }

    void launchDraft(Draft draft) {
        // Type 16 opens the record screen, 32 and 49 open the edit screen, and any other type
        // launches nothing.
        if (draft.type == 16) {
            ActivityLauncher.startRecordWithDraft(activity, draft.draftId);
        } else if (draft.type == 32 || draft.type == 49) {
            ActivityLauncher.startEditWithDraft((Context) activity, 2, draft.draftId);
        }
    }

    final void sendStatistic() {
        // Sends a fixed pair of event codes tagged with the current user id.
        tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20802", "0002");
    }

    public interface OnDialogConfirmListener {
        void onDialogConfim(boolean isCancel, @Nullable Draft draft);
    }

}
