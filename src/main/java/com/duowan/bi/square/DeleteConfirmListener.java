/*
 * Answers the delete confirmation sheet on a DraftDetailActivity: it closes the sheet and, only
 * when the choice is confirmed and the activity is still live, calls deleteDraft.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.view.ActionSheetDialog;

/**
 * 删除投稿: on confirm the draft is deleted.
 */
class DeleteConfirmListener extends WeakHolder<DraftDetailActivity> implements ActionSheetDialog.OnActionClickListener {
    private final ActionSheetDialog sheetDialog;

    DeleteConfirmListener(DraftDetailActivity activity, ActionSheetDialog sheetDialog) {
        super(activity);
        this.sheetDialog = sheetDialog;
    }

    @Override
    public void onActionClick(ActionSheetDialog dialog, boolean confirmed) {
        // Dismisses the sheet given to the constructor, not the dialog passed in. It does so
        // first, so the sheet closes even when the activity is gone or the choice is cancel.
        sheetDialog.dismiss();
        DraftDetailActivity activity = get();
        if (confirmed && activity != null && !activity.isDestroyed()) {
            activity.deleteDraft();
        }
    }
}
