/*
 * Shows the logged-in user's favorite music as a paged pull-to-refresh list. Loads start from
 * onActivityCreated, from setUserVisibleHint when the tab becomes visible, and from user actions
 * (pull-down, load-more, retry, login). Each load goes through requestMusicList, which asks
 * IMusicStoreCore for page pageNo; the reply comes back later over the Sly bus as a
 * MusicStoreInfoEvent or MusicStoreInfoErrorEvent. isRefreshing, pageNo and isLastPage carry state
 * from the request to that reply. Download, play-state and info-state events patch rows in place,
 * and tab visibility plus activity foreground status set each row's canPlayMusic flag.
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

import com.bi.baseapi.user.LoginEvent;
import com.bi.basesdk.account.UidProvider;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.baseui.widget.StatusLayout;
import com.bi.baseui.widget.StatusLayoutHelper;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicStoreInfoErrorEvent;
import com.bi.minivideo.main.event.MusicStoreInfoEvent;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.List;

public class MusicStoreFavoriteFragment extends BaseLinkFragment
        implements IMusicStoreClient.Callback, MusicStoreAware {

    /**
     * Stored by requestMusicList and passed to adapter.updateMusicList when the reply arrives, so
     * the reply is handled according to the request that started it.
     */
    private boolean isRefreshing = false;

    private View rootView;

    /**
     * Category id taken from the arguments; in this class it is only written to the log.
     */
    private int typeId;

    private PullToRefreshListView listView;

    private MusicStoreInfoAdapter adapter;

    private StatusLayoutHelper statusHelper;

    /**
     * Page size sent with every favorite-list request.
     */
    private final int pageSize = 20;

    /**
     * Page number of the next request, starting at 1; a refresh resets it to 1 and each non-final
     * reply advances it.
     */
    private int pageNo = 1;

    /**
     * Set by the reply handler when the server's totalPage equals pageNo; it makes shouldLoadMore
     * refuse further pages until a refresh clears it.
     */
    private boolean isLastPage = false;

    /**
     * Inflated on first use and then reused, so showing and hiding never inflates it twice.
     */
    private View noDataView;

    private View unloginView;

    /**
     * Becomes true at the end of onActivityCreated; setUserVisibleHint can be called earlier and
     * only requests once this is set.
     */
    private boolean isActivityCreated;

    /**
     * Stops onActivityCreated from starting a second initial load after a visibility change or
     * login has already requested.
     */
    private boolean hasRequested;

    /**
     * Last value passed to setUserVisibleHint. It decides whether the first load shows the loading
     * view and whether rows may play.
     */
    private boolean userVisible;

    private MusicCategory navInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments or key_nav_info may be missing; typeId then keeps its default of 0.
        Bundle arg = getArguments();
        if (arg != null) {
            navInfo = arg.getParcelable("key_nav_info");
            if (navInfo != null) {
                typeId = navInfo.id;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musicstore, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens once, and only when the user is logged in and isLoggedInCheck
        // passes. userVisible is passed as isInitView, so the loading view appears only if the tab
        // is already showing. The one-time batch upload of cached music to favorites runs here
        // too.
        if (!hasRequested && UidProvider.isLoggedIn() && isLoggedInCheck()) {
            hasRequested = true;
            requestMusicList(true, userVisible);
            requestBatchAddToFavorite();
        }
        // Set after the request check above, so setUserVisibleHint calls made before this point
        // never request.
        isActivityCreated = true;
        // Logged-out users get the unlogin overlay; onLoginSuccess removes it once it is attached.
        if (!UidProvider.isLoggedIn()) {
            showUnlogin();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        updateCanPlayState();
        // Unlike onActivityCreated, this reloads page 1 each time the tab becomes visible, without
        // the loading view. It sets hasRequested so a later onActivityCreated does not load again.
        if (isVisibleToUser && isActivityCreated && UidProvider.isLoggedIn() && isLoggedInCheck()) {
            hasRequested = true;
            requestMusicList(true, false);
        }
    }

    protected void initViews() {

        // musics list
        listView = (PullToRefreshListView) rootView.findViewById(R.id.musicstoreList);
        adapter = new MusicStoreInfoAdapter(getActivity(), listView);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(R.drawable.transparent);

        // listener of musics
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from page 1; further pages come through statusHelper's
                // load-more callback instead of pull-up.
                requestMusicList(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // do nothing
            }
        });

        // status
        statusHelper = new StatusLayoutHelper((StatusLayout) rootView.findViewById(R.id.statustype_container));

        // load the next page
        statusHelper.setCallback(new StatusLayoutHelper.StatusLayoutCallback() {
            @Override
            public void onLoadMore() {
                // Requests the current pageNo without resetting it; that is the page after the
                // last one received, because each non-final reply advanced pageNo.
                requestMusicList(false, false);
            }

            @Override
            public boolean shouldLoadMore() {
                // On the last page the load is refused, and the helper's loading indicator is
                // closed 500 ms later on the fragment's handler.
                if (isLastPage) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            statusHelper.finishLoading();
                        }
                    }, 500);
                    return false;
                }

                return true;
            }
        });

        // listener of PullListView and StatusHelper
        statusHelper.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        listView.setOnScrollListener(statusHelper);
    }

    protected void requestMusicList(boolean isRefreshing, boolean isInitView) {

        // When isLoggedInCheck() is false, only an error is logged; when the user is logged out,
        // the method returns without doing anything.
        if (isLoggedInCheck()) {
            if (!UidProvider.isLoggedIn()) {
                return;
            }
            this.isRefreshing = isRefreshing;
            // A refresh resets paging before the request. After pages 1 to 3 have loaded, pageNo
            // is 4, and a refresh sends 1 instead.
            if (isRefreshing) {
                isLastPage = false;
                pageNo = 1;
            }

            // isInitView only decides whether the loading view is shown; the request itself is the
            // same either way.
            if (isInitView) {
                showLoading(true);
            }
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class)
                    .requestFavoriteList(pageNo, pageSize);
        } else {
            MLog.error("MusicStoreFragment", "jdoe-musicstore requestMusicInfoList checkNetToast is false! ");
        }
    }

    protected void requestBatchAddToFavorite() {
        MLog.debug("MusicStoreFragment", "requestBatchAddToFavorite");
        if (!UidProvider.isLoggedIn()) {
            return;
        }

        // Once the preference holds a positive time the batch is never sent again, so the cached
        // list is uploaded at most once.
        Long lastAddTime = CommonPref.instance().getLong("key_batch_add_to_favorite", 0);
        if (lastAddTime > 0) {
            return;
        }

        List<MusicInfo2> cacheMusicList = tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).getCacheMusicList();
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).batchAddToFavorite(cacheMusicList);
        // The time is stored right after batchAddToFavorite returns; nothing here checks whether
        // the upload succeeded.
        CommonPref.instance().putLong("key_batch_add_to_favorite", System.currentTimeMillis());
    }

    @tv.athena.annotation.MessageBinding
    public void onRequestMusicStoreInfoData(MusicStoreInfoEvent musicStoreInfoEvent) {
        List<MusicInfo2> musics = musicStoreInfoEvent.getMusicList();
        int totalPage = musicStoreInfoEvent.getTotalPage();
        int total = musicStoreInfoEvent.getTotal();
        int currentPage = musicStoreInfoEvent.getCurrentPage();

        hideStatus();

        MLog.info("MusicStoreFragment",
                "jdoe-musicstore onRequestMusicStoreInfoData totalPage=%d,total=%d,currentPage=%d,mPageNo = %d",
                totalPage, total, currentPage, pageNo);
        // Paging compares the server's totalPage with the local pageNo, not with currentPage. With
        // totalPage=3: replies at pageNo 1 and 2 advance it to 3, and the reply at 3 sets
        // isLastPage. With totalPage=0, pageNo 1 does not match, so pageNo becomes 2 and
        // isLastPage stays false.
        if (totalPage == pageNo) {
            isLastPage = true;
        } else {
            pageNo++;
        }
        adapter.updateMusicList(isRefreshing, musics);
        // The no-data overlay follows the adapter's row count after the update; then both the pull
        // indicator and the load-more indicator are stopped.
        if (adapter.getCount() == 0) {
            showNoData();
        } else {
            hideNoData();
        }
        listView.onRefreshComplete();
        statusHelper.finishLoading();
    }

    @tv.athena.annotation.MessageBinding
    public void onRequestMusicStoreInfoDataError(MusicStoreInfoErrorEvent requestMusicStoreInfoDataError) {
        requestMusicStoreInfoDataError.getErrorCode();

        hideStatus();
        // On error the adapter keeps the rows it already has; the no-data view appears only if it
        // is empty, and both indicators are stopped as on success.
        if (adapter.getCount() == 0) {
            showNoData();
        } else {
            hideNoData();
        }
        listView.onRefreshComplete();
        statusHelper.finishLoading();
    }


    @Override
    public View.OnClickListener getLoadListener() {
        // Retry action for the base fragment's status view: a full reload from page 1 with the
        // loading view.
        return v -> {
            requestMusicList(true, true);
        };
    }

    @tv.athena.annotation.MessageBinding
    public void onLoginSuccess(LoginEvent event) {
        // Acts only while the unlogin overlay is attached, meaning this fragment is showing it. It
        // then removes the overlay, runs the one-time batch favorite, and loads page 1 with the
        // loading view.
        if (unloginView != null && unloginView.isAttachedToWindow()) {
            hideUnlogin();
            requestBatchAddToFavorite();
            hasRequested = true;
            requestMusicList(true, true);
        }
    }

    public void showNoData() {
        // Needs getView() to be non-null. If the layout has no status_layout container, nothing is
        // added.
        ViewGroup statusLayout =
                (ViewGroup) getView().findViewById(com.bi.baseui.R.id.status_layout);
        if (statusLayout == null) {
            return;
        }
        if (null == noDataView) {
            noDataView = getLayoutInflater().inflate(R.layout.music_none_data, null);
        }
        // The indexOfChild check keeps repeated calls from adding the same view twice.
        if (statusLayout.indexOfChild(noDataView) == -1) {
            statusLayout.addView(noDataView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideNoData() {
        ViewGroup statusLayout =
                (ViewGroup) getView().findViewById(com.bi.baseui.R.id.status_layout);
        if (statusLayout == null) {
            return;
        }
        if (statusLayout != null && noDataView != null) {
            statusLayout.removeView(noDataView);
        }
    }

    public void showUnlogin() {
        ViewGroup statusLayout =
                (ViewGroup) getView().findViewById(com.bi.baseui.R.id.status_layout);
        if (statusLayout == null) {
            return;
        }
        if (null == unloginView) {
            unloginView = getLayoutInflater().inflate(R.layout.music_unlogin, null);
        }
        if (statusLayout.indexOfChild(unloginView) == -1) {
            statusLayout.addView(unloginView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The listener is set again on every call. The login result is not read here; a later
        // LoginEvent drives onLoginSuccess.
        unloginView.findViewById(R.id.login_button)
                .setOnClickListener(v -> {
                    UidProvider.login(this, 0);
                });
    }

    public void hideUnlogin() {
        ViewGroup statusLayout =
                (ViewGroup) getView().findViewById(com.bi.baseui.R.id.status_layout);
        if (statusLayout == null) {
            return;
        }
        if (statusLayout != null && unloginView != null) {
            statusLayout.removeView(unloginView);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the adapter's subscriptions before the base class teardown runs.
        adapter.unregisterEvents();
        super.onDestroy();
    }

    @tv.athena.annotation.MessageBinding
    public void refreshMusicDownloadState(MusicDownloadStateEvent musicDownloadStateEvent) {
        MusicInfo2 musicInfo = musicDownloadStateEvent.getMusicInfo();
        if (musicInfo == null) {
            return;
        }

        // Updates for items with a non-blank musicFunction are ignored while they are DOWNLOADING,
        // so those rows change only on other states.
        if (!BlankUtil.isBlank(musicInfo.musicFunction)
                && musicInfo.state == IMusicStoreClient.DownLoadState.DOWNLOADING) {
            return;
        }

        // The toast is shown for every failed download event, even when the item is not in this
        // list.
        if (musicInfo.state == IMusicStoreClient.DownLoadState.ERROR) {
            showToast("音乐下载失败，请检查网络设置");
        }

        List<MusicInfo2> musicInfoList = adapter.getMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            MusicInfo2 currentMusicInfo = musicInfoList.get(i);
            // Only the first row with the same id is updated, and the loop stops there. playState
            // is copied only when musicFunction is blank. A row scrolled out of view gets new data
            // but is not redrawn.
            if (musicInfo.id == currentMusicInfo.id) {
                currentMusicInfo.musicPath = musicInfo.musicPath;
                currentMusicInfo.musicProgress = musicInfo.musicProgress;
                if (BlankUtil.isBlank(musicInfo.musicFunction)) {
                    currentMusicInfo.playState = musicInfo.playState;
                }
                currentMusicInfo.state = musicInfo.state;
                refreshItemAt(i, currentMusicInfo);
                return;
            }
        }
    }

    @tv.athena.annotation.MessageBinding
    public void resetMusicPlayState(MusicPlayStateEvent musicPlayStateEvent) {
        long musicId = musicPlayStateEvent.getMusicId();
        IMusicStoreClient.PlayState playState = musicPlayStateEvent.getPlayState();

        MLog.info("MusicStoreFragment", "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");

        List<MusicInfo2> musicInfoList = adapter.getMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            MusicInfo2 currentMusicInfo = musicInfoList.get(i);

            // musicId 0 means every row now in PLAY takes the new state; any other id changes only
            // the row with that id. Every row is then saved to both stores and redrawn, whether it
            // changed or not.
            if (musicId == 0) {
                if (currentMusicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                    currentMusicInfo.playState = playState;
                }
            } else {
                if (currentMusicInfo.id == musicId) {
                    currentMusicInfo.playState = playState;
                }
            }

            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(currentMusicInfo);
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(currentMusicInfo);
            refreshItemAt(i, currentMusicInfo);
        }
    }

    private void refreshItemAt(int position, MusicInfo2 musicInfo) {
        int start = listView.getRefreshableView().getFirstVisiblePosition();
        int end = listView.getRefreshableView().getLastVisiblePosition();
        // Example: with first visible position 3 and adapter position 5, the list position is 6,
        // which lies within the range, so child index 5-3+1=3 is redrawn.
        if (position + 1 >= start && position + 1 <= end) {
            // +1 skips the list's header view
            View itemView = listView.getRefreshableView().getChildAt(position - start + 1);
            adapter.refreshItemView(itemView, musicInfo);
        }
    }

    @tv.athena.annotation.MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent musicInfoStateEvent) {
        boolean isRefressh = musicInfoStateEvent.isRefresh();
        MLog.info("MusicStoreFragment", "jdoe-musicstore refreshMuiscInfoState isRefressh = %b, mTypeId = %d ",
                isRefressh, typeId);
        if (adapter != null) {
            // When true, every row is reset to NORMAL and saved through updateCacheMusicInfoState.
            // When false, the whole list is handed to updateMusicInfoState. Both cases redraw the
            // list afterwards.
            if (isRefressh) {
                List<MusicInfo2> musicInfoList = adapter.getMusicList();
                for (MusicInfo2 musicInfo : musicInfoList) {
                    musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                    tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
                }
            } else {
                List<MusicInfo2> musicInfoList = adapter.getMusicList();
                tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateMusicInfoState(musicInfoList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground status changes on resume and stop, so canPlayMusic is recomputed in both
        // callbacks.
        updateCanPlayState();
    }

    @Override
    public void onStop() {
        super.onStop();
        updateCanPlayState();
    }

    private void updateCanPlayState() {
        // Before the fragment is attached there is no context, so nothing changes. Otherwise the
        // host is cast to BaseActivity.
        if (getContext() == null) {
            return;
        }
        // Rows may play only when this tab is visible and the activity is in the foreground.
        setMusicCanPlay(userVisible && ((BaseActivity) getContext()).isForeground());
    }

    private void setMusicCanPlay(boolean canPlayMusic) {
        List<MusicInfo2> musicInfoList = adapter.getMusicList();
        // A null or empty list is left alone; otherwise every row gets the same flag.
        if (BlankUtil.isBlank(musicInfoList)) {
            return;
        }

        MLog.info("MusicStoreFragment", "setMusicStoreCanPlay : " + canPlayMusic);
        for (MusicInfo2 musicInfo2 : musicInfoList) {
            musicInfo2.canPlayMusic = canPlayMusic;
        }
    }
}
