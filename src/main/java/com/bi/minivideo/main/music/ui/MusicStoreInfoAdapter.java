/*
 * Backs the music store list as a BaseAdapter over MusicInfo2 rows, binding each row's views and
 * handling taps for preview playback, favoriting, downloading and choosing a track. A tap on a
 * track that is not yet downloaded starts a download through IMusicStoreCore, records the track
 * and its follow-up in pendingMusic and pendingAction, and shows a progress dialog. When a
 * matching download event arrives, refreshMusicDownloadState carries out that follow-up. Play,
 * download, prepare and favorite state live on the MusicInfo2 objects, are mirrored to the core
 * service, and are redrawn through notifyDataSetChanged. The @MessageBinding handlers receive
 * events only while the adapter is subscribed to Sly: the list-view constructor subscribes and
 * unregisterEvents unsubscribes.
 */
package com.bi.minivideo.main.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.LoadingDialog;
import com.bi.baseui.dialog.ProgressLoadingDialog;
import com.bi.musicstore.music.utils.NoDoubleClickListener;
import com.bi.baseui.utils.ToastUtil;
import com.bi.basesdk.account.UidProvider;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.MusicClipEvent;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository;
import com.bi.minivideo.main.camera.statistic.params.StatisticParams;
import com.bi.minivideo.main.music.MusicReporter;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreClient.DownLoadState;
import com.bi.minivideo.main.music.core.IMusicStoreClient.PlayState;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.music.core.MusicPrepareEvent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

public class MusicStoreInfoAdapter extends BaseAdapter {
    private static final String TAG = "MusicStoreInfoAdapter";

