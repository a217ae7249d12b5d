package com.bi.minivideo.draft;

import com.bi.minivideo.opt.EditPrivate;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.opt.RecordPrivate;
import com.bi.minivideo.storage.AppFileStorage;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import java.io.File;

/**
 * Whether an unfinished draft is waiting (kept in the preferences), and discarding drafts.
 * Drafts by id: their stored video and settings, and their folders
 * (<draft root>/<id>/video and /cover).
 */
public class DraftManager {
    private static final String KEY_HAS_DRAFT = "draft_has_unfinished";
    private static final String KEY_ENABLED = "draft_enabled";
    private static final String TAG = "DraftManager";

    private final LocalVideoStore store = LocalVideoStore.getInstance();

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
        deleteDraft(draftId);
    }

    /**
     * A new, empty draft; returns its id.
     */
    public long createDraftId() {
        return store.createVideo();
    }

    /**
     * Sets up a draft created with createDraftId: the recording's file name (in the draft's video
     * folder), owner, template and where it comes from (1 the record page, 2 the album).
     */
    public void createLocalVideo(long draftId, String videoFileName, String owner, long templateId, int from) {
        LocalVideo video = store.getVideo(draftId);
        if (video == null) {
            MLog.error(TAG, "createLocalVideo: no draft " + draftId);
            return;
        }
        video.from = from;
        video.templateId = templateId;
        RecordPrivate record = video.record.getTarget();
        record.mSaveVideoFileName = videoFileName;
        record.mSaveVideoPath = getVideoDir(draftId);
        record.videoName = videoFileName;
        record.videoType = from == 2 ? 2 : 1;
        EditPrivate edit = video.edit.getTarget();
        edit.owner = owner;
        edit.source = from;
        store.saveVideo(video);
    }

    public LocalVideo getLocalVideo(long draftId) {
        return store.getVideo(draftId);
    }

    public boolean hasDraft(long draftId) {
        return store.getVideo(draftId) != null;
    }

    public RecordPrivate getRecordPrivate(long draftId) {
        LocalVideo video = store.getVideo(draftId);
        return video == null ? null : video.record.getTarget();
    }

    public EditPrivate getEditPrivate(long draftId) {
        LocalVideo video = store.getVideo(draftId);
        return video == null ? null : video.edit.getTarget();
    }

    public ExposePrivate getExposePrivate(long draftId) {
        LocalVideo video = store.getVideo(draftId);
        return video == null ? null : video.expose.getTarget();
    }

    public void saveRecordPrivate(long draftId, RecordPrivate record) {
        LocalVideo video = store.getVideo(draftId);
        if (video == null) {
            MLog.error(TAG, "saveRecordPrivate: no draft " + draftId);
            return;
        }
        video.record.setTarget(record);
        store.saveVideo(video);
    }

    public void updateEditPrivate(long draftId, EditPrivate edit) {
        LocalVideo video = store.getVideo(draftId);
        if (video == null) {
            MLog.error(TAG, "updateEditPrivate: no draft " + draftId);
            return;
        }
        video.edit.setTarget(edit);
        store.saveVideo(video);
    }

    /**
     * Puts the draft back into the record stage (32) with this status.
     */
    public void setRecordStatus(long draftId, int status) {
        LocalVideo video = store.getVideo(draftId);
        if (video != null) {
            video.stage = 32;
            video.status = status;
            store.saveVideo(video);
        }
    }

    /**
     * Sets the status within the draft's current stage.
     */
    public void updateStatus(long draftId, int status) {
        LocalVideo video = store.getVideo(draftId);
        if (video != null) {
            video.status = status;
            store.saveVideo(video);
        }
    }

    /**
     * Removes the stored draft and its folder.
     */
    public void deleteDraft(long draftId) {
        LocalVideo video = store.getVideo(draftId);
        if (video != null) {
            store.removeVideo(video);
        }
        deleteFiles(new File(AppFileStorage.getDraftRootDir(), String.valueOf(draftId)));
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    public String getDraftDir(long draftId) {
        return dir(new File(AppFileStorage.getDraftRootDir(), String.valueOf(draftId)));
    }

    /**
     * The recorded segments, the joined recording and the imported clips.
     */
    public String getVideoDir(long draftId) {
        return dir(new File(getDraftDir(draftId), "video"));
    }

    /**
     * The cover frames (.jpg).
     */
    public String getCoverDir(long draftId) {
        return dir(new File(getDraftDir(draftId), "cover"));
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
