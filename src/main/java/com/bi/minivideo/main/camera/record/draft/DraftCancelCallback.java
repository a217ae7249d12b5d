/*
 * Cancel handler for the draft prompt dialog that drops the draft, reports a cancel with no draft
 * to the helper's listener, and clears the global has-draft flag.
 */
package com.bi.minivideo.main.camera.record.draft;

import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.minivideo.draft.Draft;
import com.bi.minivideo.draft.DraftManager;

class DraftCancelCallback extends ConfirmDialog.Builder.OnCancelListener {
    final DraftPromptDialogHelper helper;
    final boolean isPublishDraft;
    final Draft draft;

    DraftCancelCallback(DraftPromptDialogHelper helper, boolean isPublishDraft, Draft draft) {
        this.helper = helper;
        this.isPublishDraft = isPublishDraft;
        this.draft = draft;
    }

    @Override
    public void onCancel() {
        // Publish drafts are kept; only other drafts are discarded by id.
        if (!isPublishDraft) {
            helper.draftManager.discardDraft(draft.draftId);
        }
        if (helper.listener != null) {
            helper.listener.onDialogConfim(true, null);
        }
        DraftManager.setHasDraft(false);
    }
}
