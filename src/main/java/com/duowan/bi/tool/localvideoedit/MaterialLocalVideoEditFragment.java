/*
 * Runs the edit screen for one local-video material, from getting its files ready to saving the
 * result. onCreate reads the MaterialItem from the arguments. initData then sets up the cache
 * folders, the video source, the fonts the inputs need and the model names, and shows either a
 * cover with an unzip or a player. The submit button starts a chain of steps: load Venus models,
 * fetch the source, fetch the font list, download fonts, then download and unzip the archive. Each
 * step re-checks checkActivityItem when it finishes and picks the next one. After unzipping, the
 * player becomes a VideoEditFragment whose export reports through ExportProgressListener. Busy
 * flags stop a step from starting twice, and every subscription lives in one CompositeDisposable
 * that onDestroy clears.
 */
package com.duowan.bi.tool.localvideoedit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.bi.baseapi.service.image.IImageService;
import com.bi.baseapi.service.watermark.IVideoWatermarkService;
import com.duowan.bi.entity.MaterialItem;
import com.yy.commonutil.util.AppCacheFileUtil;
import com.bi.baseui.dialog.RetryDialog;
import com.bi.baseui.utils.ToastHelper;
import com.bi.baseui.widget.AdProgressDialog;
import com.bi.utils.HiicatReporter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ad.toutiao.TTAlbumADManager;
import com.duowan.bi.ad.toutiao.TTInteractionADManager;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.GetVideoSourceResult;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.MakeMaterialLogRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.tool.MaterialEditBaseFragment;
import com.duowan.bi.tool.MaterialEditResultActivity;
import com.duowan.bi.tool.localvideoedit.widget.MaterialSubmitLayout;
import com.duowan.bi.tool.viewmodel.MaterialEditADViewModel;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.NetTypeUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BiProgressDialog;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.LoadingDialog4;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.thread.TaskExecutor;
import com.duowan.bi.view.DensityUtil2;
import com.dralavo.commonutil.util.net.NetworkUtils;
import com.dralavo.videoeditor.ServiceFactoryImpl;
import com.bralevex.vfly.VenusResourceListener;
import com.bralevex.vfly.VenusResourceService;
import com.ycloud.api.process.IMediaListener;
import com.yy.bi.retrofithttpclient.HttpClientManager;
import com.yy.bi.retrofithttpclient.callback.HttpCallback;
import com.yy.bi.retrofithttpclient.callback.ProgressListener;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.VideoEditLauncher;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.export.ExportObserver;
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.record.EffectRecordModel;
import com.yy.bi.videoeditor.record.RecordState;
import com.yy.bi.videoeditor.ui.VideoEditFragment;
import com.yy.bi.videoeditor.util.FFmpegHelper;
import com.yy.biu.biz.edit.localvideoedit.preview.PreviewFragmentChangedMessage;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.util.RuntimeInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.KLog;

/**
 * Implements the album-ad callback only through isAlbumADShow. rootView, submitFlag,
 * dispatchVisibility, isActive and the loading-view helpers come from MaterialEditBaseFragment.
 */
public class MaterialLocalVideoEditFragment extends MaterialEditBaseFragment implements TTAlbumADManager.TTAlbumADManagerCallback {
    private static final String TAG = "MaterialLocalVideoEdit";

    /**
     * The raw source string. setVideoSource parses the size from it and decodes the archive file
     * name from it.
     */
    private String videoSource;
    /**
     * Holds the value returned by VideoResourceHelper.parseSizeKb. The view model reports receive
     * it multiplied by 1024.
     */
    private float materialSizeMb;

    /**
     * Archive location built in setVideoSource, and null until a source is known.
     * checkActivityItem and updateSubmitLayout both test whether this file exists.
     */
    private File zipFile;
    /**
     * Set in initData from the LOCALVIDEOEDIT cache. Unzipping writes here, and it becomes the
     * editor's inputResourcePath.
     */
    private String unzipDir;
    /**
     * Set in initData from the LOCALVIDEOLIBFONT cache. Each font lives here as <name>.ttf.
     */
    private String fontDir;
    /**
     * Built by collectRequiredModels, which always adds "venus". So once initData has run, the set
     * is never empty.
     */
    private HashSet<String> requiredModels;
    private List<String> fontNames;
    /**
     * One entry per font name. An item is selected when its .ttf exists locally, or when
     * markFontReady reports that its download finished.
     */
    private List<LocalVideoItem> fontItems;
    private MaterialItem material;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The subscription currently running for startUnzip or downloadMaterial. cancelUnzip removes
     * and disposes it.
     */
    private Disposable unzipDisposable;
    private VenusLoadListener venusListener;

    /**
     * Holders for the font-list and source requests that are in flight. The matching cancel method
     * clears them.
     */
    private DisposableHolder fontRequest;
    private DisposableHolder sourceRequest;
    private BiProgressDialog materialDialog;
    private BiProgressDialog fontDialog;
    private AdProgressDialog videoDialog;
    private AdProgressDialog venusDialog;
    private LoadingDialog4 loadingDialog;
    private MaterialEditADViewModel adViewModel;
    private ImageView coverView;
    private Fragment playerFragment;

    private int fromFlag = 0;
    private VideoEditOptions videoOptions;
    /**
     * Set while startUnzip or downloadMaterial is running, so it blocks both from starting again.
     * checkStorageAndSave also refuses to run while it is set.
     */
    private boolean unzipping = false;
    /**
     * Set after a successful unzip or download, or directly when the fragment is restored or not
     * yet unlocked. onSaveInstanceState stores the resource hash only when this is set.
     */
    private boolean unzipped = false;
    /**
     * True once switchPlayer(true) has chosen the editor, and false while the preview-only
     * fragment is shown. It is saved in the instance state.
     */
    private boolean previewState = false;
    /**
     * Set only when onScroll paused playback itself, so onScroll never resumes a preview it did
     * not pause.
     */
    private boolean previewPaused = false;
    private boolean fontLoading = false;
    /**
     * Starts true. initData clears it when some font file is missing, and the font-list fetch sets
     * it again.
     */
    private boolean fontsReady = true;
    private boolean fontDownloading = false;
    private boolean sourceFetching = false;
    /**
     * Starts true. initData clears it when the material has no video_source, and a matching fetch
     * result sets it again.
     */
    private boolean sourceReady = true;
    /**
     * Set in onCreate only when the saved resource hash matches the view model's hash. initData
     * then skips the unzip.
     */
    private boolean restored = false;
    private boolean saving = false;
    private boolean venusLoading = false;
    private long downloadStartTime = 0;
    /**
     * Runs once on the next onResume and is then cleared.
     */
    private Runnable pendingAction = null;
    /**
     * Once loadFontList(true) sets it, it stays set. A successful font-list fetch then goes on
     * with the download chain instead of just calling onResourceReady.
     */
    private boolean autoDownloadFont = false;
    private MaterialLocalVideoEditViewModel localViewModel;
    private EffectRecordModel recordModel;

    private boolean retryFlag;
    /**
     * Filled from the edit-waiting ad response in initViews. showSaveDialog reads it, and
     * resetAdState clears it.
     */
    private int adType;
    private String adExternId;

    @BindView(R.id.submit_btn)
    MaterialSubmitLayout mMaterialSubmitLayout;

