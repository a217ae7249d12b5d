/*
 * Confirm handler that first opens the draft's record or edit screen through the helper, then
 * tells the listener the dialog was confirmed with that draft; the launch runs even with no
 * listener.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.minivideo.draft.Draft;

class DraftOpenConfirmCallback extends ConfirmDialog.Builder.OnConfirmListener {
    final DraftPromptDialogHelper helper;
    final Draft draft;

    DraftOpenConfirmCallback(DraftPromptDialogHelper helper, Draft draft) {
        this.helper = helper;
        this.draft = draft;
    }

    @Override
    public void onConfirm() {
        helper.launchDraft(draft);
        if (helper.listener != null) {
            helper.listener.onDialogConfim(false, draft);
        }
    }
}