    private LayoutInflater inflater;
    private Context context;
    private List<MusicInfo2> musicList;
    /**
     * When true, rows show a checkbox and a row tap toggles isSelected instead of playing; it is
     * read at bind time, so a change appears only after the next redraw.
     */
    public boolean isSelectMode;
    // 是否显示歌曲上方的数字
    public boolean showPosition;
    //是否全选
    public boolean allSelected;
    /**
     * Entry path read from MusicStoreActivity and null for any other context. It sets report
     * parameters, hides the more icon for music_from_edit, and decides in jumpBackWithMusic
     * whether RecordActivity is opened.
     */
    private String fromSource;
    /**
     * Reported with use clicks on lists that do not show rank positions.
     */
    private int sourcePosition = 0;
    private ProgressLoadingDialog progressDialog;
    private LoadingDialog loadingDialog;
    /**
     * Track whose tap-started download refreshMusicDownloadState is waiting for; null when nothing
     * is pending.
     */
    private MusicInfo2 pendingMusic;
    /**
     * Follow-up for pendingMusic once its download finishes: 1 returns with the track, 2 toggles
     * playback and posts a MusicClipEvent, 0 means none.
     */
    private int pendingAction;
    /**
     * Set only by the two-argument constructor; when it is null, the scroll after a row tap is
     * skipped.
     */
    private PullToRefreshListView listView;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            MusicInfo2 musicInfo = (MusicInfo2)compoundButton.getTag();
        }
    };

    /**
     * Builds an adapter without a list view and calls unSubscribe rather than subscribe, so rows
     * are not scrolled after a tap.
     */
    public MusicStoreInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        if (this.context != null && this.context instanceof MusicStoreActivity) {
            fromSource = ((MusicStoreActivity) this.context).getMusicFromPath();

        }
        this.musicList = new ArrayList<>();
        Sly.Companion.unSubscribe(this);
    }

    /**
     * Keeps listView so that a tapped row reaching past the bottom of the list can be scrolled
     * into view.
     */
    public MusicStoreInfoAdapter(Context context,PullToRefreshListView listView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listView = listView;
        if (this.context != null && this.context instanceof MusicStoreActivity) {
            fromSource = ((MusicStoreActivity) this.context).getMusicFromPath();

        }
        this.musicList = new ArrayList<>();
        // Subscribes the @MessageBinding handlers below. Pair this with unregisterEvents.
        Sly.Companion.subscribe(this);
    }

    public void setSourcePosition(int position) {
        this.sourcePosition = position;
    }

    public void setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    /**
     *
     * @param repaceItems 是否替换数据列表
     * @param items 新增列表项
     */
    public void updateMusicList(boolean repaceItems, List<MusicInfo2> items) {
        // A null list changes nothing and does not redraw; an empty list with repaceItems true
        // clears every row.
        if (items != null) {
            if (repaceItems) {
                musicList.clear();
                musicList.addAll(items);
            } else {
                musicList.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public void clearMusicList() {
        // Redraws only when there were rows to remove.
        if (!BlankUtil.isBlank(musicList)) {
            musicList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list object, so edits made by a caller change the rows but show
     * only after notifyDataSetChanged.
     */
    public List<MusicInfo2> getMusicList() {
        return musicList;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int i) {
        return getMusic(i);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public MusicInfo2 getMusic(int i) {
        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row index, so it moves with the row's position rather than staying with
        // the track.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return getItemView(i, convertView, viewGroup);
    }

    public View getItemView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled view without a tag is inflated again. Listeners are attached once per
        // inflated view and read the current MusicInfo2 from tags set at bind time, so they follow
        // whichever row the view is recycled for.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_musicstore_info, viewGroup, false);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.music_selected);
            holder.coverContainer = convertView.findViewById(R.id.music_conver_container);
            holder.updateStateView = convertView.findViewById(R.id.updateState);
            holder.nameText = convertView.findViewById(R.id.music_name);
            holder.singerText = convertView.findViewById(R.id.music_singer);
            holder.shootText = convertView.findViewById(R.id.musicShoot);
            holder.moreIcon = convertView.findViewById(R.id.musicMore);
            holder.actionText = convertView.findViewById(R.id.musicAction);
            holder.bottomView = convertView.findViewById(R.id.musicBottom);
            holder.rootView = convertView;
            holder.collectIcon = convertView.findViewById(R.id.collect);
            holder.durationText = convertView.findViewById(R.id.music_store_duration);
            holder.uploadSingerText = convertView.findViewById(R.id.upload_music_singer_tv);

            holder.collectIcon.setOnClickListener(v -> onCollectClick(v));

            // Shoot button: when the file is downloaded, it stops this track's preview and posts a
            // MusicClipEvent. Otherwise it starts a download with pendingAction 2, so the clip
            // event follows once the download finishes.
            holder.shootText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    MusicInfo2 itemMusicInfo = (MusicInfo2) v.getTag();
                    if (itemMusicInfo == null) {
                        return;
                    }

                    MLog.info(TAG, "onNoDoubleClick : " + System.currentTimeMillis() + ",v : " + v);

                    if (IMusicStoreClient.DownLoadState.FINISH == itemMusicInfo.state && FileUtil.isFileExist(itemMusicInfo.musicPath)) {
                        if (IMusicStoreClient.PlayState.PLAY == itemMusicInfo.playState) {
                            togglePlay(itemMusicInfo, false);
                        }
                        // The beat config is fetched only when it is not cached and a path exists.
                        // Both the success and error branches dismiss the dialog and post the clip
                        // event, so a failed fetch still moves on to clipping.
                        if (MusicDataRepository.getInstance().getCachedMusicBeatConfig(itemMusicInfo.id) == null && !BlankUtil.isBlank(itemMusicInfo.beatConfigPath)) {
                            showLoadingDialog();
                            MusicDataRepository.getInstance().getMusicBeatConfig(itemMusicInfo.id, itemMusicInfo.beatConfigPath)
                                    .subscribe(beatConfig -> {
                                                dismissLoadingDialog();
                                                Sly.Companion.postMessage(new MusicClipEvent(itemMusicInfo));
                                            },
                                            throwable -> {
                                                MLog.error(TAG, "getMusicBeatConfig ", throwable);
                                                dismissLoadingDialog();
                                                Sly.Companion.postMessage(new MusicClipEvent(itemMusicInfo));
                                            });
                        } else {
                            // The beat config is already cached or there is no path to fetch it
                            // from, so the clip event goes out at once.
                            Sly.Companion.postMessage(new MusicClipEvent(itemMusicInfo));
                        }
                    } else {
                        if (!checkNetwork()) {
                            return;
                        }
                        // toggleDownload returns false when a download was already running and has
                        // just been cancelled, so a second tap cancels the download instead of
                        // restarting it.
                        if (toggleDownload(holder, itemMusicInfo)) {
                            Axis.INSTANCE.getService(IMusicStoreCore.class).startDownloadMusic(itemMusicInfo, false);
                            // Overwrites any earlier pending track, so only the most recently
                            // tapped download gets its follow-up.
                            pendingMusic = itemMusicInfo;
                            pendingAction = 2;
                            showDownloadDialog();
                        }
                    }

                    //---------------- 上报 --------------------------//
                    MusicReporter.reportShootClick(MusicReporter.getFromType(fromSource), String.valueOf(itemMusicInfo.id));
                }

                protected void init() {
                }

            });

            // Row tap: in select mode it flips isSelected; otherwise it toggles preview playback.
            convertView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    MusicInfo2 itemMusicInfo = (MusicInfo2) v.getTag(R.id.music_store_info_container_clicked);
                    if (itemMusicInfo == null) {
                        return;
                    }

                    if (isSelectMode) {
                        itemMusicInfo.isSelected = !itemMusicInfo.isSelected;
                        holder.checkBox.setChecked(itemMusicInfo.isSelected);
                    } else {
                        // 未下载且没有网络时不播放
                        if (itemMusicInfo.playState == IMusicStoreClient.PlayState.PLAY || FileUtil.isFileExist(itemMusicInfo.musicPath) || checkNetwork()) {
                            // Stopping a playing track works offline; starting one needs the local
                            // file or a network. isNetMusic is true exactly when the file is
                            // missing, so playback then streams from musicUrl.
                            togglePlay(itemMusicInfo, !FileUtil.isFileExist(itemMusicInfo.musicPath));
                            // After 100 ms, if the row's bottom lies below the list's height, the
                            // list scrolls by the difference over 300 ms; for example, a bottom of
                            // 1900 in a 1600-high list scrolls by 300.
                            if (listView != null) listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int listviewHeight = listView.getHeight();
                                    int itemBottom = v.getBottom();
                                    if (itemBottom > listviewHeight) {
                                        listView.getRefreshableView().smoothScrollBy(itemBottom - listviewHeight, 300);
                                    }

                                }
                            }, 100);
                        }

                    }
                }

                protected void init() {
                }

            });

            // Use button: a finished download whose file exists returns the track at once.
            // Otherwise a download starts with pendingAction 1, so the return happens when the
            // download completes.
            holder.actionText.setOnClickListener(new NoDoubleClickListener() {

                @Override
                protected void onNoDoubleClick(View v) {
                    MusicInfo2 itemMusicInfo = (MusicInfo2) v.getTag();
                    if (itemMusicInfo == null) {
                        return;
                    }

                    if (IMusicStoreClient.DownLoadState.FINISH == itemMusicInfo.state
                            && YYFileUtils.isFileExisted(itemMusicInfo.musicPath)) {
                        jumpBackWithMusic(itemMusicInfo);
                    } else {
                        if (!checkNetwork()) {
                            return;
                        }
                        if (toggleDownload(holder, itemMusicInfo)) {
                            Axis.INSTANCE.getService(IMusicStoreCore.class).startDownloadMusic(itemMusicInfo, false);
                            pendingMusic = itemMusicInfo;
                            pendingAction = 1;
                            showDownloadDialog();
                        }
                    }

                    //---------------- 上报 --------------------------//

                    if (showPosition) {
                        //真实数位置+1,topview 数字序列
                        MusicReporter.reportRankUseClick((itemMusicInfo.position + 1), (itemMusicInfo.id + ""), "1");
                    } else {
                        // Lists without ranks report the source type and sourcePosition instead of
                        // a rank.
                        MusicReporter.reportUseClick(MusicReporter.getFromType(fromSource), String.valueOf(itemMusicInfo.id), String.valueOf((sourcePosition)));
                    }

                }

                protected void init() {
                }
            });

            // More button: stops playback through the core, posts a NORMAL play-state event for id
            // 0, and reports the click as 1 for the record source and 2 for any other source.
            holder.moreIcon.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    MusicInfo2 itemMusicInfo = (MusicInfo2) v.getTag();
                    if (itemMusicInfo == null) {
                        return;
                    }
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(false);
                    Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));
                    switch (fromSource) {
                        case "music_from_edit":
                            break;
                    }
                    if (context != null && context instanceof MusicStoreActivity) {
                        ((MusicStoreActivity) context).getRecordDuration();
                    }
                    MusicReporter.reportMoreClick("music_from_record".equals(fromSource) ? "1" : "2");
                }

                protected void init() {
                }

            });

            // Tagging the view with its holder lets the recycle check above reuse it.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // fromSource is set only in the constructors, so every row of one adapter gets the same
        // visibility for the more icon.
        if (!StringUtils.isEmpty(fromSource) && "music_from_edit".equals(fromSource)) {
            holder.moreIcon.setVisibility(View.GONE);
        }

        //warning: 这里如果支持分页逻辑，position是一个错的位置
        //所以需要选歌页设置一个position,同时音乐数据重置一个position
        MusicInfo2 musicInfo = musicList.get(i);
        // position is rewritten on each bind: the list index when ranks are shown and -1
        // otherwise; the rank reports add 1 to it.
        if (showPosition) {
            musicInfo.position = i;
        } else {
            musicInfo.position = -1;
        }

        if (musicInfo == null) {
            return convertView;
        }

        // Each clickable child carries the current MusicInfo2 as its plain tag; the row uses a
        // keyed tag because its plain tag holds the ViewHolder.
        convertView.setTag(R.id.music_store_info_container_clicked, musicInfo);
        holder.shootText.setTag(musicInfo);
        holder.collectIcon.setTag(musicInfo);
        holder.moreIcon.setTag(musicInfo);
        holder.actionText.setTag(musicInfo);
        holder.checkBox.setTag(musicInfo);
        holder.checkBox.setChecked(musicInfo.isSelected);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);
        // The current store search key is highlighted in both the name and the singer text.
        holder.nameText.setText(StringUtils.getHighlightText(musicInfo.name, Axis.INSTANCE.getService(IMusicStoreCore.class).getMusicStoreSearchKey()));
        holder.singerText.setText(StringUtils.getHighlightText(context.getString(R.string.music_actor,musicInfo.singer),Axis.INSTANCE.getService(IMusicStoreCore.class).getMusicStoreSearchKey()));
        holder.durationText.setText(formatDuration(musicInfo.musicDuration));
        updateItemView(holder, musicInfo);
        return convertView;
    }

    /**
     * Needs a network connection. When logged in, it adds or cancels the favorite according to
     * isCollected; otherwise it opens login, casting context to FragmentActivity. The row itself
     * updates only when a MusicFavoriteEvent arrives.
     */
    private void onCollectClick(View v) {
        MusicInfo2 itemMusicInfo = (MusicInfo2) v.getTag();
        if (!checkNetwork() ){
            return;
        }
        if(UidProvider.isLoggedIn()){
            if (itemMusicInfo.isCollected()) {
                Axis.INSTANCE.getService(IMusicStoreCore.class).cancelFavorite(itemMusicInfo.id);
                MusicReporter.reportCancelFavorite("music_from_record".equals(fromSource) ? "1" : "2");
            } else {
                Axis.INSTANCE.getService(IMusicStoreCore.class).addToFavoriteList(itemMusicInfo.id);
                MusicReporter.reportAddFavorite("music_from_record".equals(fromSource) ? "1" : "2");
            }
        }else{
            UidProvider.login((FragmentActivity) context,0);
        }
    }

    /**
     * Builds the progress dialog once and reuses it. Cancelling the dialog cancels the pending
     * download and clears pendingMusic and pendingAction. context must be a FragmentActivity for
     * the cast.
     */
    private void showDownloadDialog() {
        if (progressDialog == null) {
            ProgressLoadingDialog.Builder builder = new ProgressLoadingDialog.Builder();
            builder.text(context.getString(R.string.loading));
            progressDialog = builder.canceledOnTouchOutside(false).build();
            progressDialog.setDialogListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onDismiss() {
                    MLog.debug(TAG, "onDismiss");
                }

                @Override
                public void onCancel() {
                    MLog.debug(TAG, "onCancel");
                    cancelDownload(pendingMusic);
                    resetPendingState();
                }
            });
        }
        progressDialog.showDialog((FragmentActivity) context, "MusicStore_download");
    }
    /**
     * 显示加载框
      */
    public void showLoadingDialog() {
        // A dialog that is already showing is dismissed before it is shown again, so repeated
        // calls reuse one dialog instead of stacking new ones.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder();
            loadingDialog = builder.canceledOnTouchOutside(false).showFullScreen(true).build();
        }
        loadingDialog.showDialog((FragmentActivity) context);
    }

    /**
     * 关闭加载框
     */
    public synchronized void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        // Dismisses only while the dialog is attached, so calling this before it is shown or twice
        // does nothing.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns the chosen track with start time 0 and its duration divided by 1000. From the main
     * or push source it opens RecordActivity; otherwise it sets RESULT_OK. Both paths finish the
     * activity, and the track id is then stored in the StatisticParams slot for its from-type.
     */
    private void jumpBackWithMusic(MusicInfo2 musicInfo) {
        Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(musicInfo);
        Intent intent = new Intent();
        intent.putExtra("music_info", musicInfo);

        intent.putExtra("music_start_time", 0);
        int musicDuration = Axis.INSTANCE.getService(IMusicStoreCore.class).getDuration(musicInfo.musicPath);
        MLog.info(TAG, "musicDuration :" + musicDuration);
        // Integer division truncates, so a duration of 65432 gives 65.
        intent.putExtra("music_record_duration", musicDuration / 1000);

        //选择音乐后直接拍，和从录制页跳转过来一样。
        if (fromSource.equals("music_from_main") || fromSource.equals("music_from_push")) {
            intent.setClass(BasicConfig.getInstance().getAppContext(), RecordActivity.class);
            context.startActivity(intent);
        } else {
            ((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
        }
        ((BaseActivity) context).finish();

        // 选择音乐上报
        StatisticParams.musicFromType = MusicReporter.getFromType(fromSource);
        // Each from-type has its own id and from pair, so choosing a track from one source leaves
        // the values stored for the other sources untouched.
        if (StatisticParams.musicFromType.equals("2")) {
            StatisticParams.typeTwoMusicId = String.valueOf(musicInfo.id);
            StatisticParams.typeTwoMusicFrom = MusicReporter.getFromType(fromSource);

        } else if (StatisticParams.musicFromType.equals("1")) {
            StatisticParams.typeOneMusicId = String.valueOf(musicInfo.id);
            StatisticParams.typeOneMusicFrom = MusicReporter.getFromType(fromSource);
        } else {
            StatisticParams.otherMusicId = String.valueOf(musicInfo.id);
            StatisticParams.otherMusicFrom = MusicReporter.getFromType(fromSource);
        }

    }

    /**
     * Any prepareState other than 2 sets every row's prepareState to 1 and redraws; an event with
     * state 2 changes nothing.
     */
    @MessageBinding
    public void onMusicPrepareState(MusicPrepareEvent event) {
        if (2 != event.prepareState) {
            for (MusicInfo2 musicInfo : musicList) {
                musicInfo.prepareState = 1;
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Applies only to type 0 events. The first row whose id matches gets isCollected 1 for
     * collectState 0 and 0 for collectState 1; any other collectState leaves the row unchanged but
     * still redraws, and the loop stops at that row.
     */
    @MessageBinding
    public void onMusicFavoriteEvent(MusicFavoriteEvent event) {
        for (MusicInfo2 musicInfo : musicList) {
            if (event.type==0 && musicInfo.id == event.musicId) {
                int collectState = event.collectState;
                if( collectState== 0){
                    musicInfo.isCollected = 1;
                }else if(collectState == 1){
                    musicInfo.isCollected = 0;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Ignores every event whose track id differs from pendingMusic. FINISH runs pendingAction (1
     * returns the track; 2 toggles playback of the local file, posts a clip event and checks the
     * beat config) and then clears the pending state. ERROR only clears it, and any other state
     * leaves it in place.
     */
    @MessageBinding
    public void refreshMusicDownloadState(MusicDownloadStateEvent event) {
        if (event.getMusicInfo() == null || pendingMusic == null) {
            return;
        }
        if (event.getMusicInfo().id == pendingMusic.id) {
            if (event.getMusicInfo().state == IMusicStoreClient.DownLoadState.FINISH) {
                if (pendingAction == 1) {
                    jumpBackWithMusic(event.getMusicInfo());
                } else if (pendingAction == 2) {
                    togglePlay(event.getMusicInfo(), false);
                    Sly.Companion.postMessage(new MusicClipEvent(event.getMusicInfo()));
                    Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(event.getMusicInfo());
                }
                resetPendingState();
            } else if (event.getMusicInfo().state == IMusicStoreClient.DownLoadState.ERROR) {
                resetPendingState();
            }
        }
    }

    /**
     * Acts only on a track that is still DOWNLOADING. It cancels requests for the track's url once
     * progress has started, then resets the state to NORMAL and progress to 0 in the core cache.
     */
    private void cancelDownload(MusicInfo2 musicInfo) {
        if (musicInfo == null) {
            return;
        }
        if (IMusicStoreClient.DownLoadState.DOWNLOADING == musicInfo.state) {
            if (musicInfo.musicProgress > 0) {
                RequestManager.instance().getCommonProcessor().cancelAll(musicInfo.musicUrl);
            }
            musicInfo.state = IMusicStoreClient.DownLoadState.NORMAL;
            musicInfo.musicProgress = 0;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
        }
    }

    /**
     * Also zeroes the progress dialog and hides it while it is attached.
     */
    private void resetPendingState() {
        pendingMusic = null;
        pendingAction = 0;
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0f);
            progressDialog.hideDialog();
        }
    }

    /**
     * Select mode shows the checkbox and hides the bottom, collect and uploader views. Outside
     * select mode, a DOWNLOADING track leaves those views as they were; PLAY and STOP show the
     * bottom bar with the play background, and NORMAL or any other state hides them.
     */
    private void updateItemView(ViewHolder holder, MusicInfo2 musicInfo) {
        if (holder == null || musicInfo == null) {
            return;
        }

        if (isSelectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
            holder.collectIcon.setVisibility(View.GONE);
            holder.rootView.setBackgroundResource(R.drawable.bg_musicstore_item);
            holder.uploadSingerText.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            if (musicInfo.state != DownLoadState.DOWNLOADING) {
                if (PlayState.NORMAL == musicInfo.playState) {
                    holder.bottomView.setVisibility(View.GONE);
                    holder.uploadSingerText.setVisibility(View.GONE);
                    holder.rootView.setBackgroundResource(R.drawable.bg_musicstore_item);
                } else if (PlayState.PLAY == musicInfo.playState) {
                    holder.bottomView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(musicInfo.authorName)) {
                        holder.uploadSingerText.setVisibility(View.VISIBLE);
                        holder.uploadSingerText.setText(context.getString(R.string.upload_singer_name, musicInfo.authorName));
                    }
                    holder.rootView.setBackgroundResource(R.color.musicstore_item_play_bg);
                } else if (PlayState.STOP == musicInfo.playState) {
                    holder.bottomView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(musicInfo.authorName)) {
                        holder.uploadSingerText.setVisibility(View.VISIBLE);
                        holder.uploadSingerText.setText(context.getString(R.string.upload_singer_name, musicInfo.authorName));
                    }
                    holder.rootView.setBackgroundResource(R.color.musicstore_item_play_bg);
                } else {
                    holder.bottomView.setVisibility(View.GONE);
                    holder.uploadSingerText.setVisibility(View.GONE);
                    holder.rootView.setBackgroundResource(R.drawable.bg_musicstore_item);
                }
            }
        }

        //整个歌曲播放区域都做了容器，统一处理
        holder.coverContainer.updatePlayState(musicInfo.imgUrl, musicInfo.prepareState, musicInfo.playState);

        MLog.debug(TAG, "info.state = " + musicInfo.state);
        // Progress goes to the dialog only for the pending track, while it downloads and while the
        // dialog is attached. musicProgress is divided by 100, so 45 becomes 0.45.
        if (pendingMusic != null && musicInfo.id == pendingMusic.id
                && DownLoadState.DOWNLOADING == musicInfo.state
                && progressDialog != null && progressDialog.isAdded()) {
            MLog.debug(TAG, "info.musicProgress = " + musicInfo.musicProgress);
            progressDialog.setProgress(musicInfo.musicProgress / 100f);
            progressDialog.setText(context.getString(R.string.loading));
        }

        // setLevel passes isCollected, which is 0 or 1 as set in onMusicFavoriteEvent, to the
        // icon's drawable.
        if (holder.collectIcon != null && holder.collectIcon.getDrawable() != null){
            holder.collectIcon.getDrawable().setLevel(musicInfo.isCollected);
        }
    }

    /**
     * Any state other than PLAY becomes PLAY and is reported; PLAY becomes STOP. The new state is
     * saved to the core, then either musicUrl (setting prepareState 2 when starting) or musicPath
     * is played or stopped. Other rows are reset, the list is redrawn, and a MusicInfoStateEvent
     * is posted.
     */
    protected void togglePlay(MusicInfo2 musicInfo, boolean isNetMusic) {
        if (PlayState.PLAY == musicInfo.playState) {
            musicInfo.playState = PlayState.STOP;
        } else {
            musicInfo.playState = PlayState.PLAY;

            if (showPosition) {
                MusicReporter.reportRankPlay((musicInfo.position + 1), String.valueOf(musicInfo.id));
            } else {
                MusicReporter.reportPlay(MusicReporter.getFromType(fromSource), String.valueOf(musicInfo.id));
            }
        }
        Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);

        if (isNetMusic) {
            Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicUrl, musicInfo.playState == PlayState.PLAY);
            if (musicInfo.playState == PlayState.PLAY) {
                musicInfo.prepareState = 2;
            }
        } else {
            Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicPath, musicInfo.playState == PlayState.PLAY);
        }
        Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(musicInfo);
        // Other rows are matched by id, so any row sharing this track's id keeps its play state.
        resetOtherPlayState(musicInfo);
        notifyDataSetChanged();
        Sly.Companion.postMessage(new MusicInfoStateEvent(false));
    }

    private void resetOtherPlayState(MusicInfo2 musicInfo) {
        for (MusicInfo2 info : musicList) {
            if (info.id != musicInfo.id) {
                info.playState = PlayState.NORMAL;
            }
        }
    }

    /**
     * Returns true only after moving the track into DOWNLOADING, telling the caller to start the
     * download. A track that is already downloading is cancelled, reset to NORMAL with progress 0,
     * and false is returned. In both cases the row is redrawn through the given holder.
     */
    public boolean toggleDownload(ViewHolder holder, MusicInfo2 musicInfo) {
        if (DownLoadState.DOWNLOADING == musicInfo.state) {
            if (musicInfo.musicProgress > 0) {
                RequestManager.instance().getCommonProcessor().cancelAll(musicInfo.musicUrl);
            }
            musicInfo.state = DownLoadState.NORMAL;
            musicInfo.musicProgress = 0;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
            updateItemView(holder, musicInfo);
            return false;
        } else {
            musicInfo.state = DownLoadState.DOWNLOADING;
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
            updateItemView(holder, musicInfo);
            return true;
        }
    }

    /**
     * Redraws a single visible row without a full notifyDataSetChanged; a view whose tag is not a
     * ViewHolder is ignored.
     */
    public void refreshItemView(View itemView, MusicInfo2 musicInfo) {
        if (itemView != null && itemView.getTag() instanceof ViewHolder) {
            updateItemView((ViewHolder)itemView.getTag(), musicInfo);
        }
    }

    /**
     * 全选/全不选
     */
    protected void selectAll(boolean selectAll) {
        // An empty list leaves allSelected unchanged.
        if (!BlankUtil.isBlank(musicList)) {
            allSelected = selectAll;
            for (MusicInfo2 musicInfo : musicList) {
                musicInfo.isSelected = selectAll;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Call when the adapter is no longer in use so that Sly stops delivering events to it.
     */
    public void unregisterEvents() {
        Sly.Companion.unSubscribe(this);
    }


    /**
     * 检测网络
     */
    public boolean checkNetwork() {
        // Shows a toast when offline; every caller returns early when this is false.
        boolean have = NetworkUtils.isNetworkAvailable();
        if (!have) {
           ToastUtil.showToast(context.getString(R.string.str_network_not_capable));
        }
        return have;
    }
    /**
     * Holds a row's child views so a recycled row can be bound without looking them up again.
     */
    private static class ViewHolder {
        CheckBox checkBox;
        MusicConverContainerLayout coverContainer;
        View updateStateView;
        TextView nameText;
        TextView singerText;
        TextView actionText;
        TextView shootText;
        ImageView moreIcon;
        View bottomView;
        //view根布局
        View rootView;
        //收藏
        ImageView collectIcon;
        //歌曲时长
        TextView durationText;
        //作者
        TextView uploadSingerText;
    }


    /**
     * Formats whole seconds as mm:ss. For 125, m is 2 and s is 125 % 120 = 5, giving "02:05";
     * under a minute s is the input itself, so 45 gives "00:45". Minutes are not capped, so 3725
     * gives "62:05".
     */
    private String formatDuration(int duration) {
        int m = duration / 60;
        int s = m > 0 ? duration % (m * 60) : duration;
        return String.format("%02d:%02d", m, s);
    }
}
