/*
 * Music search screen: the typed key is sent to the IMusicStoreCore service obtained through Axis,
 * and results come back as MusicSearchInfoEvent or MusicSearchErrorEvent to fill a
 * MusicStoreInfoNewAdapter inside a SmartRefreshLayout. Pull-to-refresh asks for a fresh first
 * page and load-more asks for the next page. Play, download and info-state events change the
 * adapter's MusicInfo2 items in place and redraw only the visible rows through updateItemView.
 * Collect clicks go through MusicCollectionViewModel, and the result returns as a
 * MusicCollectionEvent. onCreate must run before onCreateView, because initViews passes the
 * argument values and the view model into the adapter and its click listener.
 */
package com.bi.musicstore.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.baseapi.user.LogoutEvent;
import com.bi.baseapi.user.LoginEvent;
import com.bi.basesdk.login.LoginHelper;
import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.minivideo.main.event.MusicSearchInfoEvent;
import com.bi.musicstore.R;
import com.bi.musicstore.music.MusicReporter;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicSearchErrorEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.ImeUtil;
import com.yy.mobile.util.log.MLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import tv.athena.core.axis.Axis;

/**
 * @Description 搜索音乐的fragment
 */
public class MusicStoreSearchFragment extends BaseLinkFragment {

    /**
     * Holds the text last taken from searchInput; requestSearch and searchRunnable refresh it, and
     * MusicReporter reports it with each result.
     */
    protected String searchKey;
    /**
     * Defaults stay in place when the fragment has no arguments; both values are handed to the
     * adapter in initViews.
     */
    String musicFromPath = "";
    int recordDuration = 0;
    private View rootView;
    private EasyClearEditText searchInput;
    private View searchBackView;
    private RecyclerView musicList;
    private MusicStoreInfoNewAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until onCreate; the collect click listener relies on it being set by then.
     */
    private MusicCollectionViewModel viewModel = null;

    /**
     * 重置播放状态并重新搜索
     */
    public View.OnClickListener createSearchClickListener() {

        // Playing music is reset before a new first-page search with the loading indicator shown.
        return v -> {
            resetPlayingMusic();
            requestSearch(true, true);
        };

    }

    private void hideKeyboard() {
        ImeUtil.hideIME(this.getContext(), searchInput);
    }

