/*
 * Shows one music category as a paged pull-to-refresh list and keeps each row's download and play
 * state in step with bus events. Every request goes through requestMusicList, which first stops
 * any playing row and then asks the IMusicStoreCore service for the page that starts at nextId.
 * Results arrive later as MusicStoreInfoEvent2 or MusicStoreInfoErrorEvent2. The success event is
 * dropped unless its typeId matches this fragment. nextId, noMoreData and refreshing are shared
 * between a request and its reply. Whether rows may play is recomputed from visibility and the
 * activity's foreground state at each lifecycle change.
 */
package com.bi.minivideo.main.music.ui;

import com.bi.musicstore.music.MusicCategory;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.baseui.widget.StatusLayout;
import com.bi.baseui.widget.StatusLayoutHelper;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicStoreInfoErrorEvent2;
import com.bi.minivideo.main.event.MusicStoreInfoEvent2;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreClient.DownLoadState;
import com.bi.minivideo.main.music.core.IMusicStoreClient.PlayState;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.core.axis.Axis;

/**
 * 音乐商城列表项
 */
public class MusicStoreFragment extends BaseLinkFragment implements IMusicStoreClient.Callback, MusicStoreAware {

    /**
     * 歌曲分类信息
     */
    private MusicCategory navInfo;

    /**
     * 歌曲分类ID
     */
    private int typeId;

    /**
     * 分页，下一页的ID
     */
    private long nextId = 0L;

    /**
     * 分页大小
     */
    private final int pageSize = 20;

    private PullToRefreshListView listView;

    private MusicStoreInfoAdapter adapter;

    /**
     * 界面状态 结束刷新时隐藏[正在加载...]
     */
    private StatusLayoutHelper statusController;

    /**
     * 下拉刷新标志
     */
    private boolean refreshing;

    /**
     * 没有更多数据
     */
    private boolean noMoreData;

    private View rootView;

    /**
     * Be called when the fragment becomes visible or invisible
     */
    private boolean userVisible;

    /**
     * onActivityCreated() be called complet
     */
    private boolean activityCreated;

    /**
     * Whether request data
     */
    private boolean dataRequested;

    /**
     * Android needs a public no-argument constructor so the framework can recreate the fragment.
     * The category is passed through the arguments that newInstance sets.
     */
    public MusicStoreFragment() {
    }

    /**
     * 工厂方法。
     */
    public static MusicStoreFragment newInstance(final MusicCategory nav) {
        final MusicStoreFragment fragment = new MusicStoreFragment();
        final Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putParcelable("key_nav_info", nav);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments or a category, typeId stays 0, and every request and reply filter then
        // uses category 0.
        if (args != null) {
            navInfo = (MusicCategory) args.getParcelable("key_nav_info");
            //歌曲分类信息有值的时候，取分类的ID赋值给typeId。
            if (navInfo != null) {
                typeId = navInfo.id;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musicstore, container, false);

        // initViews reads rootView and typeId, so it must run after inflation and after onCreate
        // has set typeId.
        initViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dataRequested prevents a second initial load. The loading view is shown only if the
        // fragment was already marked visible before this point.
        if (!dataRequested && checkNetwork()) {
            dataRequested = true;
            requestMusicList(true, userVisible);
        }

        // Set only after the initial request decision. Any setUserVisibleHint call that comes
        // before this point requests nothing and leaves the first load to this method.
        activityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;

        // A visibility change can change whether rows may play, so the flag is written to the rows
        // before any reload.
        updateMusicCanPlay();

        // dataRequested is not checked here, so each time the page becomes visible after
        // onActivityCreated it reloads from page one, without the loading view.
        if (isVisibleToUser && activityCreated && checkNetwork()) {
            dataRequested = true;
            requestMusicList(true, false);
        }
    }

    /**
     * 初始化页面。
     */
    protected void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.musicstoreList);
        adapter = new MusicStoreInfoAdapter(getActivity(), listView);
        adapter.setSourcePosition(typeId);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(R.drawable.transparent);

