/*
 * Takes a chosen local video into the editor. videoTransCode shows a full-screen progress popup
 * and transcodes the file to a new path in the current draft's video dir. Bus events then carry
 * the flow: a RecordEvent reports progress, failure or success, and success starts multi-snapshot
 * capture. A CameraEvent saves the draft and opens the edit screen. While the app is in the
 * background, a step is parked in pendingState and resumed by the ResetEvent handler; the
 * CameraEvent and RecordEvent handlers return early once the popup is gone.
 */
package com.bi.minivideo.main.camera.localvideo.presenter;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bi.baseapi.config.IForeBackgroundCore;
import com.bi.minivideo.data.bean.VideoInfo;
import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.task.TranscodeTask;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.localvideo.events.CameraEvent;
import com.bi.minivideo.main.camera.localvideo.events.RecordEvent;
import com.bi.minivideo.main.camera.localvideo.events.ResetEvent;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.event.MergeProgressEvent;
import com.bi.minivideo.opt.DBChangeEvent;
import com.bi.minivideo.opt.RecordPrivate;
import com.bi.minivideo.utils.ConfigUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.File;

import tv.athena.annotation.MessageBinding;

public class VideoLocalPresenter implements  IVideoLocalPresenter{

    /**
     * Cleared by VideoClipMediaListener when its job ends or fails.
     */
    TranscodeTask pendingTask;

    protected long transcodeStartTime;

    VideoInfo videoInfo;
    protected String outputPath;
    protected ProgressBar progressBar;
    private PopupWindow progressPopup;
    private FragmentActivity activity;
    /**
     * 0 means nothing is parked. 1 means a transcode succeeded in the background and snapshot
     * capture is still to run. 2 means a CameraEvent came in the background and the edit screen is
     * still to open.
     */
    private int pendingState;
    /**
     * onDBChange moves this to the new id when its draft is replaced.
     */
    private long draftId;
    private DraftManager draftManager;
    private RecordPrivate draftRecord;
    private ClipVideoInfo clipInfo;

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public void onBackPressed() {

    }

    @MessageBinding
    public void hideDownloadProgressDialog(CameraEvent cameraEvent) {
        if (!isPopupShowing()) {
            return;
        }
        //如果是在后台，则，等到切换到前台的时候跳转
        if (!tv.athena.core.axis.Axis.INSTANCE.getService(IForeBackgroundCore.class).isAppOnBackground()) {
            // updateDraft writes outputPath, the clip length and status 3 into the draft before
            // the edit screen starts.
            updateDraft(outputPath);
            ActivityLauncher.startEditWithHashTag(activity, 1, getHashTag());
            // The popup is closed 300 ms later on the main thread, after the launch.
            YYTaskExecutor.postToMainThread(new Runnable(){
                @Override
                public void run() {
                    if(activity != null){
                        progressPopup.dismiss();
                    }
                }
            }, 300L);
        } else {
            pendingState = 2;
        }
    }

