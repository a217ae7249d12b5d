package com.bi.minivideo.main.camera.edit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.utils.ToastUtil;
import com.bi.basesdk.app.AppContextHolder;
import com.bi.minivideo.draft.DraftManager2;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.draft.EditDraftController;
import com.bi.minivideo.main.camera.edit.effect.EffectApplier;
import com.bi.minivideo.main.camera.edit.effect.PreviewEffectHolder;
import com.bi.minivideo.main.camera.edit.viewmodel.EffectBrushViewModel;
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.statistic.HiidoParamsManager;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.bi.videoeditor.callback.EffectHolder;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The edit screen of a draft: its video plays in the preview; the bottom bar opens the music
 * panel; "next" opens the publish dialog, from which the cover can be picked again and whose
 * choice exports the video (the result screen opens when it is made). The draft is the intent's KEY_DATA_DRAF_ID, else the
 * camera's current one; KEY_DATA_VIDEO_FROM tells where the video came from (1 local import).
 */
public class EditActivity extends BaseActivity implements EffectApplier {

    private static final String TAG = "EditActivity";
    private static final String TAG_PREVIEW = "base_video";
    private static final String TAG_PUBLISH = "video_publish";

    private static long reportId;
    private static int reportSource;

    /**
     * The draft being edited, for the statistics of the screens opened from here.
     */
    public static long getReportId() {
        return reportId;
    }

    /**
     * Where the edited video came from (KEY_DATA_VIDEO_FROM).
     */
    public static int getReportSource() {
        return reportSource;
    }

    public static int getStatisticKey1Value() {
        return reportSource;
    }

    public static long getStatisticKey2Value() {
        return reportId;
    }

    /**
     * False while the screen is left on purpose (export started), so that the publish dialog's
     * pause does not restart the preview.
     */
    public boolean shouldPauseOnDialogPause = true;

    private EditDraftController draftController;
    private BaseVideoPreviewFragment previewFragment;
    private PreviewEffectHolder effectHolder;
    private VideoEditViewModel viewModel;
    private VideoPublishFragment publishFragment;
    private Fragment openPanel;
    private ProgressDialog exportDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        long draftId = getIntent().getLongExtra("KEY_DATA_DRAF_ID", -1L);
        if (draftId < 0) {
            draftId = CameraModel.getInstance().getDraftId();
        }
        reportId = draftId;
        reportSource = getIntent().getIntExtra("KEY_DATA_VIDEO_FROM", 0);
        HiidoParamsManager.INSTANCE.setDraftId(draftId);
        HiidoParamsManager.INSTANCE.setFrom(reportSource);

        DraftManager2 draftModel = new DraftManager2();
        RecordPrivate record = draftModel.getRecordPrivate(draftId);
        if (record == null || TextUtils.isEmpty(record.src)) {
            MLog.error(TAG, "draft " + draftId + " has no video");
            ToastUtil.showToast(R.string.edit_no_video);
            finish();
            return;
        }
        draftController = new EditDraftController(draftId, draftModel);

