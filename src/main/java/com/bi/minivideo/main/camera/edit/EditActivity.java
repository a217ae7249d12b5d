package com.bi.minivideo.main.camera.edit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.baseui.utils.ToastUtil;
import com.bi.basesdk.app.AppContextHolder;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.draft.EditDraftController;
import com.bi.minivideo.main.camera.component.EffectComponentManager;
import com.bi.minivideo.main.camera.edit.effect.EffectApplier;
import com.bi.minivideo.main.camera.edit.effect.EffectApplierFragment;
import com.bi.minivideo.main.camera.edit.effect.PreviewEffectHolder;
import com.bi.minivideo.main.camera.component.InputTextDialog;
import com.bi.minivideo.main.camera.filter.EditFilterPresenter;
import com.bi.minivideo.main.camera.edit.sticker.StickerEffectAddingFragment;
import com.bi.minivideo.main.camera.edit.sticker.StickerEffectOperationFragment;
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;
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

/**
 * The edit screen of a draft: its video plays in the preview, swiped for its filter; the bottom bar opens the music,
 * sticker and effect panels; "next" opens the publish dialog, from which the cover can be picked again and whose
 * choice exports the video (the result screen opens when it is made). The draft is the intent's KEY_DATA_DRAF_ID, else the
 * camera's current one; KEY_DATA_VIDEO_FROM tells where the video came from (1 local import).
 */
public class EditActivity extends BaseActivity implements EffectApplier {

    private static final String TAG = "EditActivity";
    private static final String TAG_PREVIEW = "base_video";
    private static final String TAG_PUBLISH = "video_publish";
    private static final String TAG_STICKER = "sticker_operation";
    /**
     * The effect panel's list (EffectRepository.loadMagicData).
     */
    private static final String EFFECT_LIST_URL = "http://api-a.example/magic/common";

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
    private StickerEffectOperationFragment stickerFragment;
    private ProgressDialog exportDialog;
    private EditFilterPresenter filterPresenter;
    private final EffectComponentManager componentManager = new EffectComponentManager();
    private boolean componentActive;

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

        DraftManager draftModel = new DraftManager();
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

