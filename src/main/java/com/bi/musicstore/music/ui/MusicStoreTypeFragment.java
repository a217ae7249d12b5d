/*
 * Shows the paged song list of one music category and keeps each song's collected and play state
 * current. newInstance packs the category and recording context into arguments, and onCreate
 * unpacks them. onViewCreated binds the views, and initList installs the adapter and refresh
 * listeners, then starts an automatic refresh. Refresh and load-more ask the IMusicStoreCore
 * service for a page by typeId and cursor. The reply comes back as a data or error event carrying
 * its category id, and events for other categories are ignored. The isRefresh and cursor fields
 * link each request to the handling of its reply. Play-state events change items in place, push
 * each changed item to the core's caches and redraw it.
 */
package com.bi.musicstore.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.musicstore.music.MusicCategory;
import com.bi.baseapi.user.LogoutEvent;
import com.bi.baseapi.user.LoginEvent;
import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.basesdk.login.LoginHelper;
import com.bi.musicstore.R;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.musicstore.music.event.MusicStoreInfoDataErrorEvent;
import com.bi.musicstore.music.event.MusicStoreInfoDataEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import tv.athena.klog.api.KLog;

/**
 * 音乐分类列表
 *
 */
public class MusicStoreTypeFragment extends BaseLinkFragment {
    public static String TAG = "MusicStoreTypeFragment";

    private TextView statusText;
    private ImageView statusImage;
    private ImageView statusNoVideo;
    private SmartRefreshLayout refreshLayout;
    private ImageView titleBarLeft;
    private TextView titleBarCenter;
    private View statusContainer;
    private RecyclerView recyclerView;
    private MusicStoreInfoNewAdapter adapter;

    /**
     * Paging position. It is null for the first page and is replaced by the cursor from each
     * successful reply.
     */
    private Long cursor;
    /**
     * Set just before each request and read when the reply arrives, to choose the play-state check
     * and the adapter update mode.
     */
    private boolean isRefresh;//true: 刷新  false:加载更多
    private MusicCategory navInfo;
    /**
     * Stays 0 when no category is passed in arguments.
     */
    private int typeId;//音乐类型id
    /**
     * Starts at 0, so the first pull always passes the 3000 ms check in onRefresh.
     */
    private long lastRefreshTime = 0L;//上次刷新时间，避免短时间内重复刷新

    private String fromPath = "";
    private int recordDuration = 0;

    private MusicCollectionViewModel viewModel = null;

    /**
     * Set in onCreate and cleared after the first non-empty refreshed list is checked, so the
     * check runs once per fragment creation.
     */
    private boolean pendingPlayCheck = false;

    //列表中有非正常播放状态的音乐时，重置播放状态
    private void checkPlayState(List<MusicInfo2> musicList) {
        // An empty or null list leaves the flag set, so the next refresh with data still performs
        // the check.
        if (FP.empty(musicList) || !pendingPlayCheck) {
            return;
        }

        for (MusicInfo2 data : musicList) {
            // Stops at the first song not in NORMAL state. Music id 0 makes resetMusicPlayState
            // apply NORMAL to every song currently in PLAY.
            if (data.playState != IMusicStoreClient.PlayState.NORMAL) {
                KLog.debug(TAG, "playstaus is not normal" + data);
                MusicPlayStateEvent playStateEvent = new MusicPlayStateEvent(0l, IMusicStoreClient.PlayState.NORMAL);
                tv.athena.core.sly.Sly.Companion.postMessage(playStateEvent);
                tv.athena.core.sly.Sly.Companion.postMessage(new MusicInfoStateEvent(false));
                break;
            }
        }
        pendingPlayCheck = false;
    }