        previewFragment = (BaseVideoPreviewFragment) getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW);
        if (previewFragment == null) {
            previewFragment = new BaseVideoPreviewFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.edit_preview_container, previewFragment, TAG_PREVIEW)
                    .commitNow();
        }
        previewFragment.setLoopPlay(true);
        previewFragment.loadVideo(record.src);
        effectHolder = new PreviewEffectHolder(previewFragment);

        viewModel = ViewModelProviders.of(this).get(VideoEditViewModel.class);
        viewModel.effectHolder = effectHolder;
        viewModel.initDraft(draftId, draftController);
        viewModel.getExportState().observe(this, state -> onExportState(state == null ? 0 : state.getState()));

        initBottomBar();
        initPublish();
        findViewById(R.id.edit_back_btn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.edit_next_btn).setOnClickListener(v -> publishFragment.showDialog());
    }

    /**
     * The bottom bar: music opens the music panel.
     */
    private void initBottomBar() {
        EditBottomFragment bottom = new EditBottomFragment();
        bottom.setOnBottomItemClickListener(item -> {
            if (item == EditBottomFragment.BottomItem.MUSIC) {
                openPanel(new MusicEditFragment());
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_bottom_container, bottom)
                .commit();
    }

    private void initPublish() {
        publishFragment = (VideoPublishFragment) getSupportFragmentManager().findFragmentByTag(TAG_PUBLISH);
        if (publishFragment == null) {
            publishFragment = new VideoPublishFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.edit_publish_container, publishFragment, TAG_PUBLISH)
                    .commit();
        }
        publishFragment.setListener(new OnPublishClickListener() {
            @Override
            public void chooseCover() {
                publishFragment.hideDialog(true);
                openPanel(new VideoCoverSelectedFragment());
            }

            @Override
            public void onPublishClick(boolean isPrivate, boolean saveLocal, String publishText) {
                shouldPauseOnDialogPause = false;
                boolean started = viewModel.saveVideo(AppContextHolder.isLoggedIn(), saveLocal, publishText,
                        !isPrivate, new ArrayList<>());
                publishFragment.hideDialog(false);
                if (!started) {
                    shouldPauseOnDialogPause = true;
                    ToastUtil.showToast(R.string.edit_export_failed);
                }
            }
        });
    }

    /**
     * Shows the panel over the bottom bar, in place of the one open; back closes it.
     */
    private void openPanel(Fragment panel) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (openPanel != null) {
            transaction.remove(openPanel);
        }
        transaction.add(R.id.edit_panel_container, panel).commit();
        openPanel = panel;
    }

    /**
     * The open panel is done: it goes away.
     */
    public void closeEditPanel() {
        closePanel();
    }

    /**
     * A music picked in the store (started by the music panel) goes to that panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (openPanel != null && openPanel.isAdded()) {
            openPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean closePanel() {
        if (openPanel == null) {
            return false;
        }
        boolean coverChosen = openPanel instanceof VideoCoverSelectedFragment;
        getSupportFragmentManager().beginTransaction().remove(openPanel).commit();
        openPanel = null;
        if (coverChosen) {
            saveCover();
        }
        return true;
    }

    /**
     * The frame shown now becomes the draft's cover (kept as a picture in the draft's cover
     * folder), and the publish dialog comes back with it.
     */
    private void saveCover() {
        final long draftId = draftController.getDraftId();
        final DraftManager2 draftModel = draftController.getDraftModel();
        final int position = effectHolder.getCurrentVideoPosition();
        previewFragment.takeScreenShot(bitmap -> {
            if (bitmap == null) {
                return;
            }
            File cover = new File(draftModel.getDraftDir(draftId), "cover_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(cover)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                MLog.error(TAG, "cover not saved", e);
                return;
            }
            RecordPrivate record = draftModel.getRecordPrivate(draftId);
            if (record != null) {
                record.mCoverTimeStamp = position;
                record.mCoverPath = cover.getAbsolutePath();
                draftModel.saveRecordPrivate(draftId, record);
            }
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    publishFragment.setCoverImage(cover.getAbsolutePath());
                    publishFragment.showDialog();
                }
            });
        }, 1f);
    }

    /**
     * 3 exporting, 2 made (the result screen opens), 1 failed.
     */
    private void onExportState(int state) {
        if (state == 3) {
            if (exportDialog == null) {
                exportDialog = new ProgressDialog(this);
                exportDialog.setMessage(getString(R.string.edit_exporting));
                exportDialog.setCancelable(false);
                exportDialog.show();
            }
            return;
        }
        if (exportDialog != null) {
            exportDialog.dismiss();
            exportDialog = null;
        }
        if (state == 1) {
            shouldPauseOnDialogPause = true;
            ToastUtil.showToast(R.string.edit_export_failed);
        } else if (state == 2) {
            finish();
        }
    }

    /**
     * The publish dialog shows: the preview stops under it.
     */
    public void onPublishDialogStarted() {
        if (effectHolder != null) {
            effectHolder.pause();
        }
    }

    /**
     * The publish dialog went away: the preview plays on.
     */
    public void onPublishDialogPaused() {
        if (effectHolder != null) {
            effectHolder.resume();
        }
    }

    /**
     * The effect list of one tool entrance (effects, brushes, stickers), one model per entrance,
     * loaded from url.
     */
    public EffectBrushViewModel getEffectBrushViewModel(int entranceId, String url) {
        EffectBrushViewModel model = ViewModelProviders.of(this).get(String.valueOf(entranceId), EffectBrushViewModel.class);
        model.setEffectSource(entranceId, url);
        return model;
    }

    @Override
    public EffectHolder getEffectHolder() {
        return effectHolder;
    }

    @Override
    public EditDraftController getEditDraftController() {
        return draftController;
    }

    @Override
    public void onBackPressed() {
        if (closePanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        super.onDestroy();
    }
}
