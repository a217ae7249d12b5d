/*
 * Handles the AuthorInfoRequest answer for a UserDraftListActivity, writing the author's nickname
 * both into the header text view and into the title.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.request.AuthorInfoRequest;
import com.duowan.bi.wup.ZB.DraftAuthorInfo;

/**
 * The author's card as the server has it now: the name in the header and the title.
 */
class AuthorInfoListener extends WeakHolder<UserDraftListActivity> implements ProtoCallback2 {

    AuthorInfoListener(UserDraftListActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(ProtoResponse response) {
        UserDraftListActivity activity = get();
        // An answer for an activity that is gone or destroyed is dropped, so no view of a closed
        // screen is touched.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        DraftAuthorInfo info = response.getResponse(AuthorInfoRequest.class);
        // Without info, for example after a failed request, the old name stays and no error is
        // shown.
        if (info != null) {
            activity.nicknameTv.setText(info.sNickname);
            activity.setTitleText(info.sNickname);
        }
    }
}
