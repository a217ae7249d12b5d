package com.bi.minivideo.main.camera.edit.draft;

import com.bi.minivideo.opt.EditPrivate;

/**
 * The edit settings of the draft being edited.
 */
public interface IEditDraftController {

    EditPrivate getEditPrivate();

    /**
     * Writes the edit settings to the draft store at once (notify is kept for the callers that
     * ask for it; the write is the same).
     */
    void updateDraft(boolean notify);
}
