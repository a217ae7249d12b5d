package com.bi.minivideo.draft;

import com.yy.mobile.util.pref.CommonPref;

/**
 * Whether an unfinished draft is waiting (kept in the preferences), and discarding drafts.
 */
public class DraftManager {
    private static final String KEY_HAS_DRAFT = "draft_has_unfinished";
    private static final String KEY_ENABLED = "draft_enabled";

    /**
     * Whether drafts are kept (off while a made-up video, not a draft, is being published).
     */
    public static void setEnabled(boolean enabled) {
        CommonPref.instance().putBoolean(KEY_ENABLED, enabled);
    }

    public static void setHasDraft(boolean hasDraft) {
        CommonPref.instance().putBoolean(KEY_HAS_DRAFT, hasDraft);
    }

    public static boolean hasDraft() {
        return CommonPref.instance().getBoolean(KEY_HAS_DRAFT, false);
    }

    public void discardDraft(long draftId) {
        new DraftManager2().deleteDraft(draftId);
    }
}