    /**
     * Builds one item per font name. key is the name, and description is the local path
     * fontDir/<name>.ttf, so "A" in "/c/f" gives "/c/f/A.ttf". The item is pre-selected when that
     * file exists. cover is not set here, and getUndownloadedFonts skips items that have none.
     * Returns null when there are no names, and hasMissingFonts treats null as no missing fonts.
     */
    private List<LocalVideoItem> createFontItems() {
        if (fontNames == null || fontNames.isEmpty()) {
            return null;
        }
        List<LocalVideoItem> items = new ArrayList<>();
        for (int i = 0; i < fontNames.size(); i++) {
            LocalVideoItem item = new LocalVideoItem();
            item.key = fontNames.get(i);
            item.description = fontDir + File.separator + item.key + ".ttf";
            if (new File(item.description).exists()) {
                item.selected = true;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Collects the non-empty fontName of each input in first-seen order and drops repeats. For
     * example, inputs [A, "", A, B] give [A, B]. Returns an empty list when input_list is null or
     * empty.
     */
    private List<String> collectFontNames() {
        List<String> list = new ArrayList<>();
        if (material.input_list != null && material.input_list.size() > 0) {
            for (InputBean bean : material.input_list) {
                if (!TextUtils.isEmpty(bean.fontName) && !list.contains(bean.fontName)) {
                    list.add(bean.fontName);
                }
            }
        }
        return list;
    }

    /**
     * Returns 99 when there are no arguments or the key is absent.
     */
    private int getSourceFrom() {
        int sourceFrom = 99;
        if (getArguments() != null) {
            sourceFrom = getArguments().getInt("source_from", 99);
        }
        return sourceFrom;
    }

    /**
     * Sizes the cover as a square. Both sides are the screen width minus 20 dp, so a 1080 px
     * screen at density 3 gives 1020 × 1020.
     */
    private void setupCoverView() {
        coverView = rootView.findViewById(R.id.iv_cover);
        float size = DensityUtil2.getScreenWidth() - DensityUtil2.dip2px(20.0f);
        setViewSize(coverView, size, size * 1);
    }

    /**
     * True when any font item is not selected yet. A null list counts as nothing missing.
     */
    private boolean hasMissingFonts() {
        if (fontItems != null) {
            for (LocalVideoItem item : fontItems) {
                if (!item.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the Venus service whether every required model is loaded. When the service is
     * unavailable it returns false, so submit goes on without a model load.
     */
    private boolean needsVenusLoad() {
        if (requiredModels.isEmpty()) {
            return false;
        }
        VenusResourceService service = Axis.INSTANCE.getService(VenusResourceService.class);
        if (service != null) {
            return !service.isHadLoadListSuccess(getVenusModelNames());
        }
        return false;
    }

    /**
     * Clears the edit-waiting ad fields and resets the album ad manager.
     */
    private void resetAdState() {
        adType = 0;
        adExternId = null;
        TTAlbumADManager.Companion.reset();
    }

    /**
     * Loads the preview image into the cover with a black placeholder when a URL exists. The cover
     * is made visible even when there is no URL.
     */
    private void loadPreviewCover() {
        String coverUrl = material.getPreviewImgUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            IImageService imageService = Axis.INSTANCE.getService(IImageService.class);
            if (imageService != null) {
                imageService.universalLoadUrl(coverUrl, coverView, R.drawable.bg_black, -1);
            }
        }
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from ExportProgressListener.onSubscribe when an export starts. It reuses or creates
     * the AdProgressDialog, picks the message from saving, resets the progress to 0 and sets what
     * cancel does.
     */
    private void showSaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (videoDialog == null) {
            videoDialog = new AdProgressDialog(activity);
        }

        int state = checkActivityItem();

        // An interaction ad is requested only under these conditions: an extern id is set, the ad
        // type is non-zero, the user is not an auth user and the state is neither 2 nor 4. Even
        // then only type 4 loads one, and it is attached to the dialog once it arrives.
        if (!TextUtils.isEmpty(adExternId)
                && 0 != adType
                && !UserModel.isAuthUser()
                && state != 2
                && state != 4) {
            TTInteractionADManager bannerADManager = new TTInteractionADManager();
            if (adType == 4) {
                bannerADManager.loadInteractionAd(getContext(), adExternId, feed -> {
                    videoDialog.setAd(feed, bannerADManager);
                });
            }
        } else {
            videoDialog.setAd(null, null);
        }

        if (!saving) {
            videoDialog.setMessage(R.string.str_app_generate_ing);
        } else {
            videoDialog.setMessage(R.string.str_app_save_ing);
        }
        videoDialog.setProgress(0);
        // Cancel stops the export in the VideoEditFragment and halts the simulated progress ticks.
        // Without that, the handler would keep pushing progress into a dismissed dialog.
        videoDialog.setOnCancelClickListener(v -> {
            dismissVideoDialog();
            ToastHelper.showInfo(R.string.str_app_cancel_generate);
            StatisticsUtil.onEvent("MaterialLocalVideoSaveCancelClick", material.bi_name);

            saving = false;

            ((VideoEditFragment) playerFragment).cancelSave();
            if (exportListener != null) {
                exportListener.stopProgressTick();
            }

            localViewModel.reportCancelEvent(material);
        });
        videoDialog.show();
    }

    /**
     * Records downloadRes in the arguments, which onActivityCreated reads. It clicks the submit
     * button only when the fragment is attached and checkActivityItem returns -1, so resources are
     * downloaded without a tap.
     */
    private void autoClickSubmit() {
        if (getArguments() != null) {
            getArguments().putBoolean("downloadRes", true);
        }
        if (!isAdded()) {
            KLog.warn(TAG, "download but is not added");
            return;
        }

        if (checkActivityItem() == -1) {
            if (mMaterialSubmitLayout != null && mMaterialSubmitLayout.submitButton != null) {
                mMaterialSubmitLayout.submitButton.performClick();
            }
        }
    }

    /**
     * Forwards the no-watermark tap to the host activity's payment flow, but only when the host is
     * a MaterialEditActivity.
     */
    private final View.OnClickListener skipWatermarkClick = (view) -> {
        FragmentActivity activity = getActivity();
        if (activity instanceof MaterialEditActivity) {
            ((MaterialEditActivity) activity).handleWaterPay();
        }
    };

    /**
     * Unzips an archive that is already on disk into unzipDir. It returns at once if an unzip is
     * running or no archive path is known.
     */
    private void startUnzip() {
        if (unzipping || zipFile == null) {
            return;
        }
        unzipping = true;
        KLog.info(TAG, "unzip Begin:" + zipFile.getAbsolutePath());
        // The result is observed on the main thread, so the flags and the player switch below
        // change only on the UI thread.
        VideoResourceHelper.unzipResource(videoSource, zipFile.getAbsolutePath(), unzipDir)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored both in the composite, so onDestroy can dispose it, and in
                        // unzipDisposable, so cancelUnzip can dispose it.
                        addDisposable(d);
                        unzipDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        // cancelUnzip clears unzipping before the player switch. Removing the
                        // finished subscription from the composite disposes it, which does no harm
                        // because it has already emitted.
                        cancelUnzip();
                        unzipped = true;
                        switchPlayer(true);
                        KLog.info(TAG, "unzip Success:" + zipFile.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "unZipResource failed");
                        // Clears unzipping so a later submit can try again. unzipped stays false,
                        // so saving remains blocked.
                        cancelUnzip();
                        ToastHelper.showError(R.string.str_app_prepare_material_fail);
                        KLog.error(TAG, "unzip Failed:" + zipFile.getAbsolutePath(), e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Does nothing before the layout is bound. Camera-type materials whose archive already exists
     * hide the button entirely. Otherwise the layout is bound to the current state, the size and
     * whether the switch button should show.
     */
    private void updateSubmitLayout() {
        if (mMaterialSubmitLayout == null) {
            return;
        }

        boolean hideSubmit = material != null && material.containCameraType()
                && zipFile != null && zipFile.exists();
        if (hideSubmit) {
            mMaterialSubmitLayout.setVisibility(View.GONE);
            return;
        }
        int type = checkActivityItem();
        boolean isSwitchButtonShow = MaterialUnlockUtils.hasGoodsPairToast(material) || MaterialUnlockUtils.
                hasToastTypeThree(material);
        mMaterialSubmitLayout.bindState(type, material, materialSizeMb, isSwitchButtonShow);
    }

    /**
     * Passes touch checks to the editor player. Returns false while the preview-only fragment is
     * shown.
     */
    @Override
    public boolean checkTouchEvent(MotionEvent ev) {
        if (playerFragment != null && playerFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) playerFragment).checkTouchEvent(ev);
        }
        return false;
    }

    /**
     * The order of steps matters. The three cache folders must resolve first, and any failure
     * shows a dialog and returns before listeners are attached. The source, models and fonts are
     * worked out before the submit layout is bound, because updateSubmitLayout and
     * checkActivityItem read them.
     */
    @Override
    protected void initData() {
        File fileDir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT);
        if (fileDir == null) {
            showErrorDialog("缓存目录无法访问，请检查后稍候重试");
            return;
        }

        unzipDir = fileDir.getAbsolutePath();

        fileDir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOLIBFONT);
        if (fileDir == null) {
            showErrorDialog("无法访问存储空间，请检查手机SDCard再重试一遍");
            return;
        }

        fontDir = fileDir.getAbsolutePath();
        fileDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.WATEREFFECT);
        if (fileDir == null) {
            showErrorDialog("无法访问存储空间，请检查手机SDCard再重试一遍");
            return;
        }

        fileDir.getAbsolutePath();

        // A known source fills in zipFile right away. Otherwise the source is fetched quietly for
        // logged-in users, and the "zip missing" toast appears only when the material has no
        // restriction at all.
        if (!TextUtils.isEmpty(material.video_source)) {
            sourceReady = true;
            setVideoSource(material.video_source);
        } else {
            sourceReady = false;
            if (UserModel.isLogined()) {
                fetchVideoSource(true, false);
            }

            if (!MaterialUnlockUtils.hasAnyRestriction(material)) {
                ToastUtil.show(R.string.str_sdk_zip_no_exist);
            }
        }
        requiredModels = collectRequiredModels();
        mMaterialSubmitLayout.setSubmitText(material.bi_submit_name);
        fontNames = collectFontNames();
        fontItems = createFontItems();
        // When some font file is missing, the font list is fetched without auto-download, so on
        // success only onResourceReady runs.
        if (hasMissingFonts()) {
            fontsReady = false;
            loadFontList(false);
        }
        updateSubmitLayout();
        mMaterialSubmitLayout.setSubmitClickListener(submitClickListener);
        mMaterialSubmitLayout.setWaterListener(waterClickListener);
        mMaterialSubmitLayout.setNoWaterListener(skipWatermarkClick);

        // On a fresh start with state 0, 2, 3 or 4, the cover is shown and the archive is
        // unzipped. Otherwise unzipped is marked and the player matching previewState is shown.
        // previewState is false on a fresh start, which gives the preview fragment, and the saved
        // value after a restore.
        int state = checkActivityItem();
        if (!restored && (state == 0
                || state == 2
                || state == 4
                || state == 3)) {
            loadPreviewCover();
            startUnzip();
        } else {
            unzipped = true;
            switchPlayer(previewState);
        }
    }

    /**
     * Album ads are shown only to users who are not auth users when the state is neither 2 nor 4.
     */
    @Override
    public boolean isAlbumADShow() {
        int state = checkActivityItem();
        return !UserModel.isAuthUser() && state != 2 && state != 4;
    }

    /**
     * When the arguments carry downloadRes, for example one set earlier by autoClickSubmit, the
     * fragment clicks submit again once the activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean("downloadRes")) {
            autoClickSubmit();
        }
    }

    /**
     * Registers with Sly and EventBus first, so onDestroy's unregister calls always match. The
     * EventBus registration is skipped when it already exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sly.Companion.subscribe(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A provisional value that the resource-hash check below narrows.
        restored = savedInstanceState != null;
        Bundle args = getArguments();
        if (args == null) {
            ToastHelper.showError(R.string.str_app_param_error);
            KLog.warn(TAG, "Args null");
            return;
        }

        if (args.containsKey("arg_material_item")) {
            material = (MaterialItem) getArguments().getSerializable("arg_material_item");
        }
        if (material == null) {
            ToastHelper.showError(R.string.str_app_param_error);
            KLog.warn(TAG, "MaterialItem NULL");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Both view models are scoped to the activity, so their state survives this fragment
            // being recreated. The resource hash is read from the view model for that reason.
            recordModel = ViewModelProviders.of(activity).get(EffectRecordModel.class);
            localViewModel = ViewModelProviders.of(activity).get(MaterialLocalVideoEditViewModel.class);
        }

        if (savedInstanceState != null) {
            long storedHash = savedInstanceState.getLong("bundle_resource_hash", 0);
            // Counts as restored only when a non-zero hash was saved and equals the view model's
            // current hash. A saved 0, or a changed hash, makes initData unzip again.
            restored = storedHash != 0
                    && storedHash == localViewModel.getResourceHash();
            // Picks up the player fragment the child manager kept across recreation, using the tag
            // that switchPlayer gives the editor.
            playerFragment = getChildFragmentManager().findFragmentByTag("tag_video_fragment");
            videoOptions = (VideoEditOptions) savedInstanceState.getSerializable("bundle_video_edit_options");
            previewState = savedInstanceState.getBoolean("bundle_preview_state", false);
            KLog.info(TAG, "is Recover Fragment: %s", restored);
        }

        KLog.info(TAG, "MaterialItem " + material.bi_id);
        fromFlag = args.getInt("from_flag", 0);
    }

    /**
     * Tears everything down: all dialogs, the Venus listener, the album ad manager, every tracked
     * subscription (clear disposes them) and the export progress handler. Then it unsubscribes
     * from both buses.
     */
    @Override
    public void onDestroy() {
        dismissFontDialog();
        dismissMaterialDialog();
        dismissVideoDialog();
        dismissVenusDialog();
        unregisterVenusListener();
        TTAlbumADManager.Companion.reset();
        super.onDestroy();
        disposables.clear();

        if (exportListener != null) {
            exportListener.stopProgressTick();
        }
        KLog.info(TAG, "MaterialLocalVideo Destroy");
        Sly.Companion.unSubscribe(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only to changes for this material, its water-pay id or a member product. Ads are
     * reset and the button is rebound. The flow then fetches a missing source quietly, or calls
     * onResourceReady to unzip when the new state allows it.
     */
    @Subscribe
    public void onEventMainThread(MaterialChangeEvent event) {
        if (event != null && material != null) {
            if (event.biId.equals(material.bi_id)
                    || event.biId.equals(material.getWaterPayBiId())
                    || MaterialUnlockUtils.isMemberProduct(event.biId)) {
                resetAdState();
                updateSubmitLayout();
                if (!sourceReady) {
                    fetchVideoSource(true, false);
                } else {
                    onResourceReady();
                }
            }
        }
    }

    /**
     * Forwards the permission results to the child player fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (playerFragment != null) {
            playerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Saves the preview mode and the editor options every time. The resource hash is saved only
     * after a finished unzip, so a recreation in the middle of an unzip starts it over.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bundle_preview_state", previewState);
        outState.putSerializable("bundle_video_edit_options", videoOptions);
        if (!unzipping && unzipped) {
            outState.putSerializable("bundle_resource_hash", localViewModel.getResourceHash());
        }
    }

    /**
     * Pauses a playing preview when the player leaves the visible rect or a submit is in progress.
     * It resumes only a preview that this method paused itself. Any exception from the player is
     * swallowed.
     */
    @Override
    public void onScroll(int position) {
        if (playerFragment != null && playerFragment.isAdded()) {
            IVeBaseVideoHolder videoHolder = (IVeBaseVideoHolder) playerFragment;
            boolean visible = videoHolder.isScrollVisibleRect(new Rect()) && !submitFlag;
            try {
                if (!visible) {
                    if (videoHolder.isPlaying()) {
                        videoHolder.pausePreview();
                        previewPaused = true;
                    }
                } else {
                    if (!videoHolder.isPlaying() && previewPaused) {
                        videoHolder.resumePreview();
                        previewPaused = false;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Clears venusLoading even when no listener is registered, so a new load can start.
     */
    private void unregisterVenusListener() {
        venusLoading = false;
        VenusResourceService service = Axis.INSTANCE.getService(VenusResourceService.class);
        if (service != null && venusListener != null) {
            service.unRegister(venusListener);
            venusListener = null;
        }
    }

    /**
     * Copies the required model names into an array for the Venus service calls.
     */
    private String[] getVenusModelNames() {
        if (requiredModels.isEmpty()) {
            return new String[0];
        }
        String[] array = new String[requiredModels.size()];
        return requiredModels.toArray(array);
    }

    private void dismissFontDialog() {
        if (fontDialog != null && fontDialog.isShowing()) {
            try {
                fontDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other dismiss helpers, this one also drops the reference, so the next
     * downloadMaterial builds a fresh dialog.
     */
    private void dismissMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            materialDialog = null;
        }
    }

    private void dismissVideoDialog() {
        if (videoDialog != null && videoDialog.isShowing()) {
            try {
                videoDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissVenusDialog() {
        if (venusDialog != null && venusDialog.isShowing()) {
            try {
                venusDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the union of the segment tags across all inputs. "venus" is always added, so the
     * result always has at least one name.
     */
    private HashSet<String> collectRequiredModels() {
        HashSet<String> models = new HashSet<>();
        if (material != null && material.input_list != null) {
            for (InputBean bean : material.input_list) {
                models.addAll(SegmentTagResolver.resolveSegmentTags(bean, null));
            }
        }
        models.add("venus");
        return models;
    }

    /**
     * Returns the unselected fonts that have a download URL in cover. It returns null when there
     * are no font items, and may return an empty list.
     */
    private List<LocalVideoItem> getUndownloadedFonts() {
        if (fontItems != null && fontItems.size() > 0) {
            List<LocalVideoItem> pending = new ArrayList<>();
            for (LocalVideoItem item : fontItems) {
                if (!item.selected && !TextUtils.isEmpty(item.cover)) {
                    pending.add(item);
                }
            }
            return pending;
        }
        return null;
    }

    /**
     * Does nothing when the editor is already up after an unzip. Otherwise it unzips for states 0,
     * 2, 3 and 4. State -1 waits for the submit button.
     */
    private void onResourceReady() {
        if (unzipped && previewState) {
            return;
        }
        int state = checkActivityItem();
        if (state == 0
                || state == 2
                || state == 3
                || state == 4) {
            startUnzip();
        }
    }

    /**
     * Removing the holder from the composite disposes the request, and fontLoading is cleared so
     * loadFontList can run again.
     */
    private void cancelFontRequest() {
        removeDisposable(fontRequest);
        fontRequest = null;
        fontLoading = false;
    }

    private void cancelSourceRequest() {
        removeDisposable(sourceRequest);
        sourceRequest = null;
        sourceFetching = false;
    }

    /**
     * Cancels every download tagged with this fragment's hashCode, which is the tag
     * computeContentSize passes to downloadFiles.
     */
    private void cancelFontDownload() {
        HttpClientManager.getInstance().cancel(hashCode());
        fontDownloading = false;
    }

    private void cancelUnzip() {
        removeDisposable(unzipDisposable);
        unzipDisposable = null;
        unzipping = false;
    }

    /**
     * Downloads the fonts that are still missing and then moves on to unzip or the material
     * download. When none are missing it goes straight to downloadMaterial(3, 0). It returns early
     * while a download is running, without network, or when the fragment is detached.
     */
    public void computeContentSize() {
        List<LocalVideoItem> undownloadedFonts = getUndownloadedFonts();

        boolean setProgressMax = undownloadedFonts != null && undownloadedFonts.size() > 0;
        if (setProgressMax) {
            if (fontDownloading) {
                return;
            }

            if (NetworkUtils.getNetworkType() == -1) {
                ToastHelper.showError(R.string.str_null_network);
                return;
            }

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (fontDialog == null) {
                fontDialog = new BiProgressDialog(activity);
            }
            fontDialog.setMessage(R.string.str_app_download_font);
            fontDialog.setProgress(0);
            fontDialog.setOnCancelClickListener(v -> {
                cancelFontDownload();
                dismissFontDialog();
                ToastHelper.showInfo(R.string.str_app_cancel_down_font);

                StatisticsUtil.onEvent("MaterialLocalVideoDownloadCancelClick", material.bi_name);
            });

            fontDownloading = true;
            fontDialog.show();

            // Two lists kept index-aligned: each font's URL in cover maps to its local path in
            // description.
            List<String> srcPathList = new ArrayList<>();
            List<String> destPathList = new ArrayList<>();
            for (LocalVideoItem font : undownloadedFonts) {
                srcPathList.add(font.cover);
                destPathList.add(font.description);
            }

            HttpClientManager.getInstance().downloadFiles(hashCode(), srcPathList, destPathList, new ProgressListener<List<Pair<String, String>>>() {
                // The highest value shown so far. updateProgress never lets the dialog move
                // backwards.
                int progress = 0;

                @Override
                public void onTotalProgress(float value) {
                    super.onTotalProgress(value);
                    // The value is a fraction of the total, so 0.42 becomes 42%.
                    updateProgress((int) (value * 100));
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Shows 10% as soon as the request subscribes, before any bytes arrive.
                    updateProgress(10);
                }

                @Override
                public void onSuccess(List<Pair<String, String>> items) {
                    KLog.info(TAG, "onMultiSuccess");
                    //all font download complete
                    cancelFontDownload();
                    dismissFontDialog();
                    updateSubmitLayout();
                    int state = checkActivityItem();
                    if (state == 0
                            || state == 2
                            || state == 4
                            || state == 3) {
                        startUnzip();
                    } else if (state == -1) {
                        downloadMaterial(3, 0);
                    }
                    fontLoading = false;
                }

                @Override
                public void onFailure(Throwable e) {
                    cancelFontDownload();
                    dismissFontDialog();
                    StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "下载字体失败");
                    if (NetworkUtils.getNetworkType() == -1) {
                        ToastHelper.showError(R.string.str_null_network);
                    } else {
                        ToastHelper.showError(R.string.str_app_download_fail);
                    }
                }

                private void updateProgress(int value) {
                    if (fontDialog != null && fontDialog.isShowing() && getActivity() != null && isAdded()) {
                        progress = Math.max(value, progress);
                        fontDialog.setProgress(progress);
                    }
                }
            }, new HttpCallback<Pair<String, String>>() {

                // Marks each font as soon as its own file arrives, so fonts that completed are not
                // fetched again after a later failure.
                @Override
                public void onItemSuccess(Object tag, Pair<String, String> item) {
                    markFontReady(item.first, item.second);
                }

                @Override
                public void onSuccess(Pair<String, String> item) {
                }

                @Override
                public void onProgress(Object tag, long t, long c) {
                }

                @Override
                public void onItemFailure(Object tag, Throwable e) {
                    super.onItemFailure(tag, e);
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        } else {
            downloadMaterial(3, 0);
        }
    }

    /**
     * Works out the button state. With unlock state 0, it returns the water-pay state only if the
     * archive exists and no font is missing, and -1 otherwise. With unlock state 2 and a missing
     * archive or font, it returns -1. Any other unlock state is returned as it is. For example,
     * unlock 3 with no archive returns 3, and unlock 2 with everything present returns 2.
     */
    public int checkActivityItem() {
        int state = MaterialUnlockUtils.getUnlockState(material);
        int result = -1;
        if (state == 0) {
            if (zipFile != null && zipFile.exists() && !hasMissingFonts()) {
                return MaterialUnlockUtils.getWaterPayState(material);
            }
        } else {
            if (state == 2 && (zipFile == null || !zipFile.exists() || hasMissingFonts())) {
                return result;
            }
            result = state;
        }
        return result;
    }

    /**
     * Writes the source back into the material, so material.getVideoSource matches, and re-derives
     * materialSizeMb and zipFile from it.
     */
    private void setVideoSource(String source) {
        material.video_source = source;
        videoSource = source;
        materialSizeMb = VideoResourceHelper.parseSizeKb(videoSource);
        // The archive sits under the LOCALVIDEO cache in a folder named "<id>_<bi_id>", with the
        // file name made from the source string.
        zipFile = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.LOCALVIDEO),
                material.id + "_" + material.bi_id + File.separator + VideoResourceHelper.decodeText(videoSource));
    }

    /**
     * Turns an exported video into a JPEG. It grabs a frame with getFrameAtTime() and writes it at
     * quality 100 beside the video, so "/d/out.mp4" gives "/d/out.jpg". The retriever is released
     * in finally even when setDataSource fails. Any exception, including a path with no '.', shows
     * an error toast and calls onPathChanged.
     */
    private void exportImage(String videoPath) {
        exportListener.stopProgressTick();
        try {
            File videoFile = new File(videoPath);
            String imagePath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".jpg";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriever.setDataSource(videoFile.getAbsolutePath());
                bitmap = retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    MaterialEditResultActivity.startWithUrl(activity, material, imagePath);
                }
                localViewModel.reportExportSuccess(material, exportListener.startTime, fromFlag);
                KLog.info(TAG, "ExportImage Success! Item: %s File: %s", material.bi_id, videoFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(R.string.str_app_local_image_error_retry);
            localViewModel.onPathChanged(material.bi_id);
            KLog.info(TAG, "ExportImage Failed! Item: %s Exception: %s", material.bi_id, e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_local_video_edit_fragment;
    }

    /**
     * Hides the cover once recording starts. Both ad responses are stored only for users who are
     * not auth users and whose state is neither 2 nor 4; otherwise the ad state is reset. The ads
     * are requested under the same condition.
     */
    @Override
    protected void initViews() {
        recordModel.getRecordState().observe(this, recordState -> {
            if (recordState == RecordState.RECORDING) {
                coverView.setVisibility(View.INVISIBLE);
            }
        });
        TTAlbumADManager.Companion.setCallback(this);
        adViewModel = ViewModelProviders.of(this).get(MaterialEditADViewModel.class);
        adViewModel.getEditWaitingAd().observe(this, adInfoByPlaceRsp -> {
            if (adInfoByPlaceRsp != null) {
                int state = checkActivityItem();
                if (!UserModel.isAuthUser() && state != 2 && state != 4) {
                    adType = adInfoByPlaceRsp.external_ad_type;
                    adExternId = adInfoByPlaceRsp.extern_id;
                } else {
                    resetAdState();
                }
            }
        });

        adViewModel.getAlbumPageAd().observe(this, adInfoByPlaceRsp -> {
            if (adInfoByPlaceRsp != null) {
                int state = checkActivityItem();
                if (!UserModel.isAuthUser() && state != 2 && state != 4) {
                    TTAlbumADManager.Companion.setBannerCodeId(adInfoByPlaceRsp.extern_id);
                    TTAlbumADManager.Companion.setAdPosition(adInfoByPlaceRsp.external_ad_type);
                } else {
                    resetAdState();
                }
            }
        });

        int state = checkActivityItem();
        if (!UserModel.isAuthUser() && state != 2 && state != 4) {
            adViewModel.loadEditWaitingAd();
            adViewModel.loadAlbumPageAd();
        }
    }

    /**
     * Needs rootView to be inflated already, since it looks up the submit layout and the cover
     * view there and sizes the cover. The video dialog is created early so showSaveDialog can
     * reuse it.
     */
    @Override
    protected void initListeners() {
        mMaterialSubmitLayout = rootView.findViewById(R.id.submit_btn);
        videoDialog = new AdProgressDialog(getActivity());
        setupCoverView();
    }

    @Override
    protected void submitFormData(HashMap<String, String> param) {

    }

    /**
     * Works only while the editor is the player. It pauses playback and stops any leftover
     * progress ticks, then starts the save with the shared exportListener. That listener's
     * onSubscribe resets the progress and shows the dialog.
     */
    private void saveVideo(boolean removeWatermark) {
        if (playerFragment instanceof VideoEditFragment) {
            ((VideoEditFragment) playerFragment).pausePreview();
            exportListener.stopProgressTick();
            exportListener.exporting = false;
            KLog.info(TAG, "SaveVideo " + removeWatermark + " Original Water:" + exportListener.exporting);
            ((VideoEditFragment) playerFragment).saveVideo(removeWatermark, exportListener);
        } else {
            ToastHelper.showInfo(R.string.str_app_material_prepare);
        }
    }

    /**
     * Converts the exported video to a GIF next to it with FFmpegHelper, so "/d/out.mp4" gives
     * "/d/out.gif". Both end callbacks release the helper and post the dialog and navigation work
     * to the UI thread. Exceptions thrown while setting up are handled the same way as onError.
     */
    private void exportGif(String path) {
        try {
            String gifPath = path.substring(0, path.lastIndexOf(".")) + ".gif";
            FFmpegHelper ffmpegHelper = new FFmpegHelper();
            ffmpegHelper.setMediaListener(new IMediaListener() {
                @Override
                public void onProgress(float v) {
                }

                @Override
                public void onError(int code, String errorMsg) {
                    ffmpegHelper.release();
                    TaskExecutor.runOnUiThread(() -> {
                        exportListener.stopProgressTick();
                        dismissVideoDialog();
                        ToastHelper.showError(R.string.str_app_local_gif_error_retry);
                    });

                    localViewModel.onPathChanged(material.bi_id);
                    KLog.info(TAG, "ExportGif Failed! Item: %s error code %s msg %s", material.bi_id, code, errorMsg);
                }

                @Override
                public void onExtraInfo(int i, String message) {
                }

                @Override
                public void onEnd() {
                    ffmpegHelper.release();
                    TaskExecutor.runOnUiThread(() -> {
                        exportListener.stopProgressTick();
                        dismissVideoDialog();
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            MaterialEditResultActivity.startWithUrl(activity, material, gifPath);
                        }
                    });

                    localViewModel.reportExportSuccess(material, exportListener.startTime, fromFlag);
                    KLog.info(TAG, "ExportGif Success! Item: %s File: %s", material.bi_id, gifPath);
                }
            });
            ffmpegHelper.videoToGif(path, gifPath);
        } catch (Exception e) {
            e.printStackTrace();
            exportListener.stopProgressTick();
            dismissVideoDialog();
            ToastHelper.showError(R.string.str_app_local_gif_error_retry);
            localViewModel.onPathChanged(material.bi_id);
            KLog.info(TAG, "ExportGif Failed! Item: %s Exception: %s", material.bi_id, e.getMessage());
        }
    }

    /**
     * An empty path is logged and skipped. A folder that cannot be created is also sent to the
     * Hiicat reporter, which does not stop the caller.
     */
    private void ensureFolderExists(String folderPath) {
        String TAG = "MaterialLocalVideoEdit";

        if (TextUtils.isEmpty(folderPath)) {
            KLog.error(TAG, "checkFolderExists empty");
            return;
        }

        File folder = new File(folderPath);
        // Missing parent folders are created too; a folder that can't be made is reported.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "checkFolderExists mkdir failed path=" + folderPath);
            KLog.error(TAG, "checkFolderExists mkdir failed path=" + folderPath);
            HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.FOLDER_NOT_EXISTS, folderPath, "", "", "");
            return;
        }
        Log.i(TAG, "checkFolderExists exists path=" + folderPath);
        KLog.info(TAG, "checkFolderExists exists path=" + folderPath);
    }

    /**
     * Saving needs an attached activity, a finished unzip and the editor player. Otherwise it only
     * shows the "preparing" toast. Under 10 MB of free space, a dialog whose confirm finishes the
     * activity appears instead of saving.
     */
    private void checkStorageAndSave(boolean removeWatermark) {
        if (getActivity() == null || unzipping || !unzipped || !previewState) {
            ToastHelper.showInfo(R.string.str_app_material_prepare);
            return;
        }
        if (FileUtils.getAvailableSizeMb() < 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.no_enough_available_size);
            builder.setPositiveButton(R.string.determine, (dialog, which) -> {
                dialog.dismiss();
                getActivity().finish();
            });
            builder.create().show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("material_name", material.bi_name);
            params.put("material_id", material.bi_id);
            params.put("is_pay", MaterialUnlockUtils.isPayRequired(material) ? "1" : "0");
            params.put("is_ad", MaterialUnlockUtils.hasGoodsPairToast(material)
                    || MaterialUnlockUtils.hasAdFlag(material) ? "1" : "0");
            StatisticsUtil.onEvent("MaterialLocalVideoSaveBtnClick", material.bi_name);
            MakeMaterialLogRequest.submitLog(material.bi_id);

            saveVideo(removeWatermark);
        }
    }

    /**
     * Updates only a dialog that is showing in an attached fragment, so late callbacks after
     * dismissal or detach are dropped.
     */
    private void updateDialogProgress(int progress) {
        if (videoDialog != null && videoDialog.isShowing() && getActivity() != null && isAdded()) {
            videoDialog.setProgress(progress);
        }
    }

    /**
     * Refreshes the submit text only for this material or its water-pay id.
     */
    @Subscribe
    public void onEventMainThread(SubmitTextEvent event) {
        if (mMaterialSubmitLayout != null && event != null && material != null) {
            if (event.biId.equals(material.bi_id) || event.biId.equals(material.getWaterPayBiId())) {
                mMaterialSubmitLayout.setSubmitText(material.bi_submit_name);
            }
        }
    }

    /**
     * The argument keys must match the ones onCreate reads: "arg_material_item" and "from_flag".
     */
    public static MaterialLocalVideoEditFragment newInstance(MaterialItem item, int fromFlag) {
        MaterialLocalVideoEditFragment fragment = new MaterialLocalVideoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_material_item", item);
        bundle.putInt("from_flag", fromFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An output counts only when the path is a non-empty regular file. In that case the dialog
     * jumps to 100%, the result screen opens with request code 100 and success is reported.
     * Otherwise an error is shown and onPathChanged is called.
     */
    private void onVideoExported(String outputPath) {
        exportListener.stopProgressTick();

        if (TextUtils.isEmpty(outputPath)) {
            ToastHelper.showError(R.string.str_app_local_video_error_retry);
            return;
        }
        File outFile = new File(outputPath);
        if (outFile.exists() && outFile.isFile() && outFile.length() > 0) {
            // The cast assumes the host is a MaterialEditActivity, which startForResult requires.
            MaterialEditActivity activity = (MaterialEditActivity) getActivity();
            if (activity == null) {
                return;
            }
            updateDialogProgress(100);
            dismissVideoDialog();
            KLog.info(TAG, "ExportVideo Success! Item: %s File: %s", material.bi_id, outFile.getAbsolutePath());
            MaterialEditResultActivity.startForResult(activity, material, fromFlag, outputPath, 100);
            localViewModel.reportExportSuccess(material, exportListener.startTime, fromFlag);
        } else {
            KLog.info(TAG, "Video File is Not Exists! " + outFile.getAbsolutePath());
            ToastHelper.showError(R.string.str_app_local_video_error);
            localViewModel.onPathChanged(material.bi_id);
        }
    }

    /**
     * Skipped when the activity is finishing or the fragment is not attached. Confirming closes
     * the host activity.
     */
    private void showErrorDialog(String err) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setTitleText("提示");
        dialog.setMessage(err);
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setOnConfirmListener((dialog1, which) -> {
            dialog1.dismiss();
            activity.finish();
        });
        dialog.show();
    }

    /**
     * A profile with user type 1 refreshes the submit text and clears the ads. For any profile, a
     * source that is still unknown triggers a layout refresh and a quiet fetch.
     */
    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        if (event != null && event.profile != null) {
            if (event.profile.tBase != null && event.profile.tBase.iUserType == 1) {
                mMaterialSubmitLayout.setSubmitText(material.bi_submit_name);
                resetAdState();
            }
            if (!sourceReady) {
                updateSubmitLayout();
                fetchVideoSource(true, false);
            }
        }
    }

    /**
     * Truncates the float sizes to ints. The view must already have layout params.
     */
    public static void setViewSize(View mView, float width, float height) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        mView.setLayoutParams(params);
    }

    /**
     * Fetches the download data for the font list. Passing true turns on autoDownloadFont for
     * good. It returns while a fetch is running, without network, or when detached. The request is
     * made only if some font is missing and the list is not ready yet.
     */
    private void loadFontList(boolean download) {
        if (download && !autoDownloadFont) {
            autoDownloadFont = true;
        }
        if (fontLoading) {
            return;
        }

        if (NetworkUtils.getNetworkType() == -1) {
            ToastHelper.showError(R.string.str_null_network);
            return;
        }

        if (getActivity() == null) {
            return;
        }

        boolean setProgressMax = hasMissingFonts() && !fontsReady;
        if (setProgressMax) {
            showLoadingText(getActivity().getString(R.string.str_app_font_prepare_tips));
            fontLoading = true;
            // The holder is created before subscribing, so onSubscribe can fill it in and
            // cancelFontRequest can dispose it later.
            DisposableHolder next = new DisposableHolder();
            VideoResourceHelper.fetchFontNames(fontDir, fontNames, next)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<LocalVideoItem>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            next.setDisposable(d);
                            fontRequest = next;
                            addDisposable(fontRequest);
                        }

                        // The fetched list replaces fontItems. With auto-download on, states 0, 2,
                        // 3 and 4 unzip, and -1 downloads the missing fonts or else the material.
                        // Without it, onResourceReady decides.
                        @Override
                        public void onNext(ArrayList<LocalVideoItem> value) {
                            cancelFontRequest();
                            hideLoadingView();
                            fontsReady = true;
                            if (value != null) {
                                fontItems = value;
                                updateSubmitLayout();
                                if (autoDownloadFont) {
                                    int state = checkActivityItem();
                                    if (state == 0
                                            || state == 2
                                            || state == 4
                                            || state == 3) {
                                        startUnzip();
                                    } else if (state == -1) {
                                        if (hasMissingFonts()) {
                                            computeContentSize();
                                        } else {
                                            downloadMaterial(3, 0);
                                        }
                                    }
                                } else {
                                    onResourceReady();
                                }
                            }
                            KLog.info(TAG, "init Font Bean Success");
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            cancelFontRequest();
                            hideLoadingView();
                            ToastHelper.showError(R.string.str_app_prepare_font_fail);
                            KLog.error(TAG, "init Font Bean Failed", e);
                        }

                        @Override
                        public void onComplete() {
                            KLog.info(TAG, "getFont complete");
                        }
                    });
        } else {
            fontLoading = false;
        }
    }

    /**
     * CompositeDisposable.remove also disposes what it removes, so every cancel helper stops the
     * work as well as forgetting it.
     */
    public void removeDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.remove(disposable);
        }
    }

    /**
     * Acts only when no player exists yet or the requested mode differs from previewState.
     * Repeated calls with the same mode therefore keep the current fragment.
     */
    private void switchPlayer(boolean preview) {
        if ((playerFragment == null) || previewState != preview) {
            previewState = preview;

            if (previewState) {
                // The options are built once and reused. After recreation they come back from the
                // saved state, so the editor sees the same paths.
                if (videoOptions == null) {
                    videoOptions = new VideoEditOptions();
                    videoOptions.materialId = material.bi_id;
                    videoOptions.materialName = material.bi_name;
                    videoOptions.materialUrl = material.getVideoSource();
                    videoOptions.inputResourcePath = unzipDir;
                    videoOptions.fontResourcePath = fontDir;
                    File fileDir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.DATA);
                    if (fileDir == null) {
                        return;
                    }
                    if (material != null && material.input_list == null) {
                        StatisticsUtil2.report("MaterialInputListNullReport", "switchVideoPlayer_" + material.bi_id);
                    }
                    String outputDir = fileDir.getAbsolutePath();
                    ensureFolderExists(outputDir);
                    // The output path ends with a separator, so the editor writes its files inside
                    // the DATA cache folder.
                    videoOptions.outputVideoPath = outputDir + File.separator;
                    videoOptions.coverUrl = material.getPreviewImgUrl();
                    videoOptions.setInputBeanList(material.input_list);
                    videoOptions.videoInputBean = material.video_input;
                    videoOptions.videoOutputBean = material.video_output;
                    videoOptions.serverFactoryClass = ServiceFactoryImpl.class;
                    videoOptions.isAutoPlay = true;

                    if ("local_sdk_pic".equals(material.bi_cate_type) || "local_sdk_gif".equals(material.bi_cate_type)) {
                        videoOptions.disableControlButtons = true;
                    }
                }


                try {
                    if (playerFragment == null || !(playerFragment instanceof VideoEditFragment)) {
                        // The tag lets onCreate find this fragment again after recreation.
                        // commitAllowingStateLoss lets the switch happen even after the state has
                        // been saved.
                        playerFragment = VideoEditLauncher.createEditFragment(getActivity(), videoOptions);
                        getChildFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_alpha, R.anim.slide_out_alpha)
                                .replace(R.id.video_play_container, playerFragment, "tag_video_fragment")
                                .commitAllowingStateLoss();
                    }
                    Sly.Companion.postMessage(new PreviewFragmentChangedMessage(false));
                } catch (VideoEditException ex) {
                    ToastHelper.showError(ex.getUiTips());
                    StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "初始化本地素材编辑功能失败");
                    HiicatReporter.INSTANCE.reportError(HiicatReporter.Hiicat_ErrorType.LOAD_TEMPLATE_FAIL, ex.getLocalizedMessage(), videoOptions.materialId, videoOptions.materialName, videoOptions.materialUrl);
                }
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("material_name", material.bi_name);
                params.put("material_id", material.bi_id);
                params.put("is_pay", MaterialUnlockUtils.isPayRequired(material) ? "1" : "0");
                params.put("is_ad", MaterialUnlockUtils.hasGoodsPairToast(material)
                        || MaterialUnlockUtils.hasAdFlag(material) ? "1" : "0");
                StatisticsUtil.onEventMap("MaterialLocalVideoEditPreview", params);

                // The preview fragment shows only the image when the category is local_sdk_pic or
                // local_sdk_gif.
                String previewVideo = material.getPreviewVideo();
                if (playerFragment == null || !(playerFragment instanceof MaterialPreviewFragment)) {
                    MaterialPreviewFragment.Option option = null;
                    if ("local_sdk_pic".equals(material.bi_cate_type) || "local_sdk_gif".equals(material.bi_cate_type)) {
                        option = new MaterialPreviewFragment.Option();
                        option.setJustForImagePreview(true);
                    }
                    playerFragment = MaterialPreviewFragment.Companion.newInstance(previewVideo, material.getPreviewImgUrl(), option);
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.video_play_container, playerFragment)
                            .commitAllowingStateLoss();
                }
                Sly.Companion.postMessage(new PreviewFragmentChangedMessage(true));
            }
        }
    }

    /**
     * Marks the first item whose URL and local path both match the downloaded pair.
     */
    private void markFontReady(String url, String path) {
        if (fontItems != null) {
            for (LocalVideoItem item : fontItems) {
                if (TextUtils.equals(item.cover, url) && TextUtils.equals(item.description, path)) {
                    item.selected = true;
                    return;
                }
            }
        }
    }

    /**
     * silently hides the loading dialog and the failure reports. download decides whether a
     * successful result goes on with the download chain or only calls onResourceReady. It returns
     * while a fetch is running or without network, and it fetches only while the source is
     * unknown.
     */
    private void fetchVideoSource(boolean silently, boolean download) {
        if (sourceFetching) {
            return;
        }

        if (!NetTypeUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showWarning("糟糕~当前网络不可用~");
            return;
        }

        if (!sourceReady) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog4(getActivity());
            }
            loadingDialog.setMessage("正在准备，稍等一会吧");
            loadingDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelSourceRequest();
                    dismissLoadingDialog();
                    ToastUtil.showInfo("操作已取消~");
                }
            });

            sourceFetching = true;
            if (!silently) {
                loadingDialog.show();
            }
            DisposableHolder next = new DisposableHolder();
            VideoResourceHelper.fetchVideoSource(material.bi_id, UserModel.getUid(), next)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GetVideoSourceResult>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            next.setDisposable(d);
                            sourceRequest = next;
                            addDisposable(sourceRequest);
                        }

                        @Override
                        public void onNext(GetVideoSourceResult value) {
                            cancelSourceRequest();
                            dismissLoadingDialog();
                            // A result for a different bi_id is not applied. Without silently set,
                            // it is reported as a missing archive.
                            if (value.bi_id.equals(material.bi_id)) {
                                sourceReady = true;
                                setVideoSource(value.video_source);
                                updateSubmitLayout();
                                int state = checkActivityItem();
                                // With download set and state -1, the flow fetches the font list
                                // if it is not ready, downloads the missing fonts, or downloads
                                // the material.
                                if (download && state == -1
                                        && hasMissingFonts() && !fontsReady) {
                                    loadFontList(true);
                                } else if (download && state == -1
                                        && hasMissingFonts()) {
                                    computeContentSize();
                                } else if (download && state == -1) {
                                    downloadMaterial(3, 0);
                                } else {
                                    onResourceReady();
                                }
                            } else if (!silently) {
                                StatisticsUtil.onEvent("MaterialLocalVideoLoadResourceUrlFail", getString(R.string.str_sdk_zip_no_exist));
                                ReportEventCall.reportLog(new LogInfo("本地化视频素材生成", material.bi_name, getString(R.string.str_sdk_zip_no_exist)));
                                ToastUtil.showText(getString(R.string.str_sdk_zip_no_exist));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelSourceRequest();
                            dismissLoadingDialog();
                            if (!silently) {
                                StatisticsUtil.onEvent("MaterialLocalVideoLoadResourceUrlFail", getString(R.string.str_sdk_zip_no_exist));
                                ReportEventCall.reportLog(new LogInfo("本地化视频素材生成", material.bi_name, getString(R.string.str_sdk_zip_no_exist)));
                                ToastUtil.showText(getString(R.string.str_sdk_zip_no_exist));
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            sourceFetching = false;
        }
    }

    /**
     * retry starts at 3. Each failure while the network type is 1 calls this again with retry - 1
     * and the last progress. 3 → 2 → 1 → 0, and at 0 the failure is reported and a toast shown, so
     * there are at most three attempts.
     */
    private void downloadMaterial(int retry, int progress) {
        if (retry <= 0) {
            StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "下载素材包失败");
            localViewModel.reportPositionEvent(material, 1);
            cancelUnzip();
            dismissMaterialDialog();

            if (NetworkUtils.getNetworkType() == -1) {
                ToastHelper.showError(R.string.str_null_network);
            } else {
                ToastHelper.showError(R.string.str_app_download_fail);
            }

            KLog.warn(TAG, "retry count = " + retry + ", downloadProgress = " + progress);
            return;
        }
        // Shares the unzipping flag with startUnzip, so a download and an unzip never run
        // together.
        if (unzipping) {
            return;
        }
        if (NetworkUtils.getNetworkType() == -1) {
            ToastHelper.showError(R.string.str_null_network);
            dismissMaterialDialog();
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (materialDialog == null) {
            materialDialog = new BiProgressDialog(activity);
        }
        materialDialog.setMessage(R.string.str_app_try_loading);
        // Resets the dialog to 0. The callback then shows max(10, carried progress), so a retry
        // that carries 40 goes straight back to 40.
        materialDialog.setProgress(0);
        materialDialog.setOnCancelClickListener(v -> {
            localViewModel.reportPreviewEvent(material);
            cancelUnzip();
            dismissMaterialDialog();
            ToastHelper.showInfo(R.string.str_app_cancel_down_material);

            StatisticsUtil.onEvent("MaterialLocalVideoDownloadCancelClick", material.bi_name);
        });

        // Set before the dialog appears, so a second click during setup hits the guard above.
        unzipping = true;
        materialDialog.show();
        localViewModel.reportPlaybackProgress(materialSizeMb * 1024.0f);
        HttpCallback callback = new HttpCallback<Object[]>() {
            int progressValue = progress;

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                addDisposable(d);
                unzipDisposable = d;
                updateProgress(10);
            }

            @Override
            public void onSuccess(Object[] o) {
                cancelUnzip();
                dismissMaterialDialog();
                updateSubmitLayout();
                unzipped = true;
                switchPlayer(true);
                localViewModel.reportPlayTime(materialSizeMb * 1024.0f, downloadStartTime);
            }

            @Override
            public void onProgress(Object tag, long t, long c) {
                super.onProgress(tag, t, c);
                if (materialDialog != null && materialDialog.isShowing() && getActivity() != null && isAdded()) {
                    // Converts bytes into a percent, so 3 MB done out of 12 MB shows 25.
                    updateProgress((int) (c * 1f / t * 100));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // An unzip failure is not retried; it is reported and shown the same way as a
                // final download failure.
                if (e instanceof UnZipException) {
                    StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "解压素材包失败");
                    localViewModel.reportPositionEvent(material, 1);
                    cancelUnzip();
                    dismissMaterialDialog();

                    if (NetworkUtils.getNetworkType() == -1) {
                        ToastHelper.showError(R.string.str_null_network);
                    } else {
                        ToastHelper.showError(R.string.str_app_download_fail);
                    }
                    return;
                }
                if (NetworkUtils.getNetworkType() == 1) {
                    cancelUnzip();
                    downloadMaterial(retry - 1, progressValue);
                } else {
                    StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "下载素材包失败");
                    localViewModel.reportPositionEvent(material, 2);
                    cancelUnzip();
                    dismissMaterialDialog();

                    if (NetworkUtils.getNetworkType() == -1) {
                        ToastHelper.showError(R.string.str_null_network);
                    } else {
                        ToastHelper.showError(R.string.str_app_download_fail);
                    }
                }
            }

            private void updateProgress(int value) {
                if (materialDialog != null && materialDialog.isShowing() && getActivity() != null && isAdded()) {
                    progressValue = Math.max(value, progressValue);
                    materialDialog.setProgress(progressValue);
                }
            }
        };
        // Tags the callback with the source string, and the same object both receives progress and
        // subscribes to the result.
        callback.setTag(videoSource);
        VideoResourceHelper.downloadAndUnzip(videoSource, zipFile.getAbsolutePath(), unzipDir, callback)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
        // Recorded after subscribing. onSuccess uses it to report the download time.
        downloadStartTime = SystemClock.elapsedRealtime();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Starts loading the given Venus models with a progress dialog. It returns true whenever the
     * service exists, even if it did nothing (already loading, no network, detached), and false
     * only without the service. The submit handler ignores the result.
     */
    private boolean loadVenusModels(String... modelTypes) {
        VenusResourceService venusService = Axis.INSTANCE.getService(VenusResourceService.class);

        if (venusService != null) {
            if (venusLoading) {
                return true;
            }
            if (NetworkUtils.getNetworkType() == -1) {
                com.dralavo.commonutil.util.ToastUtil.show(R.string.str_null_network);
                return true;
            }
            if (getActivity() == null) {
                return true;
            }

            if (venusDialog == null) {
                venusDialog = new AdProgressDialog(getActivity());
            }
            venusDialog.setMessage(R.string.str_app_download_venus);
            venusDialog.setProgress(0);
            venusDialog.setOnCancelClickListener(v -> {
                dismissVenusDialog();
                unregisterVenusListener();
            });
            venusLoading = true;
            venusDialog.show();
            // The listener is seeded with the models already loaded, so progress starts above
            // zero.
            venusListener = new VenusLoadListener(modelTypes, venusService.getVenusModelHadLoadList(modelTypes));
            venusService.register(venusListener);
            venusService.startLoad(modelTypes);
            return true;
        }
        return false;
    }

    /**
     * Tracks a fraction per model type and averages them into one overall progress. A single
     * failure ends the whole load, and full success resumes the submit chain.
     */
    private class VenusLoadListener implements VenusResourceListener {

        private float totalProgress;
        private int shownProgress = 0;
        private String[] modelTypes;
        private HashMap<String, Float> progressByType = new HashMap<>();

        /**
         * Every key in loadedTypes starts at 1.0. With two types and one already loaded, the
         * dialog opens at 50%.
         */
        public VenusLoadListener(String[] modelTypes, HashMap<String, String[]> loadedTypes) {
            this.modelTypes = modelTypes;
            if (loadedTypes != null) {
                for (String key : loadedTypes.keySet()) {
                    progressByType.put(key, 1.0f);
                }
            }
            totalProgress = computeTotalProgress();
            updateProgressView((int) (totalProgress * 100));
        }

        @Override
        public void onSingleVenusFail(@NotNull String venusType, Throwable e) {
            VenusResourceService venusService = Axis.INSTANCE.getService(VenusResourceService.class);
            if (venusService != null) {
                venusService.unRegister(this);

                dismissVenusDialog();
                venusLoading = false;

                String msg = e != null ? e.getMessage() + "" : "";
                if (msg.toLowerCase(Locale.US).contains("no space left")) {
                    com.dralavo.commonutil.util.ToastUtil.show(R.string.str_venus_model_load_fail_no_space);
                } else {
                    com.dralavo.commonutil.util.ToastUtil.show(R.string.str_venus_model_load_fail);
                }
            }
            if (e != null) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSingleVenusLoading(@NotNull String venusType, float progress) {
            progressByType.put(venusType, progress);

            // The total never goes down, even if a type reports a lower value later.
            totalProgress = Math.max(computeTotalProgress(), totalProgress);
            updateProgressView((int) (totalProgress * 100));
        }

        @Override
        public void onSingleVenusSuccess(@NotNull String venusType, @NotNull String[] filePaths) {
            progressByType.put(venusType, 1.0f);

            totalProgress = Math.max(computeTotalProgress(), totalProgress);
            VenusResourceService venusService = Axis.INSTANCE.getService(VenusResourceService.class);
            if (venusService == null) {
                return;
            }

            // Completes only when the average reaches 1 and the service confirms that every
            // requested type is loaded.
            if (totalProgress >= 1.0f && venusService.isHadLoadListSuccess(modelTypes)) {
                venusService.unRegister(this);
                updateProgressView(100);


                dismissVenusDialog();
                venusLoading = false;
                int state = checkActivityItem();
                // After the models are loaded, the same order as the submit button is resumed:
                // unzip if already unlocked, otherwise fetch an unknown source (or ask for a
                // login), load the font list, download missing fonts, or download the material.
                if (state == 0
                        || state == 2
                        || state == 4
                        || state == 3) {
                    startUnzip();
                } else if (!sourceReady) {
                    if (UserModel.isLogined()) {
                        fetchVideoSource(false, true);
                    } else if (getActivity() instanceof MaterialEditActivity) {
                        ((MaterialEditActivity) getActivity()).showLoginTip();
                    }
                } else if (hasMissingFonts() && !fontsReady) {
                    loadFontList(true);
                } else if (hasMissingFonts()) {
                    computeContentSize();
                } else {
                    downloadMaterial(3, 0);
                }
            }
        }

        @Nullable
        @Override
        public String[] validModelTypeList() {
            return modelTypes;
        }

        /**
         * Each type weighs 1/n, and types not reported yet count as 0. With three types at 1.0,
         * 0.5 and nothing, the total is 1/3 + 1/6 = 0.5. An empty array gives 0.
         */
        public float computeTotalProgress() {
            float total = 0;
            for (String type : modelTypes) {
                total += (progressByType.get(type) != null ? progressByType.get(type) : 0) * (1f / modelTypes.length);
            }
            return total;
        }

        /**
         * Keeps the shown percent from going backwards and ignores updates when the dialog is gone
         * or the fragment is detached.
         */
        private void updateProgressView(int percent) {
            if (venusDialog != null && venusDialog.isShowing() && getActivity() != null && isAdded()) {
                shownProgress = Math.max(percent, shownProgress);
                venusDialog.setProgress(shownProgress);
            }
        }
    }

    /**
     * Drives the save dialog with a simulated progress that rises on its own timer, combined with
     * the real percent from the editor. The dialog shows whichever value is higher.
     */
    private class ExportProgressListener extends ExportObserver<String> {

        private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each tick adds 1 to progress, capped at 100. Pending ticks are removed first so
                // only one chain runs at a time.
                if (msg.what == 0) {
                    progressHandler.removeMessages(0);
                    progress++;
                    progress = Math.min(progress, 100);
                    updateDialogProgress(progress);

                    scheduleProgressTick();
                }
            }
        };

        /**
         * Below 50 a tick fires every 100–400 ms, from 50 to 74 every 2 s and from 75 to 94 every
         * 3 s. At about 250 ms per tick, reaching 50 takes about 12 s, 75 about 62 s and 95 about
         * 122 s. At 95 or more ticking stops, and if the real progress lags behind, a timeout
         * event is reported.
         */
        private void scheduleProgressTick() {
            if (progress < 50) {
                progressHandler.sendEmptyMessageDelayed(0, (int) (100 + Math.random() * 300));
            } else if (progress < 75) {
                progressHandler.sendEmptyMessageDelayed(0, 2000);
            } else if (progress < 95) {
                progressHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                if (rawProgress < progress && material != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("remark1", material.bi_id);
                    params.put("remark2", material.bi_name);
                    HiicatReporter.INSTANCE.reportEvent(HiicatReporter.Hiicat_EventType.EXPORT_TEMPLATE_OUT_OF_TIME, params);
                }
                progressHandler.removeMessages(0);
            }
        }

        /**
         * One listener is reused across saves. onSubscribe resets progress and startTime, but not
         * rawProgress.
         */
        long startTime = 0;
        int progress = 0;
        int rawProgress = 0;
        boolean exporting = false;

        @Override
        public void onSubscribe(Disposable d) {
            startTime = SystemClock.elapsedRealtime();
            ((IVeBaseVideoHolder) playerFragment).pausePreview();
            progress = 0;
            scheduleProgressTick();
            showSaveDialog();
        }

        @Override
        public void onResult(String value) {
        }

        void stopProgressTick() {
            progressHandler.removeMessages(0);
        }

        @Override
        public void onResultWithExtras(String value, Map extras) {
            if (!isAdded()) {
                return;
            }
            IVideoWatermarkService service = Axis.INSTANCE.getService(IVideoWatermarkService.class);
            service.exportByOutputInfo(videoOptions.videoOutputBean.type, value, new IVideoWatermarkService.ExportListener() {
                @Override
                public void onSuccess(File outputFile) {
                    if ("local_sdk_pic".equals(material.bi_cate_type)) {
                        exportImage(outputFile.getAbsolutePath());
                    } else if ("local_sdk_gif".equals(material.bi_cate_type)) {
                        exportGif(outputFile.getAbsolutePath());
                    } else {
                        onVideoExported(outputFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    KLog.error(TAG, throwable.getMessage());
                    if ("local_sdk_pic".equals(material.bi_cate_type)) {
                        exportImage(value);
                    } else if ("local_sdk_gif".equals(material.bi_cate_type)) {
                        exportGif(value);
                    } else {
                        onVideoExported(value);
                    }
                }

                @Override
                public void onProgress(int percent) {

                }
            });
        }

        @Override
        public void onFailure(Throwable t) {
            if (!isAdded()) {
                return;
            }
            stopProgressTick();
            dismissVideoDialog();

            localViewModel.reportSaveEvent(material, retryFlag);
            KLog.error(TAG, "ExportVideo Failed", t);

            if (getActivity() == null || getFragmentManager() == null || material == null || !isAdded()) {
                return;
            }
            String materialId = material.getBiIdOrMateriaId();

            if (isActive()) {
                new RetryDialog().showWithDismissCallback(getFragmentManager(),
                        () -> {
                            checkStorageAndSave(material.watermark > 0);
                        }, () -> {
                        }, RuntimeInfo.sAppContext.getString(R.string.export_error_title),
                        RuntimeInfo.sAppContext.getString(R.string.export_error_btn),
                        2, 1, -1L, materialId);
            }
        }

        @Override
        public void onProgressPercent(int percent) {
            rawProgress = percent;
            progress = Math.max(percent, progress);
            updateDialogProgress(progress >= 100 ? 99 : progress);
        }
    }

    /**
     * The single export listener that saveVideo passes to the editor and that the dialog helpers
     * read.
     */
    private final ExportProgressListener exportListener = new ExportProgressListener();

    /**
     * Dispatches on the state computed before the visibility gate. For -1, the resources are
     * prepared in this order: Venus models, font list, then missing fonts or the archive download.
     * An unknown source is fetched only for restricted materials, with a login prompt when the
     * user is logged out. States 0, 2 and 4 make sure the editor is shown and then save. Other
     * states do nothing here.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int state = checkActivityItem();
            if (!dispatchVisibility(!MaterialUnlockUtils.hasWaterPayFlag(material))) {
                return;
            }
            KLog.info(TAG, "Submit Click:" + material.bi_id);
            switch (state) {
                case -1:
                    Map<String, String> params = new HashMap<>();
                    params.put("material_name", material.bi_name);
                    params.put("material_id", material.bi_id);
                    params.put("is_pay", MaterialUnlockUtils.isPayRequired(material) ? "1" : "0");
                    params.put("is_ad", MaterialUnlockUtils.hasGoodsPairToast(material)
                            || MaterialUnlockUtils.hasAdFlag(material) ? "1" : "0");
                    StatisticsUtil.onEventMap("MaterialLocalVideoDownloadBtnClick", params);

                    if (needsVenusLoad()) {
                        loadVenusModels(getVenusModelNames());
                        return;
                    }
                    if (sourceReady && hasMissingFonts() && !fontsReady) {
                        loadFontList(true);
                        return;
                    }

                    localViewModel.reportDownloadEvent(material);

                    if (sourceReady && hasMissingFonts()) {
                        computeContentSize();
                    } else if (sourceReady) {
                        downloadMaterial(3, 0);
                    } else {
                        if (!MaterialUnlockUtils.hasAnyRestriction(material)) {
                            ToastUtil.show(R.string.str_sdk_zip_no_exist);
                            return;
                        }

                        if (UserModel.isLogined()) {
                            fetchVideoSource(false, true);
                        } else {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof MaterialEditActivity) {
                                ((MaterialEditActivity) activity).showLoginTip();
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                case 4:
                    if (playerFragment == null || !(playerFragment instanceof VideoEditFragment)) {
                        updateSubmitLayout();
                        switchPlayer(true);
                    }
                    // Removes the watermark when the material's watermark value is above 0.
                    checkStorageAndSave(material.watermark > 0);
                    boolean checkSegment = false;
                    if (playerFragment instanceof VideoEditFragment) {
                        // Reports whether the editor's inputs pass checkInput(false).
                        checkSegment = ((VideoEditFragment) playerFragment).checkInput(false);
                    }
                    localViewModel.reportSelectEvent(material, checkSegment);
                    break;
            }
        }
    };

    /**
     * Saves with the watermark removed whenever dispatchVisibility(false) allows it.
     */
    private final View.OnClickListener waterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dispatchVisibility(false)) {
                checkStorageAndSave(true);
            }
        }
    };
}
