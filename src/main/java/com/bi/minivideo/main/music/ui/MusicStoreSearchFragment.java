/*
 * A popup search screen for the music store. Typing into the input is debounced by 500 ms before
 * searchRunnable asks IMusicStoreCore for results, and blank input instead stops any playing track
 * and clears the list. Results and errors come back as Sly events that fill the adapter and switch
 * the status layout. Download and play-state events update rows in place through refreshItemView.
 * The isRefresh and hasSearchResult fields carry state from the request that was sent to the
 * handler of its reply.
 */
package com.bi.minivideo.main.music.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bi.baseui.component.BasePopupComponent;
import com.bi.baseui.widget.StatusLayout;
import com.bi.baseui.widget.StatusLayoutHelper;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicSearchErrorEvent;
import com.bi.minivideo.main.event.MusicSearchResultEvent;
import com.bi.minivideo.main.music.MusicReporter;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.ImeUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.core.axis.Axis;

/**
 * 音乐搜索页面
 */
public class MusicStoreSearchFragment extends BasePopupComponent {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a flag on the shared core service before any search runs, so a track downloaded
        // from this screen starts playing once its download finishes.
        Axis.INSTANCE.getService(IMusicStoreCore.class).setEnableAutoPlayAfterDownloaded(true);
        // The orientation is read once at creation, and it picks between a fullscreen dialog style
        // and a translucent one.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.translucent_micgragment);
        }
    }

    /**
     * 屏幕是否是横屏
     */
    protected boolean isLandscape;
    public static MusicStoreSearchFragment newInstance() {
        return new MusicStoreSearchFragment();
    }

    protected boolean isLoadMore = false;

    protected boolean isRefresh = false;
    private EasyClearEditText searchInput;
    private View backView;
    protected String searchKey;
    private boolean hasSearchResult;
    private PullToRefreshListView musicListView;
    private View rootView;
    /**
     * Posted by the text watcher 500 ms after the last edit, so typing quickly sends only one
     * request. It does nothing when checkNetToast() fails.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!checkNetToast()) {
                return;
            }
            // The key is read from the raw input, not the trimmed word the watcher checked, so
            // surrounding spaces are sent to the core as part of the key.
            searchKey = searchInput.getText().toString();
            if (!FP.empty(searchKey)) {
                showLoading(true);
            }
            // Uses isRefresh=true so the adapter replaces its list, and onlyResult=true so
            // searchMusic shows the loading view again.
            searchMusic(true, true);
        }
    };
    private View searchView;
    private TextView searchResultView;
    private MusicStoreInfoAdapter musicAdapter;
    private StatusLayoutHelper statusLayoutHelper;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.minivideo_fragment_musicstore_search, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clearing the text fires searchTextWatcher with a blank word, which stops any playing
        // track, clears old results and resets the core's search key.
        searchInput.setText("");
    }

    /**
     * 初始化Views
     */
    protected void initViews() {
        searchView = rootView.findViewById(R.id.search_view);
        searchResultView = (TextView) rootView.findViewById(R.id.search_result);
        backView = rootView.findViewById(R.id.search_back_img);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImeUtil.hideIME(getActivity());
                if (isAdded()) {
                    dismissPopup();
                }
            }
        });

        searchInput = rootView.findViewById(R.id.search_input);
        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        searchInput.addTextChangedListener(searchTextWatcher);
        // Only hides the keyboard. Searching is driven by the text watcher and not by the IME
        // action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ImeUtil.hideIME(getActivity(), searchInput);
                // Returns true only for an Enter key event. A null event, as with a soft-keyboard
                // action, returns false.
                if (event != null) {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        searchInput.requestFocus();

        //加载列表
        musicListView = (PullToRefreshListView) rootView.findViewById(R.id.MusicSearchList);
        musicAdapter = new MusicStoreInfoAdapter(getActivity(), musicListView);
        musicAdapter.setShowPosition(true);
        musicListView.setAdapter(musicAdapter);
        musicListView.getRefreshableView().setSelector(R.drawable.transparent);
        // Pull-down stops any playing track first, then searches again with the current key,
        // replacing the list without the loading view. Pull-up does nothing.
        musicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                stopPlayingMusic();
                searchMusic(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        statusLayoutHelper = new StatusLayoutHelper((StatusLayout) rootView.findViewById(R.id.status_layout));
        statusLayoutHelper.setCallback(new StatusLayoutHelper.StatusLayoutCallback() {
            @Override
            public void onRetry() {
                // A retry from the status layout uses isRefresh=false, so the adapter is given the
                // new list with isRefresh false instead of a replacing refresh.
                searchMusic(false, false);
            }

            @Override
            public boolean handleEmptyClick() {
                // When results have already arrived, the content view is shown again 500 ms later
                // and false is returned. Otherwise true is returned.
                if (hasSearchResult) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            statusLayoutHelper.showContent();
                        }
                    }, 500);
                    return false;
                }
                return true;
            }
        });
        statusLayoutHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        musicListView.setOnScrollListener(statusLayoutHelper);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String word = s.toString().trim();
            try {
                while (word.startsWith("\u3000")) {
                    word = word.substring(1, word.length()).trim();
                }
                while (word.endsWith("\u3000")) {
                    word = word.substring(0, word.length() - 1).trim();
                }
            } catch (Exception e) {
                // An exception here is only logged, and the word keeps whatever value it had
                // reached.
                MLog.error("searchMusic", "index out of bounds exception: ", e, new Object[0]);
            }
            try {
                // Cancels any search still pending, so only the latest edit can start one.
                getHandler().removeCallbacks(searchRunnable);
                if (!BlankUtil.isBlank(word)) {
                    getHandler().postDelayed(searchRunnable, 500);
                } else {
                    if (musicAdapter != null) {
                        MLog.info("MusicStoreSearchFragment", "clean search result.");
                        // For blank input, each track in PLAY is set to NORMAL and cached, then
                        // stopped through the core. A MusicInfoStateEvent(true) is posted for each
                        // one before the list is emptied.
                        List<MusicInfo2> list = musicAdapter.getMusicList();
                        for (int i = 0; i < list.size(); i++) {
                            MusicInfo2 musicInfo = list.get(i);
                            if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                                musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                                //把状态保存到缓存里
                                Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
                                // playState was just set to NORMAL, so this always passes false,
                                // which asks the core to stop this track.
                                Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.state == IMusicStoreClient.DownLoadState.FINISH ? musicInfo.musicPath : musicInfo.musicUrl, musicInfo.playState == IMusicStoreClient.PlayState.PLAY);
                                Sly.Companion.postMessage(new MusicInfoStateEvent(true));
                            }
                        }
                        musicAdapter.clearMusicList();
                        searchView.setVisibility(View.GONE);
                        // Clearing the core's key keeps the core from holding a search for text
                        // that is no longer in the input.
                        Axis.INSTANCE.getService(IMusicStoreCore.class).setMusicStoreSearchKey("");
                    }
                }
            } catch (Exception e) {
                MLog.error("MusicStoreSearchFragment", "startSearchRunable:" + e);
            }
        }
    };

    /**
     * isRefresh is stored in the field so the next result handler knows whether to replace the
     * list, and a refresh also resets hasSearchResult until a reply comes. onlyResult only
     * controls whether the loading view is shown.
     */
    protected void searchMusic(boolean isRefresh, boolean onlyResult) {
        if (checkNetToast()) {
            this.isRefresh = isRefresh;
            if (isRefresh) {
                hasSearchResult = false;
            }
            if (onlyResult) {
                showLoading(true);
            }
            // With an empty key the loading view is shown and no request is sent.
            if (FP.empty(searchKey)) {
                showLoading(true);
                return;
            }
            // The key is stored in the core before the request, and the reply comes back as a
            // MusicSearchResultEvent or a MusicSearchErrorEvent.
            Axis.INSTANCE.getService(IMusicStoreCore.class).setMusicStoreSearchKey(searchKey);
            Axis.INSTANCE.getService(IMusicStoreCore.class).requestSearchMusicInfoData(searchKey);
        } else {
            MLog.error("MusicStoreSearchFragment", "tester-musicstore requestMusicInfoList checkNetToast is false! ");
        }
    }


    @MessageBinding
    public void onRequestMusicStoreSearchInfo(MusicSearchResultEvent event) {
        // The event list may be null or empty, and both cases hide the search header and are
        // reported as no result.
        List<MusicInfo2> list = event.getMusicList();
        hideLoadingView();
        hideStatus();
        MLog.info("MusicStoreSearchFragment", "tester-musicstore onRequestMusicStoreSearchInfo ");
        if (list != null && list.size() > 0) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
        MusicReporter.reportSearchResult(searchKey, list != null && list.size() > 0);
        // Set even for an empty reply, so handleEmptyClick now restores the content view.
        hasSearchResult = true;
        musicAdapter.updateMusicList(isRefresh, list);
        // Checks the adapter count after the update, not the reply size. A non-refreshing update
        // that keeps older rows therefore avoids the empty state.
        if (musicAdapter.getCount() == 0) {
            searchView.setVisibility(View.GONE);
            showEmptyState(R.drawable.none_list, getString(R.string.music_search_no_data));
        }
        musicListView.onRefreshComplete();
        statusLayoutHelper.showContent();
    }

    @MessageBinding
    public void onRequestMusicStoreSearchInfoError(MusicSearchErrorEvent errorEvent) {
        errorEvent.getErrorMessage();
        hideLoadingView();
        hideStatus();
        if (musicAdapter.getCount() == 0) {
            searchView.setVisibility(View.GONE);
            showEmptyState(R.drawable.none_list, getString(R.string.music_search_no_data));
        }
        musicListView.onRefreshComplete();
        statusLayoutHelper.showContent();
    }

    @Override
    public View.OnClickListener getRetryClickListener() {
        // Uses the same path as pull-down but with the loading view: any playing track is stopped,
        // then a replacing search runs.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayingMusic();
                searchMusic(true, true);
            }
        };
    }

    @Override
    public void onDestroy() {
        if (musicAdapter != null) {
            musicAdapter.unregisterEvents();
        }
        // Clears the shared search key so that later users of the core see no key left from this
        // screen.
        Axis.INSTANCE.getService(IMusicStoreCore.class).setMusicStoreSearchKey("");
        ImeUtil.hideIME(getActivity());
        super.onDestroy();
        // Removes any searchRunnable or delayed showContent still queued on the handler, so
        // neither runs after destruction.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing the popup stops any track started from this list.
        stopPlayingMusic();
    }

    private void stopPlayingMusic() {
        // Each track in PLAY is set to NORMAL and cached, then the core is called with its local
        // path if the download finished, otherwise its URL. The play flag is false because the
        // state was just changed.
        List<MusicInfo2> list = musicAdapter.getMusicList();
        for (int i = 0; i < list.size(); i++) {
            MusicInfo2 musicInfo = list.get(i);
            if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
                if (musicInfo.state == IMusicStoreClient.DownLoadState.FINISH) {
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicPath, musicInfo.playState == IMusicStoreClient.PlayState.PLAY);
                } else {
                    Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicUrl, musicInfo.playState == IMusicStoreClient.PlayState.PLAY);
                }
                // Posted once for each stopped track, and the bus delivers it to
                // refreshMuiscInfoState.
                Sly.Companion.postMessage(new MusicInfoStateEvent(true));
            }
        }
    }

    /**
     * 刷新下载状态
     */
    @MessageBinding
    public void refreshMusicDownloadState(MusicDownloadStateEvent musicInfoEvent) {
        // Ignored unless the fragment is resumed. Otherwise only the first row whose id matches
        // gets the new download state, path and progress, and only that row's view is redrawn.
        MusicInfo2 musicInfo = musicInfoEvent.getMusicInfo();
        if (!isResumed()) {
            return;
        }
        List<MusicInfo2> tempList = musicAdapter.getMusicList();
        for (int i = 0; i < tempList.size(); i++) {
            MusicInfo2 info = tempList.get(i);
            if (musicInfo.id == info.id) {
                info.state = musicInfo.state;
                info.musicPath = musicInfo.musicPath;
                info.musicProgress = musicInfo.musicProgress;
                refreshItemView(i, info);
                break;
            }
        }
    }

    //刷新ItemView
    private void refreshItemView(int index, MusicInfo2 musicInfo) {
        // Adapter index and list position differ by one here. Index 3 is list position 4, and with
        // firstPos 2 and lastPos 8 it is redrawn using child 3 - 2 + 1 = 2. Rows outside the
        // visible range are left for the adapter to bind later.
        int firstPos = musicListView.getRefreshableView().getFirstVisiblePosition();
        int lastPos = musicListView.getRefreshableView().getLastVisiblePosition();
        if (index + 1 < firstPos || index + 1 > lastPos) {
            //如果要更新的position不在当前屏幕内，不进行更新操作
        } else {
            //如果要更新的position在当前屏幕内，则先获取到对应ItemView，然后去更新这个holder
            View v = musicListView.getRefreshableView().getChildAt(index - firstPos + 1);
            //更新数据
            musicAdapter.refreshItemView(v, musicInfo);
        }
    }

    /**
     * 刷新播放状态
     */
    @MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent musicInfoEvent) {
        // This local isRefresh shadows the field of the same name, and it only chooses between the
        // two branches below.
        boolean isRefresh = musicInfoEvent.isRefresh();
        MLog.info("MusicStoreSearchFragment", "tester-musicstore refreshMuiscInfoState isRefressh = %b", isRefresh);
        if (musicAdapter != null) {
            // With true, every row is reset to NORMAL and written to the core's cache. With false,
            // the core updates the state of the whole list. Both branches end with a full adapter
            // redraw.
            if (isRefresh) {
                List<MusicInfo2> list = musicAdapter.getMusicList();
                for (MusicInfo2 musicInfo : list) {
                    musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                    Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
                }
            } else {
                List<MusicInfo2> list = musicAdapter.getMusicList();
                Axis.INSTANCE.getService(IMusicStoreCore.class).updateMusicInfoState(list);
            }
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重置歌曲播放状态
     */
    @MessageBinding
    public void resetMusicPlayState(MusicPlayStateEvent event) {
        long musicId = event.getMusicId();
        IMusicStoreClient.PlayState playState = event.getPlayState();
        MLog.info("MusicStoreSearchFragment", "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");
        // Every row is redrawn, whether or not its state changed.
        List<MusicInfo2> tempList = musicAdapter.getMusicList();
        for (int i = 0; i < tempList.size(); i++) {
            MusicInfo2 musicInfo = tempList.get(i);
            // A music id of 0 applies the new state to every row that is currently playing. Any
            // other id changes only the rows with that id, whatever their current state.
            if (musicId == 0) {
                if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                    musicInfo.playState = playState;
                }
            } else {
                if (musicInfo.id == musicId) {
                    musicInfo.playState = playState;
                }
            }
            refreshItemView(i, musicInfo);
        }
    }
}