        // Pull-down restarts from the first page. Pull-up is empty because load-more requests come
        // through statusController's onLoadMore.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestMusicList(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        statusController = new StatusLayoutHelper((StatusLayout) rootView.findViewById(R.id.statustype_container));
        statusController.setCallback(new StatusLayoutHelper.StatusLayoutCallback() {
            @Override
            public void onLoadMore() {
                requestMusicList(false, false);
            }

            @Override
            public boolean shouldLoadMore() {
                // On the last page no request is sent, because returning false tells the helper
                // not to call onLoadMore. The footer is finished 500 ms later on the fragment's
                // handler.
                if (noMoreData) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            statusController.finishLoading();
                        }
                    }, 500);
                    return false;
                }
                return true;
            }
        });
        statusController.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // The helper is the list's scroll listener, so it watches scrolling to trigger load-more.
        // The inner listener given to it ignores every event.
        listView.setOnScrollListener(statusController);

    }

    /**
     * Stops each row marked PLAY. The row is set to NORMAL, saved to the core cache, and passed to
     * playMusic with false, using the local path if the download finished and the URL otherwise. A
     * MusicInfoStateEvent(true) is posted for each stopped row, and in this fragment that event
     * resets all rows to NORMAL.
     */
    private void resetPlayingMusic() {
        if (adapter == null || adapter.getMusicList() == null) {
            return;
        }

        List<MusicInfo2> musicInfoList = adapter.getMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            MusicInfo2 musicInfo = musicInfoList.get(i);
            if (musicInfo.playState == PlayState.PLAY) {
                musicInfo.playState = PlayState.NORMAL;

                Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
                if (musicInfo.state == DownLoadState.FINISH) {
                    // playState was set to NORMAL just above, so the second argument is always
                    // false here.
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicPath,
                            musicInfo.playState == PlayState.PLAY);
                } else {
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicUrl,
                            musicInfo.playState == PlayState.PLAY);
                }

                Sly.Companion.postMessage(new MusicInfoStateEvent(true));
            }
        }
    }

    /**
     * 请求音乐列表。
     */
    protected void requestMusicList(boolean refresh, boolean showLoading) {
        // Playback is stopped before the network check, so even a request that fails the check
        // stops the current track.
        resetPlayingMusic();
        if (checkNetwork()) {
            // The reply handler passes this flag to updateMusicList. Overlapping refresh and
            // load-more requests overwrite one shared value.
            this.refreshing = refresh;
            // A refresh restarts paging: nextId 0 asks for the first page, and noMoreData is
            // cleared so load-more works again.
            if (refresh) {
                noMoreData = false;
                nextId = 0;
            }
            if (showLoading) {
                showLoading(true);
            }
            // The result comes back later as a bus event, not as a return value.
            Axis.INSTANCE.getService(IMusicStoreCore.class).requestMusicInfoData(typeId, nextId);
        } else {
            MLog.error("MusicStoreFragment", "jdoe-musicstore requestMusicInfoList checkNetToast is false! ");
        }
    }

    /**
     * 请求音乐列表成功回调
     * @param event 请求音乐列表事件
     */
    @MessageBinding
    public void onRequestMusicStoreInfoData(MusicStoreInfoEvent2 event) {
        List<MusicInfo2> musicList = event.getMusicList();
        int typeId = event.getTypeId();
        // Each fragment instance receives every reply, so replies for other categories are ignored
        // here. For example, a reply for typeId 5 reaching the typeId 3 fragment changes nothing,
        // not even its loading indicators.
        if (this.typeId != typeId) {
            return;
        }

        hideStatus();
        MLog.info("MusicStoreFragment", "jdoe-musicstore onRequestMusicStoreInfoData  typeId=%d, nextId=%d", typeId,
                event.getNextId());
        // The server's nextId becomes the cursor for the next load-more. A negative value marks
        // the last page: for example, nextId -1 sets noMoreData, and shouldLoadMore then returns
        // false.
        nextId = event.getNextId();
        if (nextId < 0) {
            noMoreData = true;
        }
        adapter.updateMusicList(refreshing, musicList);
        // Checked after the merge, so an empty load-more page keeps the existing rows on screen.
        // Only a list that is empty overall shows the empty view.
        if (adapter.getCount() == 0) {
            showNoData(R.drawable.none_list, getString(R.string.no_list_data));
        }
        // Both the pull-to-refresh header and the load-more footer are finished, whichever one
        // started the request.
        listView.onRefreshComplete();
        statusController.finishLoading();
    }

    /**
     * 请求音乐列表错误回调
     * @param event 请求音乐列表错误事件
     */
    @MessageBinding
    public void onRequestMusicStoreInfoDataError(MusicStoreInfoErrorEvent2 event) {
        event.getErrorCode();
        hideStatus();
        // Unlike the success handler this has no typeId check, so any category's error ends this
        // fragment's loading indicators. nextId and noMoreData are left unchanged, so the next
        // load-more asks for the same page again.
        if (adapter.getCount() == 0) {
            showNoData(R.drawable.none_list, getString(R.string.no_list_data));
        }
        listView.onRefreshComplete();
        statusController.finishLoading();
    }

    @Override
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the status view reloads page one and shows the loading state.
                requestMusicList(true, true);
            }
        };
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's event registrations before the fragment is torn down.
        adapter.unregisterEvents();
        super.onDestroy();
    }

    /**
     * 更新音乐下载状态。
     * @param evt 音乐下载状态事件
     */
    @MessageBinding
    public void refreshMusicDownloadState(final MusicDownloadStateEvent evt) {
        MusicInfo2 musicInfo2 = evt.getMusicInfo();
        if (musicInfo2 == null) {
            return;
        }
        // The row is updated only when the event has a blank musicFunction or the item is not
        // mid-download. For example, a DOWNLOADING event with a non-blank musicFunction is skipped
        // entirely, while one with a blank musicFunction updates the progress.
        if (BlankUtil.isBlank(musicInfo2.musicFunction) || musicInfo2.state != DownLoadState.DOWNLOADING) {
            if (musicInfo2.state == DownLoadState.ERROR) { // 歌曲下载失败
                showToast(getString(R.string.music_download_error));
            }
            List<MusicInfo2> musicList = adapter.getMusicList();
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo2 musicInfo = musicList.get(i);
                // Rows are matched by id, and the loop stops at the first match, so only that
                // row's view is redrawn.
                if (musicInfo2.id == musicInfo.id) {
                    musicInfo.musicPath = musicInfo2.musicPath;
                    musicInfo.musicProgress = musicInfo2.musicProgress;
                    // Play state is copied only from events with a blank musicFunction. Path,
                    // progress and download state are always copied.
                    if (BlankUtil.isBlank(musicInfo2.musicFunction)) {
                        musicInfo.playState = musicInfo2.playState;
                    }
                    musicInfo.state = musicInfo2.state;
                    refreshListItem(i, musicInfo);
                    break;
                }
            }
        }
    }

    /**
     * 重置音乐播放状态
     */
    @MessageBinding
    public void resetMusicPlayState(MusicPlayStateEvent event) {
        long musicId = event.getMusicId();
        PlayState playState = event.getPlayState();
        MLog.info("MusicStoreFragment", "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");

        List<MusicInfo2> musicList = adapter.getMusicList();
        for (int i = 0; i < musicList.size(); i++) {
            MusicInfo2 musicInfo = musicList.get(i);
            // A musicId of 0 applies the new state to every row that is currently playing. Any
            // other id targets the rows with that id.
            if (musicId == 0) {
                if (musicInfo.playState == PlayState.PLAY) {
                    musicInfo.playState = playState;
                }
            } else {
                if (musicInfo.id == musicId) {
                    musicInfo.playState = playState;
                }
            }
            // Every row, changed or not, is written back to the core cache and the local store,
            // and is redrawn if it is visible.
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
            Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(musicInfo);
            refreshListItem(i, musicInfo);
        }
    }

    /**
     * Redraws one row in place instead of notifying the whole adapter. Adapter index i sits at
     * list position i + 1 because of the header row. For example, with first 3 and last 8, i = 4
     * maps to position 5 and child index 4 - 3 + 1 = 2. Rows off screen are skipped.
     */
    private void refreshListItem(int i, MusicInfo2 musicInfo) {
        int first = listView.getRefreshableView().getFirstVisiblePosition();
        int last = listView.getRefreshableView().getLastVisiblePosition();
        if ((i + 1 >= first) && (i + 1 <= last)) {
            // +1 skips the list header row
            View view = listView.getRefreshableView().getChildAt(i - first + 1);
            adapter.refreshItemView(view, musicInfo);
        }
    }

    /**
     * 更新音乐列表
     * @param event 音乐信息状态事件
     */
    @MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent event) {
        boolean isRefressh = event.isRefresh();
        MLog.info("MusicStoreFragment", "jdoe-musicstore refreshMuiscInfoState isRefressh = %b, mTypeId = %d "
                , isRefressh, typeId);
        if (adapter != null) {
            // true resets every row to NORMAL and saves each one to the core cache. false instead
            // asks the core to update the state of the whole list. In both cases the list is then
            // redrawn in full.
            if (isRefressh) {
                List<MusicInfo2> musicList = adapter.getMusicList();
                for (MusicInfo2 musicInfo : musicList) {
                    musicInfo.playState = PlayState.NORMAL;
                    Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
                }
            } else {
                Axis.INSTANCE.getService(IMusicStoreCore.class).updateMusicInfoState(adapter.getMusicList());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's foreground state may have changed, so play permission is recomputed.
        updateMusicCanPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        updateMusicCanPlay();
    }

    /**
     * A row may play only while the page is visible and its host activity reports being in the
     * foreground. A null context, as when the fragment is detached, skips the update. The cast
     * requires the host to be a BaseActivity.
     */
    private void updateMusicCanPlay() {
        if (getContext() == null) {
            return;
        }
        boolean canPlayMusic = userVisible;
        canPlayMusic = canPlayMusic && ((BaseActivity) getContext()).isForeground();
        setMusicCanPlay(canPlayMusic);
    }

    private void setMusicCanPlay(boolean canPlayMusic) {
        List<MusicInfo2> musicList = adapter.getMusicList();
        // Nothing is done while the list is blank. The flag is stored in each row rather than in
        // the fragment.
        if (BlankUtil.isBlank(musicList)) {
            return;
        }
        MLog.info("MusicStoreFragment", "setMusicStoreCanPlay : " + canPlayMusic);
        for (MusicInfo2 musicInfo2 : musicList) {
            musicInfo2.canPlayMusic = canPlayMusic;
        }
    }
}
