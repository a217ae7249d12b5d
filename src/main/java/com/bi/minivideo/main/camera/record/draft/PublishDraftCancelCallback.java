/*
 * Cancel handler for a publish-draft prompt that only reports a cancel with no draft to the
 * listener; the draft and the global has-draft flag stay untouched.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;

class PublishDraftCancelCallback extends ConfirmDialog.Builder.OnCancelListener {
    final DraftPromptDialogHelper helper;

    PublishDraftCancelCallback(DraftPromptDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onCancel() {
        if (helper.listener != null) {
            helper.listener.onDialogConfim(true, null);
        }
    }
}
