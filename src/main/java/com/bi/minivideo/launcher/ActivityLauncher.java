/*
 * Static entry points that open the music store, record, edit and local-video screens. The music
 * store opens through a service looked up with Axis. The other screens open through explicit
 * Intents that carry draft ids and source markers as extras. Three launchers (both record
 * launchers and startEditWithDraft) return without doing anything while IExposeService reports an
 * export in progress.
 */
package com.bi.minivideo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bi.baseapi.music.service.IMusicStoreService;
import com.bi.baseapi.service.expose.IExposeService;
import com.bi.basesdk.service.ServiceManager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.dralavo.commonutil.util.ActivityUtil;
import tv.athena.core.axis.Axis;

public class ActivityLauncher {

    /**
     * Gets the Activity behind the context and starts the store with the image limit first and the
     * seconds limit last.
     */
    public static void openMusicStore(Context context, int maxSec, int maxImgCount, String selectedMusicId) {
        Axis.INSTANCE.getService(IMusicStoreService.class)
                .start(ActivityUtil.getActivity(context), maxImgCount, null, maxSec);
    }

    /**
     * 打开音乐库
     */
    public static void openMusicStoreWithToken(Context context, int maxSec, int maxImgCount, String selectedMusicId, int token) {
        // Makes the same call as openMusicStore.
        Axis.INSTANCE.getService(IMusicStoreService.class)
                .start(ActivityUtil.getActivity(context), maxImgCount, null, maxSec);
    }

    /**
     * 启动录制页
     *
     * @param draftId 草稿
     */
    public static void startRecordFromEditDraft(Context context, long draftId) {
        // Returns without launching while an export runs. This differs from startRecordWithDraft
        // only by the record_from extra, which marks the draft as coming from the edit page.
        IExposeService service = ServiceManager.getInstance().getService(IExposeService.class);
        if (service.isExporting()) {
            return;
        }

        // Both record launchers set source_from to "99".
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("KEY_DATA_DRAFT_ID", draftId);
        intent.putExtra("record_from", "FROM_EDIT_DRAFT");
        intent.putExtra("source_from", "99");
        context.startActivity(intent);
    }

    /**
     * 启动录制页
     *
     * @param draftId 草稿
     */
    public static void startRecordWithDraft(Context context, long draftId) {
        IExposeService service = ServiceManager.getInstance().getService(IExposeService.class);
        if (service.isExporting()) {
            return;
        }

        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("source_from", "99");
        intent.putExtra("KEY_DATA_DRAFT_ID", draftId);
        context.startActivity(intent);
    }

    /**
     * 打开编辑页
     */
    public static void startEditWithHashTag(Activity activity, int videoFormLib, long hashTag) {
        // A null activity is ignored and nothing opens.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("KEY_DATA_VIDEO_FROM", videoFormLib);
        intent.putExtra("hashTag", hashTag);
        activity.startActivity(intent);
        // The new screen slides in, and 0 means the closing screen gets no exit animation.
        activity.overridePendingTransition(R.anim.act_slide_in_to_right, 0);
    }

    /**
     * 草稿编辑
     */
    public static void startEditWithDraft(Context context, int videoFormLib, long draftId) {
        // Same export guard as the record launchers, checked before the Intent is built.
        if (ServiceManager.getInstance().getService(IExposeService.class).isExporting()) {
            return;
        }
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("KEY_DATA_VIDEO_FROM", videoFormLib);
        intent.putExtra("KEY_DATA_DRAF_ID", draftId);
        context.startActivity(intent);
    }

    /**
     * Has no export guard, unlike the draft launchers.
     */
    public static void startLocalVideo(Context context) {
        Intent intent = new Intent(context, VideoLocalActivity.class);
        context.startActivity(intent);
    }
}