    private void requestRefresh() {
        isRefresh = true;
        // A null cursor asks the service for the first page.
        cursor = null;
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).requestMusicInfoDataNew(typeId, cursor, LoginHelper.getUid());
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Relies on fromPath and recordDuration having been read from arguments in onCreate, which
        // runs before onViewCreated.
        adapter = new MusicStoreInfoNewAdapter(getContext(), fromPath, recordDuration);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//监听下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Example: with the last refresh at 10000 ms, a pull at 12000 ms gives 2000 <
                // 3000, so the spinner is closed and no request is sent.
                if (System.currentTimeMillis() - lastRefreshTime < 3000) {
                    KLog.debug("MsgCenterFragment", "避免重复刷新。。。");
                    MusicStoreTypeFragment.this.refreshLayout.finishRefresh();
                    return;
                }
                lastRefreshTime = System.currentTimeMillis();
                requestRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//监听上拉加载
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestLoadMore();
            }
        });

        adapter.setClickListener(new MusicStoreInfoNewAdapter.OnCollectClickListener() {
            @Override
            public void onCollectClick(MusicInfo2 musicInfo) {
                // Checks run in order: network, then a 500 ms repeat-tap guard, then login. The
                // call passes the opposite of the song's current collected state, so each tap
                // toggles it.
                if (!checkNetwork()) return;

                if (CommonUtils.isFastClick(500)) return;

                if (LoginHelper.isLoggedIn()) {
                    viewModel.collectMusic(musicInfo.id, !musicInfo.isCollected());
                } else {
                    LoginHelper.login(getActivity(), 6);
                }
            }
        });

        if (navInfo != null) {
            titleBarCenter.setText(navInfo.name);
        }
        // Starts the first page load through the refresh listener, which also sets
        // lastRefreshTime.
        refreshLayout.autoRefresh();
    }

    private void initViewModel() {
        // Scoped to this fragment, so the view model lives as long as the fragment.
        viewModel = ViewModelProviders.of(this).get(MusicCollectionViewModel.class);
    }

    private void requestLoadMore() {
        // Keeps the cursor from the last reply, so the service returns the page after it.
        isRefresh = false;
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).requestMusicInfoDataNew(typeId, cursor, LoginHelper.getUid());
    }

    private void showLoadFail() {
        // Returns early when the fragment is detached, since the resource calls below need an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }
        if (statusImage != null) {
            // Shows statusImage, whose click handler in onViewCreated retries with requestRefresh.
            statusImage.setVisibility(View.VISIBLE);
        }

        if (statusNoVideo != null) {
            statusNoVideo.setImageResource(R.drawable.bg_netfail_music);
            statusNoVideo.setVisibility(View.VISIBLE);
        }

        if (statusText != null) {
            statusText.setText(R.string.str_load_fail_and_retry);
        }
    }

    private void showEmpty() {
        if (!isAdded()) {
            return;
        }
        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }
        if (statusImage != null) {
            // Hides the retry image, because an empty category is not an error.
            statusImage.setVisibility(View.GONE);
        }

        if (statusNoVideo != null) {
            statusNoVideo.setImageResource(R.drawable.bg_null_music);
            statusNoVideo.setVisibility(View.VISIBLE);
        }

        if (statusText != null) {
            statusText.setText(R.string.music_search_no_data);
        }
    }

    private void resetPlayingState() {
        // Run from onDestroy. Every song still in PLAY is set to NORMAL and written to the core
        // cache. Music is stopped, and MusicInfoStateEvent(true) is posted once for each such
        // song.
        List<MusicInfo2> musicList = adapter.getMusicList();

        if (null != musicList) {
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo2 musicInfo = musicList.get(i);
                if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                    musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;

                    tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
                    tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).stopMusic();
                    tv.athena.core.sly.Sly.Companion.postMessage(new MusicInfoStateEvent(true));
                }
            }
        }
    }

    @Override
    public void hideStatus() {
        // Has no null check, so it must run only after onViewCreated has bound statusContainer.
        statusContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).setEnableAutoPlayAfterDownloaded(true);
        int orientation = getActivity().getResources().getConfiguration().orientation;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When no category is given, typeId keeps its default of 0.
            navInfo = bundle.getParcelable("key_nav_info");
            if (navInfo != null) {
                typeId = navInfo.id;
            }
            this.fromPath = getArguments().getString("music_from_path");
            this.recordDuration = getArguments().getInt("record_duration");
        }

        // Arms the one-time play-state check for the first refreshed list.
        pendingPlayCheck = true;
        initViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_normatype, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        // Runs after adapter.release(), and still reads the song list from the adapter.
        resetPlayingState();
    }

    @Subscribe
    public void onLoginSuccess(LoginEvent loginEvent) {
        if (!isAdded()) {
            return;
        }
        // Clears any failure or empty screen before reloading, so the list reflects the new login
        // state.
        hideStatus();
        refreshLayout.autoRefresh();
    }

    @Subscribe
    public void onLogout(LogoutEvent logoutEvent) {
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
    public void onMusicStoreInfoDataError(MusicStoreInfoDataErrorEvent event) {
        // Data and error events carry a category id. Errors for other categories are ignored.
        int musicInfoTypeId = event.getTypeId();
        if (typeId != musicInfoTypeId) {
            return;
        }

        refreshLayout.finishRefresh();
        // When songs are already shown, only the load-more spinner is closed. With nothing shown,
        // paging stops and the failure screen with its retry image appears.
        if (adapter != null && !FP.empty(adapter.getMusicList())) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
            showLoadFail();
        }
    }

    @Subscribe
    public void onRequestMusicStoreInfoData(MusicStoreInfoDataEvent musicStoreInfoDataEvent) {
        List<MusicInfo2> musicList = musicStoreInfoDataEvent.getMusicList();
        int musicInfoTypeId = musicStoreInfoDataEvent.getTypeId();
        if (typeId != musicInfoTypeId) {
            return;
        }

        hideStatus();
        refreshLayout.finishRefresh();
        // isEnd stops further load-more. Otherwise paging is enabled again and the spinner is
        // closed.
        if (musicStoreInfoDataEvent.isEnd) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.finishLoadMore();
        }
        cursor = musicStoreInfoDataEvent.getCursor();
        // Only refresh replies go through checkPlayState, and that check itself runs once per
        // creation.
        if (isRefresh) {//刷新时，检查是否有非正常播放状态的音乐
            checkPlayState(musicList);
        }
        // Passes isRefresh so the adapter knows whether this page came from a refresh or from a
        // load-more.
        adapter.updateMusicList(isRefresh, musicList);

        // Checked after the update, so a reply with no songs shows the empty screen only if the
        // adapter ends up with no items.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化控件
        titleBarLeft = view.findViewById(R.id.titlebar_left);
        titleBarCenter = view.findViewById(R.id.titlebar_center);
        statusContainer = view.findViewById(R.id.status_container);
        statusText = view.findViewById(R.id.status_tv);
        statusImage = view.findViewById(R.id.status_img);
        statusNoVideo = view.findViewById(R.id.status_novideo);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        //初始化导航栏
        titleBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });

        // Retry calls requestRefresh directly, skipping the 3000 ms guard and leaving
        // lastRefreshTime unchanged.
        statusImage.setOnClickListener(v -> requestRefresh());

        //初始化列表
        initList();
    }

    /**
     * Delivered through the binder. With false, the core updates the state of the whole current
     * list. With true, every song is set to NORMAL and written to the cache. Both paths redraw the
     * full list.
     */
    public void refreshMuiscInfoState(MusicInfoStateEvent event) {
        boolean isRefressh = event.isRefresh();

        MLog.info(TAG, "lihua-musicstore refreshMuiscInfoState isRefressh = %b, mTypeId = %d ",
                isRefressh, typeId);

        if (adapter != null) {
            if (!isRefressh) {
                tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateMusicInfoState(adapter.getMusicList());
            } else {
                for (MusicInfo2 musicInfo : adapter.getMusicList()) {
                    musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                    tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void resetMusicPlayState(MusicPlayStateEvent playStateEvent) {
        // A musicId of 0 sets the new state on every song in PLAY. Any other id sets it only on
        // the song with that id. Example: id 0 with NORMAL stops whatever is shown as playing.
        long musicId = playStateEvent.getMusicId();
        IMusicStoreClient.PlayState playState = playStateEvent.getPlayState();
        MLog.info(TAG, "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");

        if (adapter == null || FP.empty(adapter.getMusicList())) {
            return;
        }
        List<MusicInfo2> musicList = adapter.getMusicList();
        for (int i = 0; i < musicList.size(); i++) {
            MusicInfo2 musicStoreInfoData = musicList.get(i);
            if (musicId == 0) {
                if (musicStoreInfoData.playState == IMusicStoreClient.PlayState.PLAY) {
                    musicStoreInfoData.playState = playState;
                }
            } else {
                if (musicStoreInfoData.id == musicId) {
                    musicStoreInfoData.playState = playState;
                }
            }
            // Each song in the list is pushed to both caches and redrawn if visible, including
            // songs whose state did not change.
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicStoreInfoData);
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(musicStoreInfoData);
            refreshVisibleItem(i, musicStoreInfoData);
        }
    }

    /**
     * The bundle keys written here are the ones onCreate reads back. recordDurationSec is stored
     * under record_duration.
     */
    public static MusicStoreTypeFragment newInstance(MusicCategory navInfo, String fromPath, int recordDurationSec) {
        MusicStoreTypeFragment musicStoreTypeFragment = new MusicStoreTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_nav_info", navInfo);
        bundle.putString("music_from_path", fromPath);
        bundle.putInt("record_duration", recordDurationSec);

        musicStoreTypeFragment.setArguments(bundle);
        return musicStoreTypeFragment;
    }

    private void refreshVisibleItem(int count, MusicInfo2 musicStoreInfoData) {
        // Adapter positions are turned into child indices by subtracting the first visible
        // position. Example: visible 5 to 9 and count 7 gives child 2. When nothing is visible
        // both ends are -1, so no position passes the range check.
        int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        //得到当前界面，最后一个子项的位置
        int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        //通过判断，当前item位置应该在firstItem和lastItem之间。
        if (count >= firstItem && count <= lastItem) {
            //得到要更新的item的view
            View view = recyclerView.getChildAt(count - firstItem);
            //调用adapter更新界面
            adapter.refreshItemView(view, musicStoreInfoData);
        }
    }
}
