/*
 * Backs a RecyclerView list of MusicInfo2 tracks: tapping a row toggles preview playback, the
 * shoot button opens clipping, and the action button confirms the track and finishes the hosting
 * activity with it. Tracks not yet on disk are first downloaded through IMusicStoreCore.
 * pendingMusic and downloadAction remember which track and which follow-up are waiting, and
 * refreshMusicDownloadState runs that follow-up when a matching download event arrives. Play,
 * prepare, download and collect state live on the MusicInfo2 objects themselves and are redrawn
 * through full binds or the "collection" and "play_prepare" payloads. Both constructors subscribe
 * to the Sly bus, so release() must be called to unsubscribe and dispose pending work.
 */
package com.bi.musicstore.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.music.core.IMusicStoreClient.DownLoadState;
import com.bi.minivideo.main.music.core.IMusicStoreClient.PlayState;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.minivideo.main.music.core.MusicPrepareEvent;
import com.bi.minivideo.main.music.ui.MusicConverContainerLayout;
import com.bi.minivideo.main.music.ui.MusicFavoriteEvent;
import com.bi.minivideo.main.music.ui.MusicStoreActivity;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.baseapi.statistics.IStatisticsService;
import com.bi.basesdk.audio.AudioClipper;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.baseui.dialog.LoadingDialog;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import com.bi.musicstore.music.utils.NoDoubleClickListener;
import com.bi.baseui.utils.ToastUtil;
import com.bi.musicstore.R;
import com.bi.musicstore.music.MusicReporter;
import com.bi.minivideo.main.event.MusicClipEvent;
import com.bi.musicstore.music.utils.MusicStoreUtils;
import com.bi.musicstore.music.repo.MusicBeatConfigRepo;
import com.dralavo.commonutil.android.ResourceUtils;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表
 */
public class MusicStoreInfoNewAdapter extends RecyclerView.Adapter<MusicStoreInfoNewAdapter.MusicStoreViewHolder> {


    /**
     * Shared with callers through getMusicList; items are mutated in place by the click and event
     * handlers, and rows are found by id with a linear scan.
     */
    private List<MusicInfo2> musicList;
    /**
     * 来源
     */
    private String fromSource = "";

    /**
     * 裁剪时长
     */
    private int clipDuration = 0;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds beat-config fetches started from the shoot button so release() can dispose them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Track currently streaming from its URL; set only when network playback starts and cleared
     * when a local file is played, so onMusicPrepareState knows which row to refresh.
     */
    private MusicInfo2 playingMusic;

    /**
     * 是否显示位置
     */
    public boolean showPosition;
    /**
     * 页面来源位置
     */
    private int sourcePosition = 0;

    private OnCollectClickListener clickListener;

    /**
     * Created on the first clip and reused; each clip gives it a new media listener.
     */
    AudioClipper clipper;

    /**
     * 等待下载完成，确认有无裁剪的音乐
     */
    private MusicInfo2 pendingMusic;
    /**
     * One of the ACTION_ constants, read together with pendingMusic when a download event for that
     * track arrives.
     */
    private int downloadAction;
    private ProgressLoadingDialog progressDialog;

