package com.bi.minivideo.main.camera.localvideo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel;
import com.bi.minivideo.utils.ConfigUtil;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Makes a video of pictures and videos from the device: the grids to pick them (PhotoLocalFragment,
 * VideoLocalFragment) over the strip of the picked ones (VideoSelectFragment). On confirm the pictures are made videos, all are cut,
 * joined into the current draft and the editor opens on it. Started for a result by the record
 * screen (extras key_record_extras: key_from_mv, tab) or plainly by ActivityLauncher ("hashTag").
 */
public class VideoLocalActivity extends BaseActivity {

    private static final String TAG = "VideoLocalActivity";

    private MultiClipViewModel model;
    private ProgressDialog progressDialog;
    private Disposable saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_local);
        DraftManager drafts = new DraftManager();
        if (drafts.getRecordPrivate(CameraModel.getInstance().getDraftId()) == null) {
            // Started without the record screen's draft (ActivityLauncher.startLocalVideo): the
            // pictures go into a new draft of their own (from 2, the album).
            long draftId = drafts.createDraftId();
            drafts.createLocalVideo(draftId, ConfigUtil.createVideoFileName(), "", 0, 2);
            CameraModel.getInstance().setDraftId(draftId);
        }
        model = ViewModelProviders.of(this).get(MultiClipViewModel.class);
        model.setEnabled(true);
        Bundle extras = getIntent().getBundleExtra("key_record_extras");
        MLog.info(TAG, "fromMv=" + (extras != null && extras.getBoolean("key_from_mv")));

        findViewById(R.id.local_back_btn).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_fragment_container, PhotoLocalFragment.Companion.newInstance())
                    .replace(R.id.local_video_container, new VideoLocalFragment())
                    .replace(R.id.local_select_container, new VideoSelectFragment())
                    .commit();
        }
    }

    /**
     * The user confirmed the picked items: they are made into the draft's video, then the editor
     * opens. Nothing happens without a pick or while a save runs.
     */
    public void confirmSelection() {
        if (saving != null || model.getSelectedList().getValue() == null
                || model.getSelectedList().getValue().isEmpty()) {
            return;
        }
        model.setSaving(true);
        model.reportStatsAndReset();
        showProgress();
        saving = model.convertPhotosWithProgress()
                .map(progress -> progress / 2)
                .concatWith(Observable.defer(() -> model.saveClipsWithProgress()).map(progress -> 50 + progress / 2))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, error -> {
                    MLog.error(TAG, "import failed", error);
                    finishSaving();
                    showErrorTip(getString(R.string.local_import_failed));
                }, () -> {
                    finishSaving();
                    ActivityLauncher.startEditWithHashTag(this, 1, getIntent().getLongExtra("hashTag", 0L));
                    setResult(RESULT_OK);
                    finish();
                });
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.str_tips_processing));
        progressDialog.show();
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void finishSaving() {
        saving = null;
        model.setSaving(false);
        model.releasePhotoProcessor();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showErrorTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.showToast(tip);
        }
    }

    @Override
    protected void onDestroy() {
        if (saving != null) {
            saving.dispose();
            saving = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
