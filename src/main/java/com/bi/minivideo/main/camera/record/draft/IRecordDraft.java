package com.bi.minivideo.main.camera.record.draft;

/**
 * The draft of the recording: created or reopened by id, updated from the record model, removed.
 */
public interface IRecordDraft {

    /**
     * -1 makes a new draft. Returns 2 for a new (or empty) draft, 1 when segments were recovered,
     * 0 when the id is unknown.
     */
    int initDraft(long id, String videoPath);

    boolean recoverDraft();

    void updateDraft();

    void removeDraft();

    void resetDraft(String videoPath);

    boolean isFromDraft();

    /**
     * The folder the segments of the draft are recorded into.
     */
    String getSaveVideoPath(long id);

    void updateForNewDb(long newDraftId);

    void updateRecordStatus(int status);
}
