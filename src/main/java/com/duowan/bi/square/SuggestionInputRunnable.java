package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.utils.KeyboardUtils;

/**
 * Puts the focus in the draft's description and shows the keyboard, once the screen has settled.
 */
class SuggestionInputRunnable extends WeakHolder<SubmissionActivity> implements Runnable {

    SuggestionInputRunnable(SubmissionActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        SubmissionActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.suggestionEt.requestFocus();
        KeyboardUtils.showKeyboard(activity, activity.suggestionEt);
    }
}