        initStickers();
        initBottomBar();
        initPublish();
        findViewById(R.id.edit_back_btn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.edit_next_btn).setOnClickListener(v -> publishFragment.showDialog());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (filterPresenter == null && draftController != null) {
            // Swiping over the preview changes its filter (on the preview's video view, which exists
            // from here on); the draft's filter comes back when it is listed.
            filterPresenter = new EditFilterPresenter(findViewById(R.id.edit_filter_layout), this);
            filterPresenter.setPendingFilterName(draftController.getEditPrivate().effectName);
        }
    }

    /**
     * The layer over the preview on which stickers and texts are placed, with the draft's ones.
     */
    private void initStickers() {
        stickerFragment = (StickerEffectOperationFragment) getSupportFragmentManager().findFragmentByTag(TAG_STICKER);
        if (stickerFragment == null) {
            stickerFragment = new StickerEffectOperationFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.edit_sticker_container, stickerFragment, TAG_STICKER)
                    .commitNow();
        }
        stickerFragment.loadStickerData(draftController.getEditPrivate().stickers);
    }

    /**
     * The bottom bar: music opens the music panel, sticker the sticker panel, text the text input,
     * effect the effect panel.
     */
    private void initBottomBar() {
        EditBottomFragment bottom = new EditBottomFragment();
        bottom.setOnBottomItemClickListener(item -> {
            if (item == EditBottomFragment.BottomItem.MUSIC) {
                openPanel(new MusicEditFragment());
            } else if (item == EditBottomFragment.BottomItem.STICKER) {
                openStickerPanel();
            } else if (item == EditBottomFragment.BottomItem.TEXT) {
                editTextSticker(new TextStickerData());
            } else if (item == EditBottomFragment.BottomItem.EFFECT) {
                openEffectPanel();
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
                        !isPrivate, stickerFragment.getStickerSnapshots(getPreviewRect()));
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
            if (openPanel instanceof EffectApplierFragment) {
                ((EffectApplierFragment) openPanel).onEffectHide();
            }
            transaction.remove(openPanel);
        }
        transaction.add(R.id.edit_panel_container, panel).commit();
        openPanel = panel;
    }

    /**
     * The sticker and emoji panel; the chosen one is placed on the preview.
     */
    private void openStickerPanel() {
        StickerEffectAddingFragment panel = StickerEffectAddingFragment.newInstance(2, null);
        panel.setOnAddingEffectListener(new EffectAddingBaseFragment.OnAddingEffectListener() {
            @Override
            public void onAddingViewShown(EffectAddingBaseFragment fragment) {
            }

            @Override
            public void onSelectedEffect(EffectAddingBaseFragment fragment, Object effectBean) {
                stickerFragment.onEffectSelected(effectBean);
            }

            @Override
            public void onDismiss(EffectAddingBaseFragment fragment) {
                closePanel();
            }
        });
        openPanel(panel);
    }

    /**
     * The effect panel (icon 1): an effect chosen there is drawn over the stretch of the video
     * played while the preview is held down; the undo button takes the last one back.
     */
    private void openEffectPanel() {
        VideoEffectBrushFragment panel = VideoEffectBrushFragment.newInstance(EFFECT_LIST_URL, 1);
        panel.setProgressBar(new VideoFrameSeekBar(this));
        panel.setArcProgress(findViewById(R.id.edit_effect_arc));
        panel.setControlView(findViewById(R.id.edit_undo));
        panel.setTouchArea(findViewById(R.id.edit_filter_layout));
        openPanel(panel);
    }

    /**
     * Asks for the text of a new or placed text sticker, draws it into a picture in the draft's
     * sticker folder and places (or replaces) it.
     */
    public void editTextSticker(TextStickerData data) {
        InputTextDialog dialog = new InputTextDialog(this);
        dialog.setInitialText(data.text == null ? "" : data.text);
        dialog.setListener(new InputTextDialog.DialogListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onConfirm(String text) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                File file = new File(draftController.getVideoSavePath() + "/sticker", "text_" + System.currentTimeMillis() + ".png");
                if (!drawText(text, file)) {
                    ToastUtil.showToast(R.string.edit_export_failed);
                    return;
                }
                data.text = text;
                data.bitmap = file;
                stickerFragment.onEffectSelected(data);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onImeDismiss() {
            }
        });
        dialog.show();
    }

    private static boolean drawText(String text, File file) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(72f);
        paint.setShadowLayer(4f, 0f, 2f, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 16;
        int height = (int) Math.ceil(metrics.bottom - metrics.top) + 16;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 8f, 8f - metrics.top, paint);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            MLog.error(TAG, "drawText failed", e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The draft being edited.
     */
    public EditDraftController getDraftModel() {
        return draftController;
    }

    /**
     * Where the video picture lies on the screen.
     */
    public RectF getPreviewRect() {
        return previewFragment.getCurrentVideoRect();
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
        if (openPanel instanceof EffectApplierFragment) {
            ((EffectApplierFragment) openPanel).onEffectHide();
        }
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
        final DraftManager draftModel = draftController.getDraftModel();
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

    /**
     * The controls of the effect chosen in the effect panel.
     */
    public EffectComponentManager getComponentManager() {
        return componentManager;
    }

    /**
     * Whether the effect's controls are in use (their panel expanded).
     */
    public void setComponentActive(boolean active) {
        componentActive = active;
    }

    public boolean isPanelExpanded() {
        return componentActive;
    }

    /**
     * The effect is being drawn: its controls fold away.
     */
    public void collapsePanel(int iconId) {
        componentActive = false;
    }

    /**
     * Shows the controls bound for the panel of this icon; an effect has none here
     * (EffectComponentManager reads no UI configuration).
     */
    public void updateComponentPanel(int iconId) {
        MLog.info(TAG, "updateComponentPanel " + iconId + " active " + componentActive);
    }

    /**
     * 0: back to plain editing, the effect panel closes.
     */
    public void switchMode(int mode) {
        if (mode == 0) {
            closePanel();
        }
    }

    /**
     * The screen has no play menu over the preview (the effect panel has its own play button).
     */
    public void refreshPlayMenu() {
    }

    public void destroyPlayMenu() {
    }

    /**
     * An effect starts being drawn over the video.
     */
    public void onEffectApplyStart() {
        MLog.info(TAG, "onEffectApplyStart");
    }

    /**
     * The screen has no text effect input (the text button places text stickers).
     */
    public boolean hasTextInput() {
        return false;
    }

    public boolean checkTextEditing(boolean editing) {
        return false;
    }

    public void startTextEdit() {
        editTextSticker(new TextStickerData());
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
        if (filterPresenter != null) {
            filterPresenter.release();
        }
        super.onDestroy();
    }
}
