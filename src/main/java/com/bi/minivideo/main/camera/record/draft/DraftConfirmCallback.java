/*
 * Confirm handler that records a statistics event through the helper, then passes the chosen draft
 * to the listener as a non-cancel result; it opens no screen itself.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.minivideo.draft.Draft;

class DraftConfirmCallback extends ConfirmDialog.Builder.OnConfirmListener {
    final DraftPromptDialogHelper helper;
    final Draft draft;

    DraftConfirmCallback(DraftPromptDialogHelper helper, Draft draft) {
        this.helper = helper;
        this.draft = draft;
    }

    @Override
    public void onConfirm() {
        helper.sendStatistic();
        if (helper.listener != null) {
            helper.listener.onDialogConfim(false, draft);
        }
    }
}
