/*
 * Carries out the option chosen in the comment tip, reaching the adapter and comment through the
 * listener's fields. Delete and report go through the adapter's confirm dialogs only for a
 * logged-in user, otherwise the login screen opens. Copy needs no login.
 */
package com.duowan.bi.news;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;

class TipCallback implements NewsCommentTip.TipReportCallBack {
    final CommentLongClickListener listener;

    TipCallback(CommentLongClickListener listener) {
        this.listener = listener;
    }

    // 1: delete, 2: report, 3: copy
    @Override
    public void onTipCallback(int type) {
        if (type == 1) {
            if (UserModel.isLogined()) {
                listener.adapter.showDeleteDialog(listener.comment);
            } else {
                ImageViewerLauncher.openLogin(listener.adapter.activity);
            }
        } else if (type == 2) {
            if (UserModel.isLogined()) {
                listener.adapter.showReportDialog(listener.comment);
            } else {
                ImageViewerLauncher.openLogin(listener.adapter.activity);
            }
        } else if (type == 3) {
            // Copies the comment text directly, with no dialog.
            listener.adapter.copyToClipboard(listener.comment.sContent);
        }
    }
}