    @MessageBinding(scheduler = 2)
    public void onBack2foreground(ResetEvent event) {
        if (pendingState == 1) {
            pendingState = 0;
            MLog.info("VideoLocalPresenter", "onTranscodeVideo success, resume nav to edit activity on app on foreground");
            // The count is the duration scaled by sRecordMode and rounded: 10 with a factor of 2.5
            // gives 25.
            int snapshotCount = Math.round(videoInfo.duration * VideoRecordConstants.sRecordMode);
            tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class).captureMultiSnapshotOfImageVideo(videoInfo, snapshotCount, VideoRecordConstants.getVideoHeight(), VideoRecordConstants.getVideoWidth());
        } else if (pendingState == 2) {
            pendingState = 0;
            if(activity != null){
                // Unlike the foreground path, the popup is closed at once, before the draft is
                // saved and the edit screen opens.
                progressPopup.dismiss();
            }
            updateDraft(outputPath);
            ActivityLauncher.startEditWithHashTag(activity, 1, getHashTag());
        }
    }

    @MessageBinding
    public void onDBChange(DBChangeEvent event) {
        if (event == null || event.newDraft == null || event.oldDraft == null) return;
        // Only the tracked draft is followed; changes to other drafts are ignored.
        if (event.oldDraft.id == draftId) {
            draftId = event.newDraft.id;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the bus from delivering further events to this presenter.
        tv.athena.core.sly.Sly.Companion.unSubscribe(this);
    }

    @MessageBinding
    public void onTranscodeVideo(RecordEvent event) {
        if (!isPopupShowing()) return;
        MergeProgressEvent result = event.getResult();
        MLog.info("VideoLocalPresenter", " onTranscodeVideo result=" + result  + "cost time=" + (System.currentTimeMillis() - transcodeStartTime));
        // Three outcomes: success, failure, or neither, which is treated as a progress update.
        if (result.isSuccess()) {
            // Sizes in KB are used only for the debug log below.
            double originalFileSize = new File(videoInfo.url).length() / 1024F;
            double newFileSize = new File(outputPath).length() / 1024F;
            if(!MLog.isLogLevelAboveDebug()){
                MLog.debug("VideoLocalPresenter", "onTranscodeVideo  newUrl=" + outputPath);
            }
            String str = "原视频大小=" + originalFileSize + "KB,新视频大小=" + newFileSize + "KB" ;
            if(!MLog.isLogLevelAboveDebug()) {
                MLog.debug("VideoLocalPresenter", str);
            }
            if (!tv.athena.core.axis.Axis.INSTANCE.getService(IForeBackgroundCore.class).isAppOnBackground()) {
                // setVideoInfo points videoInfo.url at the transcoded file and assigns a new
                // videoId and outputPath before capture starts.
                setVideoInfo(event.getResult().outputPath);
                int snapshotCount = Math.round(videoInfo.duration * VideoRecordConstants.sRecordMode);
                tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class).captureMultiSnapshotOfImageVideo(videoInfo, snapshotCount, VideoRecordConstants.getVideoHeight(), VideoRecordConstants.getVideoWidth());
            } else {
                MLog.info("VideoLocalPresenter", "onTranscodeVideo success, app on background, nav to edit activity later");
                // Capture is deferred to onBack2foreground.
                pendingState = 1;
            }
        } else if (result.isFailed()){
            if(activity!=null) {
                progressPopup.dismiss();
                // errorCode 2 shows a specific tip; any other code shows a generic transcode
                // failure message.
                if(result.errorCode == 2){
                    ((VideoLocalActivity)activity).showErrorTip(BasicConfig.getInstance().getAppContext().getString(R.string.video_error_running_tip));
                }else {
                    ((VideoLocalActivity)activity).showErrorTip("转码失败.");
                }
            }
        } else {
            if(progressBar!=null) {
                // Here progress spans the whole bar: 0.45 gives 45.
                progressBar.setProgress((int) (result.progress * 100.0F));
            }
        }
    }

    @Override
    public void videoTransCode(String outputPath) {
        MLog.info("VideoLocalPresenter", "videoTransCode, path:" + outputPath);
        // The popup has to be showing, since the event handlers drop events once it is gone.
        progressBar = showProgressPopup(activity.getString(R.string.str_tips_processing),false, false, activity.findViewById(R.id.video_fragment_container));
        pendingState = 0;
        // The argument becomes videoInfo.url, the transcode source, and setVideoInfo derives
        // this.outputPath, the destination. It must therefore run before the background task reads
        // both.
        setVideoInfo(outputPath);

        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                transcodeStartTime = System.currentTimeMillis();
                tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class).transcodeVideo(videoInfo.url, VideoLocalPresenter.this.outputPath, 0,0,0,0 ,0.0 ,0.0,0.0F);
            }
        });
    }

    private void updateCoverPath() {
        // A cover is filled in only when the draft has none; otherwise it is kept.
        if (FP.empty(draftRecord.mCoverPath)) {
            String coverFolder = draftManager.getCoverDir(draftId);

            if (FP.empty(coverFolder)) {
                return;
            }
            File folder = new File(coverFolder);
            // File.list returns names in no set order, so which .jpg becomes the cover is not
            // fixed.
            String[] jpgFile = folder.list((dir, name) -> name.endsWith(".jpg"));

            if (FP.empty(jpgFile)) {
                return;
            }
            draftRecord.mCoverPath = coverFolder + File.separator + jpgFile[0];
        }
    }

    public void captureMultipleSnapshots(final int num ) {
        MLog.debug("VideoLocalPresenter", "asyncCaptureMultipleSnapshot duration = " + num);
        YYTaskExecutor.execute(() -> {
            // num is scaled by sRecordMode and rounded on the background thread, the same way as
            // in the event handlers.
            int snapshotCount = Math.round(num * VideoRecordConstants.sRecordMode);
            tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class).captureMultiSnapshotOfImageVideo(videoInfo, snapshotCount, VideoRecordConstants.getVideoHeight(), VideoRecordConstants.getVideoWidth());
        });
    }

    public boolean isPopupShowing(){
        return progressPopup != null && progressPopup.isShowing();
    }

    public void setVideoInfo(String videoPath) {
        try{
            videoInfo.screenShot = "";
            videoInfo.url = videoPath;
            // Each call makes a new videoId, so every call yields a separate <videoId>.mp4 in the
            // current draft's video dir.
            videoInfo.videoId = ConfigUtil.createVideoFileName();
            outputPath = draftManager.getVideoDir(CameraModel.getInstance().getDraftId()) + File.separator + videoInfo.videoId + ".mp4";
            videoInfo.mExportUrl = outputPath;
        }catch (Exception e){
            MLog.error("VideoLocalPresenter", " setVideoInfo getFileSHAString file=" + videoPath + ",error=" + e);
        }
    }

    private long getHashTag() {
        if (activity != null && activity.getIntent() != null) {
            // Defaults to 0 when the intent has no hashTag extra.
            return activity.getIntent().getLongExtra("hashTag", 0L);
        }
        return 0L;
    }

    private void updateDraft(String src) {
        if(draftRecord == null){
            MLog.error("VideoLocalPresenter","updateDraft error, draft is null." + src);
            return;
        }
        tv.athena.klog.api.KLog.info("VideoLocalPresenter","updateDraft videoId:%s",videoInfo.videoId);
        // Both name fields get the same videoId.
        draftRecord.videoName = draftRecord.mSaveVideoFileName = videoInfo.videoId;
        draftRecord.src = src;
        // Needs clipInfo to be set: clipStart 2000 and clipEnd 17000 store 15000.
        draftRecord.mCaptureDuration = clipInfo.clipEnd - clipInfo.clipStart;
        draftRecord.videoType = 2;
        updateCoverPath();
        draftManager.saveRecordPrivate(draftId, draftRecord);
        // Status changes only after the record, with its cover path, has been saved.
        draftManager.updateStatus(draftId, 3);
    }

    public ProgressBar showProgressPopup(String tips,boolean canceledOnTouchOutside, boolean touchable, View parentView){
        // The window is reused, but its content is inflated again on every call, so the returned
        // bar belongs to the newest content.
        if (progressPopup == null) {
            progressPopup = new PopupWindow();
        }
        progressPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        progressPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        progressPopup.setBackgroundDrawable(new ColorDrawable(0));
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_shenqu_progress_bar_dialog, null);
        progressPopup.setContentView(contentView);
        progressPopup.setOutsideTouchable(touchable);
        progressPopup.setFocusable(false);
        TextView centerText = (TextView) contentView.findViewById(R.id.tv_tip);
        if(!TextUtils.isEmpty(tips)){
            centerText.setText(tips);
        }
        // The parent view only supplies the window; with position 0,0 and MATCH_PARENT size, the
        // popup covers the whole window.
        progressPopup.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        return  (ProgressBar) contentView.findViewById(R.id.progress_horizontal);
    }
}