    protected void initViews() {
        searchBackView = rootView.findViewById(R.id.search_back_img);
        // Clicking search_back_img runs a search rather than navigating: searchRunnable is posted
        // to the handler, and isAdded keeps it from being posted for a detached fragment.
        searchBackView.setOnClickListener(view -> {
            if (isAdded()) {
                getHandler().post(searchRunnable);
            }
            hideKeyboard();
        });
        rootView.findViewById(R.id.titlebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                if (isAdded()) {
                    ((Activity) getContext()).onBackPressed();
                }

            }
        });

        searchInput = (EasyClearEditText) rootView.findViewById(R.id.search_input);
        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        // The listener returns true only when a KeyEvent for Enter is present; an IME action
        // button gives a null event, so it just hides the keyboard and returns false.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboard();
            boolean isEnter = false;
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                getHandler().post(searchRunnable);
                isEnter = true;
            }

            return isEnter;
        });

        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        musicList = rootView.findViewById(R.id.MusicSearchList);
        adapter = new MusicStoreInfoNewAdapter(getActivity(), musicFromPath, recordDuration);
        adapter.setClickListener(item -> {
            // A collect click passes three gates: network available, no second click within 500
            // ms, and a logged-in user; otherwise login is opened instead.
            if (!checkNetwork()) {
                return;
            }
            if (CommonUtils.isFastClick(500)) {
                return;
            }
            if (LoginHelper.isLoggedIn()) {
                // The new collected flag is the item's current flag inverted; the list updates
                // when MusicCollectionEvent arrives.
                viewModel.collectMusic(item.id, !item.isCollected());
            } else {
                LoginHelper.gotoLogin(getActivity(), 6);
            }
        });
        musicList.setLayoutManager(manager);
        musicList.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(true);

        // A pull-to-refresh stops the playing item and requests page one without the loading
        // overlay, because the refresh header already shows progress.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout1 -> {
            resetPlayingMusic();
            requestSearch(true, false);
        });
        // Load-more asks for the next page; its result returns as a MusicSearchInfoEvent whose
        // isRefresh is false.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout1 -> requestSearch(false, false));
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this)
                .get(MusicCollectionViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are the ones packed by newInstance.
        if (getArguments() != null) {
            musicFromPath = getArguments().getString("music_from_path");
            recordDuration = getArguments().getInt("record_duration");
        }

        // Turns on the shared core's auto-play after a download completes for this screen.
        Axis.INSTANCE.getService(IMusicStoreCore.class).setEnableAutoPlayAfterDownloaded(true);

        final int orientation = getActivity().getResources().getConfiguration().orientation;
        initViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musicstore_search, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (this.adapter != null) {
            this.adapter.release();
        }
        // Clears the search key that requestSearch stored in the shared core.
        Axis.INSTANCE.getService(IMusicStoreCore.class).setMusicStoreSearchKey("");

        hideKeyboard();

        super.onDestroy();
        // Drops any searchRunnable still posted, so no search starts after destroy.
        getHandler().removeCallbacksAndMessages(null);

        resetPlayingMusic();
    }

    /**
     * 登陆成功
     */
    @Subscribe
    public void onLoginSuccess(LoginEvent event) {
        if (!isAdded()) {
            return;
        }
        hideStatus();
        // autoRefresh fires the refresh listener, so the list is searched again under the new
        // login state.
        refreshLayout.autoRefresh();
    }

    /**
     * 登出成功
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        if (!isAdded()) {
            return;
        }
        refreshLayout.autoRefresh();
    }

    @Subscribe
    public void onMusicCollectionEvent(MusicCollectionEvent event) {
        adapter.updateCollected(event.getMusicId(), event.isCollected());
    }

    @Subscribe
    public void onRequestMusicStoreSearchInfo(MusicSearchInfoEvent event) {
        if (!isAdded()) {
            return;
        }
        List<MusicInfo2> musicStoreInfoDataList = event.getMusicList();

        hideLoading();
        hideStatus();
        MLog.info("MusicStoreSearchFragment", "zhangge-musicstore onRequestMusicStoreSearchInfo ");
        // Reports the key together with whether at least one item came back.
        MusicReporter.report(searchKey, musicStoreInfoDataList != null && musicStoreInfoDataList.size() > 0);

        adapter.updateMusicList(event.isRefresh(), musicStoreInfoDataList);
        // The empty state is judged from the adapter after the update, so an empty later page does
        // not hide earlier items.
        if (adapter.getItemCount() == 0) {
            showNoData(R.drawable.bg_null_music, getString(R.string.music_search_no_data));
        }

        // Auto load-more is switched off once the server reports no more pages, and nothing in
        // this class turns it back on.
        if (event.isNoMore()) {
            refreshLayout.setEnableAutoLoadMore(false);
        }
        // Closes whichever gesture started the request: refresh for a first page, otherwise
        // load-more, marked as having no more data when applicable.
        if (event.isRefresh()) {
            refreshLayout.finishRefresh(true);
        } else if (event.isNoMore()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }

        /**
         * 搜索之后，便收起键盘
         */
        hideKeyboard();
        Axis.INSTANCE.getService(IMusicStoreCore.class).stopMusic();
    }

    @Subscribe
    public void onRequestMusicStoreSearchInfoError(MusicSearchErrorEvent errorEvent) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        hideStatus();
        if (adapter.getItemCount() == 0) {
            showNoData(R.drawable.bg_null_music, getString(R.string.music_search_no_data));
        }
        // A failed request marks the refresh as failed but closes load-more as successful.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchInput.requestFocus();
        // The keyboard opens after 500 ms only while the list is empty, so returning to a filled
        // result list keeps it closed.
        if (adapter == null || FP.empty(adapter.getMusicList())) {
            ImeUtil.showIMEDelay(getContext(), searchInput, 500);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears restored text so an old query is not shown again after state restore.
        searchInput.setText("");
    }

    /**
     * 刷新列表中音乐的播放状态
     */
    public void refreshMuiscInfoState(MusicInfoStateEvent event) {
        boolean isRefresh = event.isRefresh();
        MLog.info("MusicStoreSearchFragment", "zhangge-musicstore refreshMuiscInfoState isRefressh = %b", isRefresh);
        if (adapter != null) {
            // isRefresh true resets every item to NORMAL and writes it to the core cache;
            // resetPlayingMusic posts this case. Otherwise the core updates the states of the
            // whole list.
            if (isRefresh) {
                for (MusicInfo2 info : adapter.getMusicList()) {
                    info.playState = IMusicStoreClient.PlayState.NORMAL;
                    Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
                }
            } else {

                Axis.INSTANCE.getService(IMusicStoreCore.class).updateMusicInfoState(adapter.getMusicList());


            }
            adapter.notifyDataSetChanged();
        }
    }


    //进度条变动，即只刷某一个item
    public void refreshMusicDownloadState(MusicDownloadStateEvent musicDownloadEvent) {
        // Download progress is matched by id, and only the first matching item is copied and
        // redrawn; events that arrive while the fragment is not resumed are not applied.
        MusicInfo2 participle = musicDownloadEvent.getMusicInfo();
        if (!isResumed()) {
            return;
        }
        List<MusicInfo2> participles = adapter.getMusicList();
        for (int i = 0; i < participles.size(); i++) {
            MusicInfo2 data = participles.get(i);
            if (participle.id != data.id) {
                continue;
            }
            data.state = participle.state;
            data.musicPath = participle.musicPath;
            data.musicProgress = participle.musicProgress;
            updateItemView(i, data);
            break;
        }
    }

    @Subscribe
    public void resetMusicPlayState(MusicPlayStateEvent playStateEvent) {
        long musicId = playStateEvent.getMusicId();
        IMusicStoreClient.PlayState playState = playStateEvent.getPlayState();

        MLog.info("MusicStoreSearchFragment", "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");

        if (adapter == null || FP.empty(adapter.getMusicList())) {
            return;
        }

        List<MusicInfo2> participles = adapter.getMusicList();
        for (int i = 0; i < participles.size(); i++) {
            MusicInfo2 data = participles.get(i);
            // A musicId of 0 applies the new state to whichever items are currently PLAY, for
            // example (0, NORMAL) resets the playing row; any other id targets only that item.
            // Every item is redrawn either way.
            if (musicId == 0) {
                if (data.playState == IMusicStoreClient.PlayState.PLAY) {
                    data.playState = playState;
                }
            } else {
                if (data.id == musicId) {
                    data.playState = playState;
                }
            }

            updateItemView(i, data);
        }
    }

    /**
     * Packs the values that onCreate reads back under the same keys.
     */
    public static MusicStoreSearchFragment newInstance(String fromPath, int recordDuration) {
        MusicStoreSearchFragment band1RunnerUpFragment = new MusicStoreSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("music_from_path", fromPath);
        bundle.putInt("record_duration", recordDuration);
        band1RunnerUpFragment.setArguments(bundle);
        return band1RunnerUpFragment;
    }


    //只刷某一个item
    private void updateItemView(int position, final MusicInfo2 data) {
        int firstPosition = ((LinearLayoutManager) musicList.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) musicList.getLayoutManager()).findLastVisibleItemPosition();

        // Only rows inside the visible range are redrawn directly; positions outside it are
        // skipped.
        if (position >= firstPosition && position <= lastPosition) {
            // 子View的下标相对于第一个可见item
            View childView = musicList.getChildAt(position - firstPosition);
            adapter.refreshItemView(childView, data);
        }
    }


    /**
     * isRefresh true stores the key in the core and requests page one; false requests the next
     * page. An empty key on refresh clears the list, shows the empty state and closes the refresh
     * after 100 ms; an empty key on load-more returns with no request.
     */
    protected void requestSearch(boolean isRefresh, boolean showLoading) {
        if (checkNetwork()) {
            searchKey = searchInput.getText().toString();
            if (FP.empty(searchKey)) {
                if (isRefresh) {
                    adapter.clearMusicList();
                    showNoData(R.drawable.bg_null_music, getString(R.string.music_search_no_data));
                    refreshLayout.finishRefresh(100);
                }
                return;

            }
            if (showLoading) {
                showLoading(true);
            }
            if (isRefresh) {
                Axis.INSTANCE.getService(IMusicStoreCore.class).setMusicStoreSearchKey(searchKey);
                Axis.INSTANCE.getService(IMusicStoreCore.class).requestSearchMusicInfoDataNew(searchKey);
            } else {
                Axis.INSTANCE.getService(IMusicStoreCore.class).requestMoreSearchMusic();
            }

        } else {
            MLog.error("MusicStoreSearchFragment", "zhangge-musicstore requestMusicInfoList checkNetToast is false! ");
        }
    }

    private void resetPlayingMusic() {
        // Each item in PLAY is set to NORMAL and cached, then playMusic gets its local path if the
        // download finished or its URL otherwise.
        List<MusicInfo2> list = adapter.getMusicList();
        for (int i = 0; i < list.size(); i++) {
            MusicInfo2 data = list.get(i);

            if (data.playState == IMusicStoreClient.PlayState.PLAY) {
                data.playState = IMusicStoreClient.PlayState.NORMAL;
                Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(data);

                // 重新设置播放
                if (data.state == IMusicStoreClient.DownLoadState.FINISH) {
                    // Because playState was just set to NORMAL, the second argument passed here is
                    // false.
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(data.musicPath, data.playState == IMusicStoreClient.PlayState.PLAY);
                } else {
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(data.musicUrl, data.playState == IMusicStoreClient.PlayState.PLAY);
                }
                // The posted MusicInfoStateEvent(true) comes back through the binder to
                // refreshMuiscInfoState, which resets the whole list.
                tv.athena.core.sly.Sly.Companion.postMessage(new MusicInfoStateEvent(true));
            }
        }
    }

    /**
     * Used by the Enter key and search_back_img; it does nothing without network, and
     * requestSearch handles an empty key.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkNetwork()) {
                searchKey = searchInput.getText().toString();
                if (!FP.empty(searchKey)) {
                    showLoading(true);
                }
                requestSearch(true, true);
                hideKeyboard();
            }
        }
    };
}
