package com.bi.minivideo.main.camera.edit.draft;

import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.opt.EditPrivate;
import com.yy.mobile.util.log.MLog;

/**
 * The draft an edit screen works on: its id, the draft store, and its edit settings, which the
 * panels change in place and save with updateDraft.
 */
public class EditDraftController implements IEditDraftController {

    private static final String TAG = "EditDraftController";

    private long draftId;
    private final DraftManager draftModel;
    private EditPrivate editPrivate;
    private boolean filterSwitched;

    public EditDraftController(long draftId, DraftManager draftModel) {
        this.draftId = draftId;
        this.draftModel = draftModel;
        this.editPrivate = draftModel.getEditPrivate(draftId);
    }

    public long getDraftId() {
        return draftId;
    }

    /**
     * The draft was stored again under another id.
     */
    public void setDraftId(long draftId) {
        this.draftId = draftId;
        this.editPrivate = draftModel.getEditPrivate(draftId);
    }

    public DraftManager getDraftModel() {
        return draftModel;
    }

    @Override
    public EditPrivate getEditPrivate() {
        return editPrivate;
    }

    /**
     * The draft's video folder (stickers and other edit files go under it).
     */
    public String getVideoSavePath() {
        return draftModel.getVideoDir(draftId);
    }

    /**
     * The folder of the frames taken from the draft's video when it was made (cover candidates).
     */
    public String getVideoCoverPath(long draftId) {
        return draftModel.getCoverDir(draftId);
    }

    /**
     * The user changed the filter in the editor (so the recorded one is no longer used).
     */
    public void setFilterSwitched(boolean filterSwitched) {
        this.filterSwitched = filterSwitched;
    }

    public boolean isFilterSwitched() {
        return filterSwitched;
    }

    @Override
    public void updateDraft(boolean notify) {
        if (editPrivate == null) {
            MLog.error(TAG, "no edit settings for draft " + draftId);
            return;
        }
        draftModel.updateEditPrivate(draftId, editPrivate);
    }
}