    /**
     * 等待下载完成后的操作
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_CONFIRM_SELECTED = 1;
    private static final int ACTION_CLIP = 2;

    /**
     * 重置下载状态
     */
    private void resetDownloadState() {
        pendingMusic = null;
        downloadAction = ACTION_NONE;
        // Hides the dialog only when it is attached, so this can be called when no download dialog
        // is showing.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0);
            progressDialog.hideDialog();
        }
    }

    private void showDownloadDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .text(context.getString(R.string.loading))
                    .canceledOnTouchOutside(false)
                    .build();
            progressDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onCancel() {
                    MLog.debug("MusicStoreInfoNewAdapter", "onCancel");
                    // Runs before resetDownloadState because that clears pendingMusic; in the
                    // other order the cancelled track would stay marked as downloading.
                    resetDownloadingState(pendingMusic);
                    resetDownloadState();
                }

                @Override
                public void onDismiss() {
                    MLog.debug("MusicStoreInfoNewAdapter", "onDismiss");
                }
            });
        }
        // Built once and reused; the context must be a FragmentActivity for this cast to succeed.
        progressDialog.showDialog((FragmentActivity) context, "MusicStore_download");
    }

    private LoadingDialog loadingDialog;

    public void showLoadingDialog() {
        // An existing dialog is dismissed and then shown again, so repeated calls reuse one
        // instance.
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

    public synchronized void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        // Dismisses only while added, so a call before showLoadingDialog or after the dialog
        // closed does nothing.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    public MusicStoreInfoNewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Only a MusicStoreActivity supplies source and record duration; any other context keeps
        // the empty source and a clip duration of 0, which makes handleMusicReady skip clipping.
        if (this.context != null && this.context instanceof MusicStoreActivity) {
            fromSource = ((MusicStoreActivity) this.context).getMusicFromPath();
            clipDuration = ((MusicStoreActivity) this.context).getRecordDuration();
        }
        musicList = new ArrayList<>();
        // Registers with the Sly bus, which delivers download, favorite and prepare events through
        // the generated binder; release() undoes this.
        Sly.Companion.subscribe(this);
    }

    public MusicStoreInfoNewAdapter(Context context, String source, int clipDuration) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        fromSource = source;
        this.clipDuration = clipDuration;
        musicList = new ArrayList<>();
        Sly.Companion.subscribe(this);
    }

    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @NonNull
    @Override
    public MusicStoreViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.layout_music_item_v2, viewGroup, false);
        return new MusicStoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicStoreViewHolder holder, int position) {
        // Delegates with an empty payload list, which always takes the full-bind path.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull final MusicStoreViewHolder holder, final int i, List<Object> payloads) {
        // Reads the holder's current adapter position rather than the index argument.
        final int position = holder.getAdapterPosition();
        final MusicInfo2 info = musicList.get(position);
        // A "collection" payload, sent by updateCollected, redraws only the collect icon and skips
        // the rest of the bind.
        if (payloads.contains("collection")) {
            holder.collectView.setSelected(info.isCollected());
            return;
        }

        // A "play_prepare" payload from markPreparing updates the cover, then falls through to the
        // full bind below.
        if (payloads.contains("play_prepare") && holder.cover != null) {
            holder.cover.updatePlayState(info.imgUrl, info.prepareState, info.playState);
        }

        // The stored position feeds the position-based reports as position + 1; -1 is stored when
        // positions are not shown.
        if (showPosition) {
            info.position = position;
        } else {
            info.position = -1;
        }

        // Each clickable view carries the item as its tag, and the listeners read it back at click
        // time.
        holder.itemContainer.setTag(R.id.music_store_info_container_clicked, info);
        holder.shootView.setTag(info);
        holder.collectView.setTag(info);
        holder.actionView.setTag(info);

        // Highlights the current search key from IMusicStoreCore inside the track name.
        holder.nameView.setText(StringUtils.getHighlightText(
                info.name, Axis.INSTANCE.getService(IMusicStoreCore.class).getMusicStoreSearchKey()));

        holder.timeView.setText(formatDuration(info.musicDuration));

        if (StringUtils.isEmpty(info.lyricUrl)) {
            holder.lyricView.setVisibility(View.GONE);
        } else {
            holder.lyricView.setVisibility(View.VISIBLE);
        }

        // Visibility, cover state, dialog progress and the collect icon all come from
        // bindDownloadState, which toggleDownload and refreshItemView also use.
        bindDownloadState(holder, info);

        holder.collectView.setOnClickListener(v -> {
            if (null != clickListener) {
                clickListener.onCollectClick((MusicInfo2) v.getTag());
            }
        });

        // 裁剪
        holder.shootView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo2 info = (MusicInfo2) v.getTag();
                if (info == null) {
                    return;
                }
                MLog.info("MusicStoreInfoNewAdapter", "onNoDoubleClick : " + System.currentTimeMillis() + "" + v);
                // 关闭音乐播放
                if (DownLoadState.FINISH == info.state && FileUtil.isFileExist(info.musicPath)) {
                    if (PlayState.PLAY == info.playState) {
                        togglePlay(info, false);
                    }

                    // When no beat config is cached but a path to one exists, it is fetched behind
                    // the loading dialog; the clip event is posted whether the fetch succeeds or
                    // fails.
                    if (MusicBeatConfigRepo.getInstance().getConfig(info.id) == null &&
                            !BlankUtil.isBlank(info.beatConfigPath)) {
                        // 如果没有下载，先去下载节奏配置
                        showLoadingDialog();
                        Disposable disposable = MusicBeatConfigRepo.getInstance()
                                .fetchConfig(info.id, info.beatConfigPath)
                                .subscribe(
                                        (beatConfig) -> {
                                            dismissLoadingDialog();
                                            Sly.Companion.postMessage(new MusicClipEvent(info));
                                        },
                                        (throwable) -> {
                                            MLog.error("MusicStoreInfoNewAdapter", "getMusicBeatConfig ", throwable, new Object[0]);
                                            dismissLoadingDialog();
                                            Sly.Companion.postMessage(new MusicClipEvent(info));
                                        });
                        disposables.add(disposable);

                    } else {
                        Sly.Companion.postMessage(new MusicClipEvent(info));
                    }
                } else {
                    // Without network the tap ends here, before the report below.
                    if (!isNetworkAvailable()) {
                        return;
                    }
                    // 下载, 下载完成后打开裁剪
                    boolean willDownload = toggleDownload(holder, info);
                    if (willDownload) {
                        Axis.INSTANCE.getService(IMusicStoreCore.class).startDownloadMusic(info, false);
                        pendingMusic = info;
                        downloadAction = ACTION_CLIP;
                        showDownloadDialog();
                    }
                }


                //添加上报
                MusicReporter.reportMusicClick(MusicReporter.getPageId(fromSource), String.valueOf(info.id));
            }

            @Override
            protected void onDoubleClick() {

            }
        });

        // 播放
        holder.itemContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo2 info = (MusicInfo2) v.getTag(R.id.music_store_info_container_clicked);
                if (info == null) {
                    return;
                }
                // Playback is refused only when starting it would need the network and none is
                // available; a playing track can always be stopped.
                if (info.playState != PlayState.PLAY
                        && !FileUtil.isFileExist(info.musicPath)
                        && !isNetworkAvailable()) {
                    return;
                }
                // A missing local file selects streaming from musicUrl, otherwise the downloaded
                // file is played.
                togglePlay(info, !FileUtil.isFileExist(info.musicPath));
            }

            @Override
            protected void onDoubleClick() {

            }
        });

        holder.actionView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo2 info = (MusicInfo2) v.getTag();
                if (info == null) {
                    return;
                }
                // 确认
                if (DownLoadState.FINISH == info.state && YYFileUtils.isFileExisted(info.musicPath)) {
                    showDownloadDialog();
                    handleMusicReady(info);
                } else {
                    if (!isNetworkAvailable()) {
                        return;
                    }
                    // 下载,下载完成后返回确认选定
                    boolean willDownload = toggleDownload(holder, info);
                    if (willDownload) {
                        Axis.INSTANCE.getService(IMusicStoreCore.class).startDownloadMusic(info, false);
                        pendingMusic = info;
                        downloadAction = ACTION_CONFIRM_SELECTED;
                        showDownloadDialog();
                    }
                }

                //添加上报
                if (showPosition) {
                    MusicReporter.reportMusicClickAtPosition(info.position + 1, info.id + "", "");
                } else {
                    MusicReporter.reportMusicClickWithSource(MusicReporter.getPageId(fromSource), String.valueOf(info.id)
                            , String.valueOf(sourcePosition));
                }
            }

            @Override
            protected void onDoubleClick() {

            }
        });

    }

    /**
     * 确认到相机拍摄页面
     */
    private void handleMusicReady(MusicInfo2 info) {
        // Clips only when the core asks for a real clip and clipDuration is positive; with
        // clipDuration 0, as when the context was not a MusicStoreActivity, the track is returned
        // unclipped.
        if (Axis.INSTANCE.getService(IMusicStoreCore.class).isNeedRealClip() && clipDuration > 0) {
            clipMusic(info, info.musicPath, 0, clipDuration);
        } else {
            finishWithMusic(info);
        }
    }

    private void finishWithMusic(MusicInfo2 info) {

        // Runs the core's beat-config check before the track is handed on.
        Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(info);

        Intent intent = new Intent();
        intent.putExtra("music_info", info);
        intent.putExtra("music_start_time", 0);

        // The duration is divided by 1000 before it is stored, e.g. 185000 becomes 185; integer
        // division drops any remainder.
        int musicDuration = Axis.INSTANCE.getService(IMusicStoreCore.class).getDuration(info.musicPath);
        MLog.info("MusicStoreInfoNewAdapter", "musicDuration :" + musicDuration);
        intent.putExtra("music_record_duration", musicDuration / 1000);

        // From the main or push entry points the record screen is launched directly; from anywhere
        // else the track becomes this activity's result. Either way the activity finishes, so
        // context must be an Activity.
        if (fromSource.equals("music_from_main") || fromSource.equals("music_from_push")) {
            intent.setClassName(BasicConfig.getInstance().getAppContext(), "com.bi.minivideo.main.camera.record.RecordActivity");
            intent.putExtra("source_from", "99");
            context.startActivity(intent);
        } else {
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
        }
        ((Activity) context).finish();

        // Statistics run after finish(); a missing service only skips them.
        IStatisticsService statisticsService = Axis.INSTANCE.getService(IStatisticsService.class);
        if (null != statisticsService) {
            statisticsService.collectMusicInfo(fromSource, info.id);
            // 上报用户音乐
            statisticsService.reportUserMusic(info.id);
        }

    }

    //裁剪第几秒到第几秒
    private void clipMusic(final MusicInfo2 musicInfo, String fileMusicPath, int clipStart, int clipEnd) {

        if (clipper == null) {
            clipper = new AudioClipper();
        }

        // The trampoline scheduler subscribes on the calling thread, so the listener is attached
        // before clipper.clip below starts; results are observed on the main thread. Completion
        // finishes with the track, while an error shows a toast and hides the progress dialog.
        Observable.create((ObservableEmitter<Boolean> e) -> clipper.setMediaListener(new ClipMediaListener(this, e)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.trampoline())
                .subscribe(resp -> {
                }, error -> {
                    ToastUtil.show(R.string.crop_music_fail);
                    if (progressDialog != null && progressDialog.isAdded()) {
                        progressDialog.setProgress(0);
                        progressDialog.hideDialog();
                    }
                }, () -> {
                    KLog.info("MusicStoreInfoNewAdapter", "clipmsuicsuccess===" + musicInfo.id);
                    finishWithMusic(musicInfo);
                });
        // The clip path is set on the item before clipping starts, so the item already holds it
        // when the completion callback hands it to finishWithMusic.
        musicInfo.musiClipPath = getClipPath(fileMusicPath, clipStart, clipEnd);
        // The start is divided by 1000 before it is passed; with the start of 0 used by
        // handleMusicReady this is 0.0.
        clipper.clip(fileMusicPath, ((float) clipStart) / 1000f, clipEnd, musicInfo.musiClipPath);

    }

    private String getClipPath(String fileMusicPath, int clipStart, int clipEnd) {
        String clipPath = null;
        // Every clip targets the same file name; if the download directory cannot be resolved, the
        // file goes in the app root directory instead.
        try {
            clipPath = MusicStoreUtils.getDownloadDir("musicstore", "template_clip.wav");
        } catch (IOException e) {
            e.printStackTrace();
            File file = new File(BasicConfig.getInstance().getRootDir(), "template_clip.wav");
            clipPath = file.getAbsolutePath();
        }
        return clipPath;
    }


    public void clearMusicList() {
        // An empty list skips the refresh.
        if (!BlankUtil.isBlank(musicList)) {
            musicList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 重置正在下载的音乐状态
     *
     * @param info 正在下载的音乐信息
     */
    private void resetDownloadingState(MusicInfo2 info) {
        if (info == null) {
            return;
        }

        // Only a track still marked DOWNLOADING is reverted to NORMAL with progress 0, and the
        // cache is updated so later rebinds see it.
        if (DownLoadState.DOWNLOADING == info.state) {
            info.state = DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
        }
    }

    /**
     * 播放准备状态变化时重置列表中的准备状态
     */
    @org.greenrobot.eventbus.Subscribe
    public void onMusicPrepareState(MusicPrepareEvent event) {
        // Any prepare state other than 2 resets the prepare state of every item without notifying,
        // then markPreparing redraws only the streaming track's row with the "play_prepare"
        // payload.
        if (2 != event.prepareState) {
            for (MusicInfo2 musicInfo : musicList) {
                musicInfo.prepareState = 1;
            }

            if (playingMusic != null) {
                markPreparing(playingMusic.id);
            }
        }
    }

    /**
     * 设置点击监听器
     */
    public void setClickListener(OnCollectClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnCollectClickListener {

        /**
         * 收藏Item点击事件
         *
         * @param musicInfo 音乐信息
         */
        void onCollectClick(MusicInfo2 musicInfo);
    }

    /**
     * 更新收藏信息
     */
    @org.greenrobot.eventbus.Subscribe
    public void onMusicFavoriteEvent(MusicFavoriteEvent event) {
        for (MusicInfo2 data : musicList) {
            // Only events of type 0 for this id apply; the first match is handled and the loop
            // stops.
            if (event.type != 0 || data.id != event.musicId) {
                continue;
            }

            // The new value is the opposite of collectState: 0 sets isCollected to 1 and 1 sets it
            // to 0; any other value leaves it unchanged but still refreshes the list.
            if (event.collectState == 0) {
                data.isCollected = 1;
            } else if (event.collectState == 1) {
                data.isCollected = 0;
            }
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * 更新音乐列表
     */
    public void updateMusicList(boolean update, List<MusicInfo2> list) {
        // update true replaces the list and false appends; a null list changes nothing and
        // triggers no refresh.
        if (list != null) {
            if (update) {
                musicList.clear();
                musicList.addAll(list);
            } else {
                musicList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 重置所有音乐的播放状态
     */
    public void resetPlayStates() {
        if (musicList != null) {
            // Every item returns to NORMAL and all rows are redrawn, which hides their bottom,
            // shoot and singer views in bindDownloadState.
            for (MusicInfo2 data : musicList) {
                if (data != null && data.playState != PlayState.NORMAL) {
                    data.playState = PlayState.NORMAL;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 改变音乐的收藏状态
     *
     * @param musicId
     * @param isSelected 高亮显示
     */
    public void updateCollected(long musicId, boolean isSelected) {
        if (musicList == null || musicList.isEmpty()) {
            return;
        }
        int count = getItemCount();
        // Stops at the first matching id and redraws that row with the "collection" payload, so
        // only its collect icon changes.
        for (int i = 0; i < count; i++) {
            MusicInfo2 info = musicList.get(i);
            if (info != null) {
                if (musicId == info.id) {
                    info.isCollected = isSelected ? 1 : 0;
                    notifyItemChanged(i, "collection");
                    return;
                }
            }
        }
    }

    private void togglePlay(MusicInfo2 info, boolean isNetWorkPlay) {
        // Toggles between PLAY and STOP; an item in NORMAL or STOP starts playing, and only
        // starting is reported.
        if (PlayState.PLAY == info.playState) {
            info.playState = PlayState.STOP;
        } else {
            info.playState = PlayState.PLAY;
            if (showPosition) {
                MusicReporter.reportMusicPlayAtPosition(info.position + 1, String.valueOf(info.id));
            } else {
                MusicReporter.reportMusicPlay(MusicReporter.getPageId(fromSource), String.valueOf(info.id));
            }
        }

        Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(info);

        // playMusic gets true when the new state is PLAY. Starting a network stream sets
        // prepareState to 2 and remembers the item in playingMusic, while local playback clears
        // playingMusic.
        if (isNetWorkPlay) {
            Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(info.musicUrl,
                    info.playState == PlayState.PLAY);

            if (info.playState == PlayState.PLAY) {
                info.prepareState = 2;
                playingMusic = info;
            }
        } else {
            playingMusic = null;
            Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(info.musicPath,
                    info.playState == PlayState.PLAY);
        }

        Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(info);

        // Redraws this row and resets every other non-NORMAL row.
        refreshAfterPlay(info);
    }

    private void refreshAfterPlay(MusicInfo2 curPlay) {
        List<MusicInfo2> change = new ArrayList<>();
        for (MusicInfo2 m : musicList) {
            // Rows with other ids that were playing or stopped go back to NORMAL and are queued
            // for a redraw.
            if (m.id != curPlay.id) {
                if (m.playState != PlayState.NORMAL) {
                    change.add(m);
                    m.playState = PlayState.NORMAL;
                }
            }
        }

        change.add(curPlay);
        notifyItemsChanged(change);
    }

    /**
     * Finds each item's row by id with a linear scan and notifies the first match; e.g. two
     * changed items in a 50-row list cost up to 100 comparisons. Items no longer in the list are
     * skipped.
     */
    private void notifyItemsChanged(List<MusicInfo2> refresh) {

        if (!FP.empty(refresh)) {
            for (MusicInfo2 data : refresh) {
                long id = data.id;
                int count = getItemCount();
                for (int i = 0; i < count; i++) {
                    MusicInfo2 info = musicList.get(i);
                    if (info != null) {
                        if (id == info.id) {
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the caller should start a download. A track already DOWNLOADING is reset
     * to NORMAL with progress 0 and false is returned; any other state becomes DOWNLOADING. Either
     * way the cache is updated and the holder rebound.
     */
    public boolean toggleDownload(MusicStoreViewHolder holder, final MusicInfo2 info) {

        if (DownLoadState.DOWNLOADING == info.state) {
            info.state = DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
            bindDownloadState(holder, info);
            return false;
        } else {
            info.state = DownLoadState.DOWNLOADING;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
            bindDownloadState(holder, info);
            return true;
        }
    }

    public void refreshItemView(View view, MusicInfo2 info) {
        // The tag is the holder stored in MusicStoreViewHolder's constructor; other views are
        // ignored.
        if (view != null && view.getTag() instanceof MusicStoreViewHolder) {
            bindDownloadState((MusicStoreViewHolder) view.getTag(), info);
        }
    }

    private void bindDownloadState(final MusicStoreViewHolder holder, final MusicInfo2 info) {
        if (holder == null || info == null) {
            return;
        }
        // While downloading, these three views keep their visibility; otherwise PLAY and STOP show
        // them, with the singer line only when an author name exists, and NORMAL or any other
        // state hides them.
        if (info.state != DownLoadState.DOWNLOADING) {
            if (PlayState.NORMAL == info.playState) {
                holder.bottomView.setVisibility(View.GONE);
                holder.shootView.setVisibility(View.GONE);
                holder.singerView.setVisibility(View.GONE);
            } else if (PlayState.PLAY == info.playState) {
                holder.bottomView.setVisibility(View.VISIBLE);
                holder.shootView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.authorName)) {
                    holder.singerView.setVisibility(View.VISIBLE);
                    holder.singerView.setText(context.getString(R.string.upload_singer_name, info.authorName));
                }
            } else if (PlayState.STOP == info.playState) {
                holder.bottomView.setVisibility(View.VISIBLE);
                holder.shootView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.authorName)) {
                    holder.singerView.setVisibility(View.VISIBLE);
                    holder.singerView.setText(context.getString(R.string.upload_singer_name, info.authorName));
                }
            } else {
                holder.bottomView.setVisibility(View.GONE);
                holder.shootView.setVisibility(View.GONE);
                holder.singerView.setVisibility(View.GONE);
            }
        }

        holder.cover.updatePlayState(info.imgUrl, info.prepareState, info.playState);
        MLog.debug("MusicStoreInfoNewAdapter", "info.state = " + info.state);
        // Progress reaches the dialog only for the pending track while it downloads and the dialog
        // is attached; e.g. musicProgress 45 becomes 0.45.
        if (pendingMusic != null && info.id == pendingMusic.id
                && DownLoadState.DOWNLOADING == info.state) {
            if (progressDialog != null && progressDialog.isAdded()) {
                MLog.debug("MusicStoreInfoNewAdapter", "info.musicProgress = " + info.musicProgress);
                progressDialog.setProgress((float) info.musicProgress / 100);
                progressDialog.setText(context.getString(R.string.loading));
            }
        }

        if (null != holder.collectView) {
            holder.collectView.setSelected(info.isCollected());
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void refreshMusicDownloadState(MusicDownloadStateEvent event) {
        if (event.getMusicInfo() == null) {
            return;
        }
        // Events for any track other than pendingMusic are ignored, as is every event when nothing
        // is pending.
        if (pendingMusic != null && event.getMusicInfo().id == pendingMusic.id) {
            if (event.getMusicInfo().state == DownLoadState.FINISH) {
                // ACTION_CONFIRM_SELECTED confirms the track, and ACTION_CLIP toggles local
                // playback, posts the clip event and checks its beat config; both then clear the
                // pending state and hide the progress dialog.
                if (downloadAction == ACTION_CONFIRM_SELECTED) {
                    handleMusicReady(event.getMusicInfo());
                } else if (downloadAction == ACTION_CLIP) {
                    togglePlay(event.getMusicInfo(), false);
                    Sly.Companion.postMessage(new MusicClipEvent(event.getMusicInfo()));
                    Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(event.getMusicInfo());
                }
                resetDownloadState();
            } else if (event.getMusicInfo().state == DownLoadState.ERROR) {
                // A failed download only clears the pending state and hides the dialog.
                resetDownloadState();
            } else if (event.getMusicInfo().state == DownLoadState.DOWNLOADING) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    // Progress is read from pendingMusic rather than from the event's item.
                    progressDialog.setProgress(((float) pendingMusic.musicProgress) / 100);
                    progressDialog.setText(ResourceUtils.getString(R.string.loading));
                }
            }
        }

    }

    public boolean isNetworkAvailable() {
        boolean isNetCapable = NetworkUtils.isNetworkAvailable();
        if (!isNetCapable) {
            // Shows a toast when offline, so callers only need to return on false.
            ToastUtil.show(context.getString(R.string.str_network_not_capable));
        }
        return isNetCapable;
    }

    private String formatDuration(int second) {
        int minute = second / 60;
        if (minute > 0) {
            // For second = 125, minute is 2 and 125 % 120 leaves 5; minute is positive in this
            // branch, so the divisor is never zero.
            int sencondLeft = second % (minute * 60);
            return String.format("", minute, sencondLeft);
        } else {
            return String.format("", minute, second);
        }
    }

    public void removeMusic(long musicId) {
        if (musicList == null || musicList.isEmpty()) {
            return;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            MusicInfo2 info = musicList.get(i);
            if (info != null) {
                if (musicId == info.id) {
                    // Removes the first item with this id and redraws the whole list.
                    if (musicList.remove(info)) {
                        notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * 释放订阅与监听
     */
    public void release() {
        // Disposing the composite cancels pending beat-config fetches, and any disposable added
        // afterwards is disposed at once.
        disposables.dispose();
        Sly.Companion.unSubscribe(this);
        if (clickListener != null) {
            clickListener = null;
        }
    }

    static class MusicStoreViewHolder extends RecyclerView.ViewHolder {
        MusicConverContainerLayout cover;
        TextView nameView;
        TextView lyricView;
        ImageView shootView;
        TextView actionView;
        View bottomView;
        ImageView collectView;
        TextView timeView;
        TextView singerView;
        View itemContainer;

        MusicStoreViewHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.music_cover_container);
            this.nameView = view.findViewById(R.id.music_name);
            this.lyricView = view.findViewById(R.id.music_lyric);
            this.shootView = view.findViewById(R.id.musicShoot);
            this.actionView = view.findViewById(R.id.musicAction);
            this.bottomView = view.findViewById(R.id.musicBottom);
            this.collectView = view.findViewById(R.id.collect);
            this.timeView = view.findViewById(R.id.music_time);
            this.singerView = view.findViewById(R.id.upload_music_singer_tv);
            this.itemContainer = view;
            // Stores the holder on its item view so refreshItemView can find it.
            itemView.setTag(this);
        }
    }

    /**
     * Sets the first matching item's prepare state to 1 and sends the "play_prepare" payload,
     * which updates its cover and then rebinds the row.
     */
    public void markPreparing(long id) {
        if (musicList == null || musicList.isEmpty()) {
            return;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            MusicInfo2 info = musicList.get(i);
            if (info != null) {
                if (id == info.id) {
                    info.prepareState = 1;
                    notifyItemChanged(i, "play_prepare");
                    return;
                }
            }
        }
    }
}
