/*
 * Shows a list of music items in a RecyclerView and lets the user preview a track, download it,
 * and either pick it for recording or hand it to the clip flow. Row taps start or stop playback
 * through the IMusicStoreCore service. The shoot and action buttons start a download, remember the
 * item in pendingDownload together with downloadAction, and show a progress dialog. Download,
 * prepare and favorite events arrive as Sly messages, registered in the constructor, and are
 * matched back to rows by music id. A chosen downloaded track may first be clipped with
 * AudioClipper; it is then returned to the caller or opened in a record activity, and the hosting
 * activity finishes. release() drops the Sly subscription and disposes pending Rx work.
 */
package com.bi.musicstore.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.baseapi.music.service.MusicDownloadEvent;
import com.bi.baseapi.music.service.MusicPrepareEvent;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.baseapi.statistics.IStatisticsService;
import com.bi.basesdk.audio.AudioClipper;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.LoadingDialog;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import com.bi.musicstore.music.utils.NoDoubleClickListener;
import com.bi.baseui.utils.ToastUtil;
import com.bi.musicstore.R;
import com.bi.musicstore.music.MusicReporter;
import com.bi.musicstore.music.event.MusicClipEvent;
import com.bi.musicstore.music.file.MusicFileHelper;
import com.bi.musicstore.music.repo.MusicBeatConfig;
import com.bi.musicstore.music.repo.MusicBeatConfigRepo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dralavo.commonutil.android.ResourceUtils;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicFeaturedAdapter extends BaseQuickAdapter<MusicInfo2, BaseViewHolder> {

    /**
     * Must be a FragmentActivity for the dialogs and a BaseActivity for returning a result; the
     * constructor reads extra settings only when it is a MusicStoreActivity.
     */
    private Context context;


    /**
     * Built once and reused for every download and clip; its cancel callback aborts whatever
     * pendingDownload holds at that moment.
     */
    private ProgressLoadingDialog progressDialog;


    private LoadingDialog loadingDialog;

    /**
     * Set only when a track starts streaming from its URL, so onMusicPrepareState can refresh that
     * one row; starting or stopping local playback clears it.
     */
    private MusicInfo2 playingData;

    /**
     * Holds beat-config loads and clip observables so release() can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Never reassigned in this class, so the non-positional use report always sends 0.
     */
    private int clickSource = 0;
    /**
     * Null unless the context is a MusicStoreActivity; returnSelectedMusic uses it to choose
     * between opening the record screen and returning a result.
     */
    private String sourceFrom;
    /**
     * Zero unless MusicStoreActivity supplies it, and zero disables clipping in
     * handleDownloadedMusic.
     */
    private int clipLength;
    private int downloadAction; // 1 = use the music, 2 = play it and shoot, once the download finishes
    private MusicInfo2 pendingDownload;   // 待下载歌曲
    /**
     * When true, each bound item stores its adapter position and the reports send position + 1
     * instead of the source name.
     */
    public boolean showPosition;


    private CollectListener collectListener;
    /**
     * Created on the first clip and reused afterwards.
     */
    AudioClipper audioClipper;

    public MusicFeaturedAdapter(Context context) {
        super(R.layout.layout_music_item_v2);
        this.context = context;
        if (this.context != null && this.context instanceof MusicStoreActivity) {
            sourceFrom = ((MusicStoreActivity) context).getMusicFrom();
            clipLength = ((MusicStoreActivity) context).getRecordDuration();
        }
        // Starts empty; rows arrive only through updateList.
        mData = new ArrayList<MusicInfo2>();
        // Registers the @MessageBinding methods with Sly; release() must unsubscribe later or the
        // adapter keeps receiving events.
        Sly.Companion.subscribe(this);
    }

    /**
     * Builds the progress dialog once and shows it under a fixed tag. Later calls reuse the same
     * instance, so the listener is attached only once.
     */
    private void showDownloadDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .text(context.getString(R.string.loading))
                    .canceledOnTouchOutside(false)
                    .build();
            progressDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onCancel() {
                    MLog.debug("MusicFeaturedAdapter", "onCancel");
                    // cancelDownloading ignores null, so a cancel with nothing pending only resets
                    // state.
                    cancelDownloading(pendingDownload);
                    resetDownloadState();
                }

                @Override
                public void onDismiss() {
                    MLog.debug("MusicFeaturedAdapter", "onDismiss");
                }
            });
        }
        // Throws ClassCastException if the context is not a FragmentActivity.
        progressDialog.showDialog((FragmentActivity) context, "MusicStore_download");
    }


    /**
     * Counts only mData, so loops bounded by this cover exactly the data list; notify calls add
     * getHeaderLayoutCount() separately to reach the row position.
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Applies a favorite change to the first row with the same id, and only for events of type 0.
     * Action 0 marks the row collected and action 1 uncollected; any other action leaves the flag
     * unchanged but still redraws the whole list.
     */
    @MessageBinding
    public void onMusicFavoriteEvent(MusicFavoriteEvent event) {
        for (MusicInfo2 info : mData) {
            if (event.type == 0 && info.id == event.musicId) {
                if (event.action == 0) {
                    info.isCollected = 1;
                } else if (event.action == 1) {
                    info.isCollected = 0;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Marks the first row with this id as prepareState 1 and refreshes only that row with a
     * payload. A notify failure is logged and swallowed so the caller continues.
     */
    public void updatePrepareState(long id) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            MusicInfo2 info = mData.get(i);
            if (info != null && id == info.id) {
                info.prepareState = 1;
                try {
                    notifyItemChanged(i + getHeaderLayoutCount(), "PAYLOAD_PLAYPARTION");
                } catch (Exception e) {
                    KLog.error("MusicFeaturedAdapter", "fresh fail");
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Any prepare state other than 2 sets prepareState 1 on every item, but only the playingData
     * row is notified; other rows show the new value when next bound. State 2 events change
     * nothing.
     */
    @MessageBinding
    public void onMusicPrepareState(MusicPrepareEvent event) {
        if (2 != event.state) {
            for (MusicInfo2 info : mData) {
                info.prepareState = 1;
            }
            if (playingData != null) {
                updatePrepareState(playingData.id);
            }
        }
    }

    /**
     * Tracks only the item in pendingDownload, ignoring events for other ids or when nothing is
     * pending. On FINISH it runs the action stored in downloadAction and then resets; ERROR just
     * resets; DOWNLOADING updates the progress dialog.
     */
    @MessageBinding
    public void refreshMusicDownloadState(MusicDownloadEvent event) {
        if (event.getMusicInfo() == null || pendingDownload == null) {
            return;
        }
        if (event.getMusicInfo().id == pendingDownload.id) {
            if (event.getMusicInfo().state == IMusicStoreClient.DownLoadState.FINISH) {
                if (downloadAction == 1) {
                    // Clipping runs asynchronously, and the reset below happens before it
                    // completes; the clip result arrives through the callbacks set up in
                    // clipMusic.
                    handleDownloadedMusic(event.getMusicInfo());
                } else if (downloadAction == 2) {
                    // Flips the event item's play state using its local path before the clip event
                    // is posted.
                    togglePlay(event.getMusicInfo(), false);
                    Sly.Companion.postMessage(new MusicClipEvent(event.getMusicInfo()));
                    Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(event.getMusicInfo());
                }
                resetDownloadState();
            } else if (event.getMusicInfo().state == IMusicStoreClient.DownLoadState.ERROR) {
                resetDownloadState();
            } else if (event.getMusicInfo().state == IMusicStoreClient.DownLoadState.DOWNLOADING) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    // Progress is read from pendingDownload rather than the event object and
                    // scaled from 0-100 to 0-1, so 45 becomes 0.45.
                    progressDialog.setProgress(pendingDownload.musicProgress / 100.0f);
                    progressDialog.setText(ResourceUtils.getString(R.string.loading));
                }
            }
        }
    }

    /**
     * Clears the pending item so later events for it are ignored, and hides the dialog only if it
     * is currently attached.
     */
    private void resetDownloadState() {
        pendingDownload = null;
        downloadAction = 0;
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0f);
            progressDialog.hideDialog();
        }
    }

    /**
     * Does nothing when the dialog was never built or is not attached.
     */
    public synchronized void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses any showing instance first, then shows the single full-screen dialog, building it
     * on first use; requires a FragmentActivity context.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder()
                    .canceledOnTouchOutside(false)
                    .showFullScreen(true)
                    .build();
        }
        loadingDialog.showDialog((FragmentActivity) context);
    }

    /**
     * Sets every other item that is not NORMAL back to NORMAL and refreshes those rows plus the
     * given one. Example: A is playing and the user starts B; A becomes NORMAL, and rows A and B
     * are redrawn.
     */
    private void resetOtherPlayStates(MusicInfo2 excep) {
        List<MusicInfo2> resetResult = new ArrayList<MusicInfo2>();
        for (MusicInfo2 info : mData) {
            if (info.id != excep.id && info.playState != IMusicStoreClient.PlayState.NORMAL) {
                info.playState = IMusicStoreClient.PlayState.NORMAL;
                resetResult.add(info);
            }
        }
        resetResult.add(excep);
        notifyItemsChanged(resetResult);
    }

    /**
     * Returns the live backing list, not a copy, so caller changes affect the adapter without any
     * notify.
     */
    public List<MusicInfo2> getMusicList() {
        return mData;
    }

    /**
     * Only an item still DOWNLOADING is reset to NORMAL with progress 0 and written back to the
     * core cache; null or any other state is left alone.
     */
    private void cancelDownloading(MusicInfo2 info) {
        if (info == null) {
            return;
        }
        if (IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            info.state = IMusicStoreClient.DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
        }
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * Sets the collect flag of the first row with this id and refreshes that row with the
     * collection payload.
     */
    public void updateCollectState(long id, boolean isCollected) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            MusicInfo2 info = getItem(i);
            if (info != null && id == info.id) {
                info.isCollected = isCollected ? 1 : 0;
                notifyItemChanged(i + getHeaderLayoutCount(), "collection");
                break;
            }
        }
    }

    /**
     * Clips only when the core requires real clipping and MusicStoreActivity supplied a positive
     * record length; otherwise the full track is returned unchanged.
     */
    private void handleDownloadedMusic(MusicInfo2 data) {
        boolean isNeedRealClip = Axis.INSTANCE.getService(IMusicStoreCore.class).isNeedRealClip();
        if (isNeedRealClip && clipLength > 0) {
            clipMusic(data, data.musicPath, 0, clipLength);
        } else {
            returnSelectedMusic(data);
        }
    }

    /**
     * The intent carries the item, a start of 0, and the core's duration divided by 1000 with
     * integer division, so 15300 becomes 15.
     */
    private void returnSelectedMusic(MusicInfo2 data) {
        Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(data);
        Intent intent = new Intent();
        intent.putExtra("music_info", data);
        intent.putExtra("music_start_time", 0); //播放起点
        int durationInfo = Axis.INSTANCE.getService(IMusicStoreCore.class).getDuration(data.musicPath);
        MLog.info("MusicFeaturedAdapter", "musicDuration :" + durationInfo);
        intent.putExtra("music_record_duration", durationInfo / 1000);
        // Main-screen and push sources open the record activity by class name; any other source
        // returns the intent as the activity result.
        if ("music_from_main".equals(sourceFrom) || "music_from_push".equals(sourceFrom)) {
            intent.setClassName(BasicConfig.getInstance().getAppContext(), "com.bi.minivideo.main.camera.record.RecordActivity");
            intent.putExtra("source_from", "99");
            context.startActivity(intent);

        } else {
            ((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
        }
        ((BaseActivity) context).finish();
        // Reporting runs after finish() has been requested, and is skipped when the statistics
        // service is absent.
        IStatisticsService statisticsService = Axis.INSTANCE.getService(IStatisticsService.class);
        if (statisticsService != null) {
            statisticsService.collectMusicInfo(sourceFrom, data.id);
            statisticsService.reportUserMusic(data.id);
        }
    }

    /**
     * Syncs a row's widgets with the item and skips null or incomplete holders. While the item is
     * downloading, the bottom bar, shoot button and singer label keep their current visibility.
     * Otherwise PLAY and STOP show them, and NORMAL or any other state hides them.
     */
    private void updateItemViewState(ItemViewHolder viewHolder, MusicInfo2 info) {
        if (viewHolder == null || info == null || !viewHolder.isValid()) {
            return;
        }
        if (info.state != IMusicStoreClient.DownLoadState.DOWNLOADING) {
            if (IMusicStoreClient.PlayState.NORMAL == info.playState) {
                viewHolder.bottomBar.setVisibility(View.GONE);
                viewHolder.shootButton.setVisibility(View.GONE);
                viewHolder.singerView.setVisibility(View.GONE);
            } else if (IMusicStoreClient.PlayState.PLAY == info.playState) {
                viewHolder.bottomBar.setVisibility(View.VISIBLE);
                viewHolder.shootButton.setVisibility(View.VISIBLE);
                // With an empty author name, the singer label's visibility is left as it was.
                if (!TextUtils.isEmpty(info.authorName)) {
                    viewHolder.singerView.setVisibility(View.VISIBLE);
                    viewHolder.singerView.setText(context.getString(R.string.upload_singer_name, info.authorName));
                }
            } else if (IMusicStoreClient.PlayState.STOP == info.playState) {
                viewHolder.bottomBar.setVisibility(View.VISIBLE);
                viewHolder.shootButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.authorName)) {
                    viewHolder.singerView.setVisibility(View.VISIBLE);
                    viewHolder.singerView.setText(context.getString(R.string.upload_singer_name, info.authorName));
                }
            } else {
                viewHolder.bottomBar.setVisibility(View.GONE);
                viewHolder.shootButton.setVisibility(View.GONE);
                viewHolder.singerView.setVisibility(View.GONE);
            }

        }
        viewHolder.coverContainer.updateState(info.imgUrl, info.prepareState, info.playState);

        MLog.debug("MusicFeaturedAdapter", "info.state = " + info.state);

        // When this row is the pending download, rebinding also pushes its progress into the
        // dialog.
        if (pendingDownload != null && (info.id == pendingDownload.id)) {
            if (IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    MLog.debug("MusicFeaturedAdapter", "info.musicProgress = " + info.musicProgress);
                    progressDialog.setProgress(info.musicProgress / 100.0f);
                    progressDialog.setText(context.getString(R.string.loading));
                }
            }
        }

        if (viewHolder.collectView != null) {
            viewHolder.collectView.setSelected(info.isCollected());
        }
    }

    /**
     * Disposes pending Rx work and stops Sly delivery. A disposed CompositeDisposable immediately
     * disposes anything added later, so a beat-config load started after this does not keep
     * running.
     */
    public void release() {
        disposables.dispose();
        Sly.Companion.unSubscribe(this);
        if (collectListener != null) {
            collectListener = null;
        }
    }

    /**
     * Null input is ignored. A refresh replaces the rows and anything else appends them; either
     * way the whole list is redrawn.
     */
    public void updateList(boolean isRefresh, List<MusicInfo2> infoList) {
        if (infoList == null) {
            return;
        }
        if (isRefresh) {
            mData.clear();
            mData.addAll(infoList);
        } else {
            mData.addAll(infoList);
        }
        notifyDataSetChanged();
    }

    /**
     * Reuses the ItemViewHolder cached in the item view's tag, creating it on first bind, and
     * binds with null payloads so bindItem's full path runs; the adapter position becomes
     * info.position when showPosition is set.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, MusicInfo2 musicStoreInfoData) {
        int position = baseViewHolder.getAdapterPosition();
        View itemView = baseViewHolder.getConvertView();
        MusicFeaturedAdapter.ItemViewHolder viewHolder;
        if (itemView.getTag() instanceof MusicFeaturedAdapter.ItemViewHolder) {
            viewHolder = (MusicFeaturedAdapter.ItemViewHolder) itemView.getTag();
        } else {
            viewHolder = new MusicFeaturedAdapter.ItemViewHolder(itemView);
            itemView.setTag(viewHolder);
        }
        bindItem(viewHolder, position, musicStoreInfoData, null);
    }

    /**
     * A payload containing playprepar redraws only the cover, taking the item at the adapter
     * position; every other bind goes through the base adapter.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && payloads.contains("playprepar")) {
            int pos = holder.getAdapterPosition();
            View itemView = holder.getConvertView();
            MusicFeaturedAdapter.ItemViewHolder viewHolder;
            if (itemView.getTag() instanceof MusicFeaturedAdapter.ItemViewHolder) {
                viewHolder = (MusicFeaturedAdapter.ItemViewHolder) itemView.getTag();
            } else {
                viewHolder = new MusicFeaturedAdapter.ItemViewHolder(itemView);
                itemView.setTag(viewHolder);
            }
            MusicInfo2 info = mData.get(pos);
            if (info != null) {
                viewHolder.coverContainer.updateState(info.imgUrl, info.prepareState, info.playState);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * A collection payload updates only the collect icon. Otherwise every clickable view is tagged
     * with the item, so listeners read whatever item is currently bound to that view, and all
     * listeners are replaced on each bind.
     */
    public void bindItem(@NonNull MusicFeaturedAdapter.ItemViewHolder viewHolder, int position, MusicInfo2 info, List<Object> payloads) {
        if (payloads != null && payloads.contains("collection")) {
            viewHolder.collectView.setSelected(info.isCollected());
            return;
        }
        if (showPosition) {
            info.position = position;
        } else {
            info.position = -1;
        }

        viewHolder.itemRoot.setTag(R.id.music_store_info_container_clicked, info);
        viewHolder.shootButton.setTag(info);
        viewHolder.collectView.setTag(info);
        viewHolder.actionView.setTag(info);
        // The name is highlighted with the core's current search key.
        viewHolder.nameView.setText(StringUtils.getHighlightText(info.name, Axis.INSTANCE.getService(IMusicStoreCore.class).getMusicStoreSearchKey()));
        viewHolder.timeView.setText(formatDuration(info.musicDuration));
        if (StringUtils.isEmpty(info.lyricUrl)) {
            viewHolder.lyricView.setVisibility(View.GONE);
        } else {
            viewHolder.lyricView.setVisibility(View.VISIBLE);
        }
        updateItemViewState(viewHolder, info);
        viewHolder.collectView.setOnClickListener(v -> {
            if (collectListener != null) {
                MusicInfo2 clickData = (MusicInfo2) v.getTag();
                collectListener.onCollectClick(clickData);
            }
        });
        // A downloaded track whose file exists goes to the clip flow, loading its beat config
        // first when needed; anything else starts a download that ends in the clip flow with
        // downloadAction 2.
        viewHolder.shootButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo2 data = (MusicInfo2) v.getTag();
                if (data == null) {
                    return;
                }
                MLog.info("MusicFeaturedAdapter", "onNoDoubleClick : " + System.currentTimeMillis() + ",v : " + v);
                if (IMusicStoreClient.DownLoadState.FINISH == data.state && FileUtil.isFileExist(data.musicPath)) {
                    // Stops the preview before moving on to the clip flow.
                    if (IMusicStoreClient.PlayState.PLAY == data.playState) {
                        togglePlay(data, false);
                    }
                    // The config is loaded only when it is not cached and a path exists. Success
                    // and failure both post the clip event, so a failed load does not block
                    // clipping.
                    if (MusicBeatConfigRepo.getInstance().getBeatConfig(data.id) == null && !BlankUtil.isBlank(data.beatConfigPath)) {
                        showLoadingDialog();
                        Disposable disposable = MusicBeatConfigRepo.getInstance().loadBeatConfig(data.id, data.beatConfigPath)
                                .subscribe((MusicBeatConfig config) -> {
                                    dismissLoadingDialog();
                                    Sly.Companion.postMessage(new MusicClipEvent(data));
                                }, throwable -> {
                                    MLog.error("MusicFeaturedAdapter", "getMusicBeatConfig ", throwable);
                                    dismissLoadingDialog();
                                    Sly.Companion.postMessage(new MusicClipEvent(data));
                                });
                        disposables.add(disposable);
                    } else {
                        Sly.Companion.postMessage(new MusicClipEvent(data));
                    }
                } else {
                    if (!checkNetwork()) {
                        return;
                    }
                    // toggleDownload returns false when it cancelled a running download; only a
                    // fresh start records the pending item and shows the dialog.
                    if (toggleDownload(viewHolder, data)) {
                        Axis.INSTANCE.getService(IMusicStoreCore.class).startDownloadMusic(data, false);
                        pendingDownload = data;
                        downloadAction = 2;
                        showDownloadDialog();
                    }
                }
                // Reached after either branch, but not after the early returns for a missing tag
                // or no network.
                MusicReporter.reportClick(MusicReporter.getReportSource(sourceFrom), String.valueOf(data.id));
            }

            @Override
            protected void onFastDoubleClick() {
            }
        });
        // A playing item can always be stopped; otherwise a tap needs a local file or a network,
        // and checkNetwork shows a toast when offline. Without a local file, the URL is streamed.
        viewHolder.itemRoot.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo2 data = (MusicInfo2) v.getTag(R.id.music_store_info_container_clicked);
                if (data == null) {
                    return;
                }
                if (data.playState == IMusicStoreClient.PlayState.PLAY || FileUtil.isFileExist(data.musicPath) || checkNetwork()) {
                    togglePlay(data, !FileUtil.isFileExist(data.musicPath));
                }
            }

            @Override
            protected void onFastDoubleClick() {
            }
        });

        // A downloaded track is processed at once, with the dialog showing during any clip;
        // otherwise a download starts with downloadAction 1. The use report is sent whether the
        // download was started or cancelled.
        viewHolder.actionView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo2 data = (MusicInfo2) v.getTag();
                if (data == null) {
                    return;
                }
                if (IMusicStoreClient.DownLoadState.FINISH == data.state && YYFileUtils.isFileExisted(data.musicPath)) {
                    showDownloadDialog();
                    handleDownloadedMusic(data);
                } else {
                    if (!checkNetwork()) {
                        return;
                    }
                    if (toggleDownload(viewHolder, data)) {
                        // 请求下载
                        Axis.INSTANCE.getService(IMusicStoreCore.class).startDownloadMusic(data, false);
                        pendingDownload = data;
                        downloadAction = 1;
                        showDownloadDialog();
                    }
                }
                if (showPosition) {
                    MusicReporter.reportUse(data.position + 1, data.id + "", "1");
                } else {
                    MusicReporter.reportUse(MusicReporter.getReportSource(sourceFrom), String.valueOf(data.id), String.valueOf(clickSource));
                }
            }

            @Override
            protected void onFastDoubleClick() {
            }
        });
    }

    /**
     * Flips between PLAY and STOP, and any state other than PLAY, including NORMAL, becomes PLAY;
     * only a start is reported. The core plays or stops the URL when playOnline is true, otherwise
     * the local path. A streaming start sets prepareState 2 and stores the item in playingData,
     * while stopping a stream leaves playingData as it was.
     */
    private void togglePlay(MusicInfo2 info, boolean playOnline) {
        if (IMusicStoreClient.PlayState.PLAY == info.playState) {
            info.playState = IMusicStoreClient.PlayState.STOP;
        } else {
            info.playState = IMusicStoreClient.PlayState.PLAY;
            if (showPosition) {
                MusicReporter.reportClick(info.position + 1, String.valueOf(info.id));
            } else {
                MusicReporter.reportPlay(MusicReporter.getReportSource(sourceFrom), String.valueOf(info.id));
            }
        }
        Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(info);
        if (playOnline) {
            // stream from the url while the file is not on disk
            Axis.INSTANCE.getService(IMusicStoreCore.class)
                    .playMusic(info.musicUrl, info.playState == IMusicStoreClient.PlayState.PLAY);
            if (info.playState == IMusicStoreClient.PlayState.PLAY) {
                info.prepareState = 2;
                playingData = info;
            }
        } else {
            playingData = null;
            Axis.INSTANCE.getService(IMusicStoreCore.class)
                    .playMusic(info.musicPath, info.playState == IMusicStoreClient.PlayState.PLAY);
        }
        // After the core is updated, the other rows are reset, leaving this item as the only one
        // in the list not in NORMAL.
        Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(info);
        resetOtherPlayStates(info);
    }

    /**
     * For each changed item, refreshes the first row with the same id, offset by the header count;
     * a failing notify is printed and skipped.
     */
    private void notifyItemsChanged(List<MusicInfo2> changedList) {
        if (FP.empty(changedList)) {
            return;
        }
        for (MusicInfo2 changed : changedList) {
            long id = changed.id;
            final int size = getItemCount();
            for (int i = 0; i < size; i++) {
                MusicInfo2 info = mData.get(i);
                if (info != null && id == info.id) {
                    try {
                        notifyItemChanged(i + getHeaderLayoutCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Lets a caller redraw a row view directly, and does nothing if the view carries no
     * ItemViewHolder tag.
     */
    public void updateViewHolder(View view, MusicInfo2 info) {
        if (view != null && view.getTag() instanceof MusicFeaturedAdapter.ItemViewHolder) {
            MusicFeaturedAdapter.ItemViewHolder viewHolder = (MusicFeaturedAdapter.ItemViewHolder) view.getTag();
            updateItemViewState(viewHolder, info);
        }
    }


    /**
     * Acts as a toggle. A DOWNLOADING item is reset to NORMAL with progress 0 and returns false,
     * so the caller starts nothing. Any other state, including FINISH with a missing file, becomes
     * DOWNLOADING and returns true. Either way, the state is written to the core cache and the row
     * is redrawn.
     */
    public boolean toggleDownload(MusicFeaturedAdapter.ItemViewHolder viewHolder, MusicInfo2 info) {
        if (IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            info.state = IMusicStoreClient.DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
            updateItemViewState(viewHolder, info);
            return false;
        } else {
            info.state = IMusicStoreClient.DownLoadState.DOWNLOADING;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
            updateItemViewState(viewHolder, info);
        }
        return true;
    }

    /**
     * Shows the toast itself, so callers simply return on false.
     */
    public boolean checkNetwork() {
        boolean hasNet = NetworkUtils.isNetworkAvailable();
        if (!hasNet) {
            ToastUtil.showToast(context.getString(R.string.str_network_not_capable));
        }
        return hasNet;
    }

    /**
     * Formats seconds as mm:ss. For example, 125 gives minutes 2 and seconds 125 % 120 = 5,
     * producing "02:05". Below 60 the value is used directly as seconds, so 45 gives "00:45".
     * Minutes above 99 print more than two digits.
     */
    private String formatDuration(int musicDuration) {
        int minutes = musicDuration / 60;
        int seconds = musicDuration;
        if (minutes > 0) {
            seconds = musicDuration % (minutes * 60);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The trampoline scheduler runs the create block on the calling thread, so the clip listener
     * is attached before clip() runs below. Results arrive on the main thread: an error shows a
     * toast and hides the dialog, and completion returns the clipped item.
     */
    private void clipMusic(MusicInfo2 data, String musicPath, int clipBegin, int clipDuration) {
        if (audioClipper == null) {
            audioClipper = new AudioClipper();
        }
        disposables.add(Observable.create((ob) -> {
            audioClipper.setMediaListener(new ClipMediaListener(this, ob));
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.trampoline())
                .subscribe((out) -> {

                }, (ex) -> {
                    ToastUtil.showToast(R.string.crop_music_fail);
                    if (progressDialog != null && progressDialog.isAdded()) {
                        progressDialog.setProgress(0f);
                        progressDialog.hideDialog();
                    }
                }, () -> {
                    KLog.info("MusicFeaturedAdapter", "clipmsuicsuccess===" + data.id);
                    returnSelectedMusic(data);
                })
        );

        // The output path is stored on the item before clipping so the returned item carries it;
        // clipBegin is divided by 1000 while clipDuration is passed unchanged.
        String destPath = getClipPath(musicPath, clipBegin, clipDuration);
        data.musiClipPath = destPath;
        audioClipper.clip(musicPath, clipBegin / 1000.0f, clipDuration, destPath);
    }

    /**
     * The arguments are unused, so every clip goes to the same file name and replaces the previous
     * one. If the store folder cannot be resolved, the root directory is used instead.
     */
    private String getClipPath(String originPath, int start, int end) {
        String name = "template_clip.wav";
        try {
            return MusicFileHelper.getFilePath("musicstore", name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(BasicConfig.getInstance().getRootDir(), name).getAbsolutePath();
    }

    /**
     * Uses the position as the id, so ids follow positions rather than items.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views and stores itself in the item view's tag, where convert,
     * onBindViewHolder and updateViewHolder look for it.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        MusicConverContainerLayout coverContainer;
        TextView nameView;
        TextView timeView;
        TextView lyricView;
        ImageView shootButton;
        TextView actionView;
        View bottomBar;
        ImageView collectView;
        TextView singerView;

        View itemRoot;

        ItemViewHolder(View root) {
            super(root);
            coverContainer = root.findViewById(R.id.music_cover_container);
            nameView = root.findViewById(R.id.music_name);
            lyricView = root.findViewById(R.id.music_lyric);
            shootButton = root.findViewById(R.id.musicShoot);
            actionView = root.findViewById(R.id.musicAction);
            bottomBar = root.findViewById(R.id.musicBottom);
            collectView = root.findViewById(R.id.collect);
            timeView = root.findViewById(R.id.music_time);
            singerView = root.findViewById(R.id.upload_music_singer_tv);
            itemRoot = root;
            itemView.setTag(this);

        }

        /**
         * Returns false if any listed view is missing from the layout, in which case
         * updateItemViewState leaves the row untouched.
         */
        public boolean isValid() {
            return coverContainer != null
                    && nameView != null
                    && shootButton != null
                    && actionView != null
                    && bottomBar != null
                    && collectView != null
                    && timeView != null
                    && singerView != null
                    && itemRoot != null;
        }

    }

    /**
     * Receives collect-icon taps with the tapped item. The adapter changes no collect state
     * itself; the new state arrives later through updateCollectState or a favorite event.
     */
    interface CollectListener {
        void onCollectClick(MusicInfo2 musicStoreInfoData);
    }
}
