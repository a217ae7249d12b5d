package com.bi.minivideo.data.core;

import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.opt.RecordPrivate;

/**
 * Answers from the draft the record page works on (CameraModel's draft id).
 */
public class SmallVideoCoreImpl implements ISmallVideoCore {

    @Override
    public int getRecordBreakPoints() {
        long draftId = CameraModel.getInstance().getDraftId();
        if (draftId <= 0) {
            return 0;
        }
        RecordPrivate record = new DraftManager().getRecordPrivate(draftId);
        return record == null ? 0 : record.mBreakPoints;
    }
}
