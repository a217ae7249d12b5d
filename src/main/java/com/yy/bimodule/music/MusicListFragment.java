/*
 * Shows one music category as a pull-to-refresh list with paged loading, driven by a
 * MusicListPresenter that reports back through the MusicListView2 callbacks. Each loaded item is
 * checked against its downloaded file, any download in progress, and the selected and playing
 * music held by the host activity, which must implement IActivityHolder. Row taps either preview a
 * track or download, select or unselect it. Download callbacks and EventBus play and apply events
 * redraw single rows by URL. initView must set the category request before onLazyInitView starts
 * the first load.
 */
package com.yy.bimodule.music;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yy.bimodule.music.adapter.MusicEntryUtils;
import com.yy.bimodule.music.adapter.MusicListAdapter;
import com.yy.bimodule.music.base.BaseSupportFragment;
import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.yy.bimodule.music.event.MusicApplyEvent;
import com.yy.bimodule.music.event.MusicPauseEvent;
import com.yy.bimodule.music.event.MusicPrepareEvent;
import com.yy.bimodule.music.event.MusicStartEvent;
import com.yy.bimodule.music.event.MusicUnApplyEvent;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.presenter.MusicListPresenter;
import com.yy.bimodule.music.request.CategoryRequest;
import com.yy.bimodule.music.view.MusicListView2;
import com.bi.musicstore.music.ui.MusicFixLinearLayoutManager;
import com.yy.bimodule.music.widget.MusicMultiStatusView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own load-more listener, download listener and presenter view, so the presenter and
 * MusicManager call straight back into this fragment.
 */
public class MusicListFragment extends BaseSupportFragment implements
        BaseQuickAdapter.RequestLoadMoreListener, MusicManager.DownloadListener, MusicListView2 {
    private static final String TAG2 = "MusicListFragment";

    /**
     * Passed to the CategoryRequest and also checked on refresh: key 1 is the only category that
     * pins the selected music to the top of the list.
     */
    private int categoryKey;
    private String categoryName;

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;

    private MusicListAdapter adapter;
    private MusicMultiStatusView statusView;

    /**
     * Set in onCreate from the host activity, so it is non-null in every later callback; it
     * supplies the selected track and the playing URL that row states are built from.
     */
    private IActivityHolder activityHolder;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The argument keys written here are the ones initView reads back; renaming one side without
     * the other leaves the key at 0 and the name null.
     */
    public static MusicListFragment newInstance(int key, String name) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_cate_key", key);
        bundle.putString("arg_cate_name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast at creation, so the later calls on activityHolder need no null check.
        if (!(getActivity() instanceof IActivityHolder)) {
            throw new IllegalArgumentException("activity need implements IActivityHolder");
        }
        this.activityHolder = (IActivityHolder) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_list_fragment;
    }

    public MusicListPresenter newPresenter() {
        return new MusicListPresenter(this);
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        // Without arguments both category fields keep their defaults, 0 and null.
        if (getArguments() != null) {
            this.categoryKey = getArguments().getInt("arg_cate_key");
            this.categoryName = getArguments().getString("arg_cate_name");
        }
        this.refreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.ptr_frame_layout);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The status view becomes the adapter's empty view, so it shows only while the list has no
        // rows; status 2 is set on a failed refresh and 0 once data arrives.
        this.statusView = new MusicMultiStatusView(recyclerView.getContext());
        this.statusView.setStatus(1);
        this.statusView.setEmptyText(getString(R.string.str_null_data));
        this.statusView.setErrorText(getString(R.string.str_load_fail_and_retry));

        this.adapter = new MusicListAdapter();
        this.adapter.setOnItemChildClickListener(itemChildClickListener);
        this.adapter.setEnableLoadMore(true);
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the end of the
        // list scrolls into view.
        this.adapter.setOnLoadMoreListener(this, recyclerView);
        this.adapter.setEmptyView(statusView);
        this.recyclerView.setLayoutManager(new MusicFixLinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(adapter);
        // A pull-down always reloads from the first page, the same call as the first load and the
        // status-view retry.
        this.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((MusicListPresenter) presenter).loadMusic(true);
            }
        });

        ((MusicListPresenter) this.presenter).setCategoryRequest(new CategoryRequest(categoryKey));
    }

    /**
     * Loading, the retry click and the download listener are set up here rather than in initView,
     * and the load needs the category request that initView has already handed to the presenter.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        this.statusView.setOnClickListener(statusClickListener);
        ((MusicListPresenter) this.presenter).loadMusic(true);
        // Paired with removeDownloadListener in onDestroy.
        MusicManager.getInstance().addDownloadListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister(this) in onDestroy.
        register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregister(this);
        MusicManager.getInstance().removeDownloadListener(this);
    }

    /**
     * false asks for the next page rather than a reload; the adapter footer is closed again by
     * onDataLoaded, onLoadMoreEnd or showErrorView.
     */
    @Override
    public void onLoadMoreRequested() {
        ((MusicListPresenter) this.presenter).loadMusic(false);
    }


    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // retry loading when the status view is clicked
            if (v == statusView) {
                ((MusicListPresenter) presenter).loadMusic(true);
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only Integer tags act: 0 previews the track, 1 runs the download-or-apply action,
            // and a position with no item is ignored.
            Object t = view.getTag();
            if (t instanceof Integer) {
                int tag = ((int) t);
                MusicItem item = MusicListFragment.this.adapter.getItem(position);
                if (item != null) {
                    if (tag == 0) { // 试听
                        playMusic(item);
                    } else if (tag == 1) { // 下载或应用
                        handleItemAction(item);
                    }
                }
            }
        }
    };

    private void handleItemAction(MusicItem item) {
        if (item == null) {
            return;
        }

        // States 0 and 3 start a download, 2 selects the downloaded track, and 4, the track in use
        // as set by updateItemState, asks before unselecting; any other state does nothing.
        switch (item.getState()) {
            case 0:
            case 3:
                MusicManager.getInstance().download(item);
                break;
            case 2:
                this.activityHolder.onMusicSelected(item);
                break;
            case 4: {
                FragmentActivity activity = getActivity();
                // The dialog needs an attached activity, so a detached fragment drops the tap.
                if (activity == null) {
                    return;
                }

                new AlertDialog.Builder(activity)
                        .setMessage(R.string.ms_are_you_sure_to_unapply)
                        .setPositiveButton(R.string.ms_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing null tells the host that no music is selected; the
                                // negative button only closes the dialog.
                                MusicListFragment.this.activityHolder.
                                        onMusicSelected(null);
                            }
                        })
                        .setNegativeButton(R.string.ms_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
            break;
        }
    }

    private void playMusic(MusicItem item) {
        // Downloaded items in state 2 or 4 play from their local file, and all other states stream
        // from the remote URL.
        String url = item.getMusicUrl();
        if (item.getState() == 2 || item.getState() == 4) {
            url = item.getLocalPath();
        }

        // 播放状态检测
        if (url != null &&
                (!url.equals(this.activityHolder.getPlayingUrl()) ||
                        !this.activityHolder.isPlaying())) {
            // 发送播放事件
            if (MusicEventDispatcher.getInstance() != null) {
                MusicEventDispatcher.getInstance().dispatch("event_key_play_music", item);
            }
        }
        // The play event is sent unless this exact URL is already playing: with playing URL X and
        // isPlaying true, tapping the X row again sends nothing. The playing URL is stored either
        // way, even when null.
        this.activityHolder.setPlayingUrl(url);
    }

    @Override
    public void dispatchSupportVisible(boolean isVisibleToUser) {
        // Load-more is enabled while the fragment is hidden and disabled while visible, and the
        // status view is reset to 1 on every visibility change.
        this.adapter.setEnableLoadMore(!isVisibleToUser);
        this.statusView.setStatus(1);
    }

    /* MusicListView2 Method Implements*/

    @Override
    public void onDataLoaded(boolean isRefresh) {
        // Re-enables load-more, then closes whichever indicator matches the request: the pull-down
        // header for a refresh, the adapter footer for a page.
        adapter.setEnableLoadMore(true);
        if (isRefresh) {
            Log.d(TAG2,"停止下拉数据"+isRefresh);
            refreshLayout.refreshComplete();
        } else {
            Log.d(TAG2,"停止上拉数据"+isRefresh);
            adapter.loadMoreComplete();
        }

        statusView.setStatus(0);
    }

    @Override
    public void onLoadMoreEnd() {
        adapter.loadMoreEnd();
    }

    @Override
    public void showToast(String text, boolean isLong) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToastRes(int resId, boolean isLong) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showErrorView(boolean isRefresh) {
        Log.d(TAG2,"showErrorView"+isRefresh);
        // A failed refresh shows the error state on the status view, which the click listener
        // turns into a retry; a failed page only marks the footer failed and keeps the rows
        // already shown.
        if (isRefresh) {
            statusView.setStatus(2);
        } else {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onListLoaded(List<MusicItem> datas, boolean success, boolean isRefresh) {
        // Item states are updated only when the dispatcher has a non-empty key; the selected music
        // is updated too, since it may be inserted into the list below.
        String eventKey = MusicEventDispatcher.getInstance().getKey();
        if (datas != null && !TextUtils.isEmpty(eventKey)) {

            MusicItem currentItem = this.activityHolder.getSelectedMusic();
            updateItemState(currentItem);

            for (MusicItem item : datas) {
                updateItemState(item);
            }
        }

        // 刷新时把当前使用的音乐插到列表首位
        if (isRefresh) {
            MusicItem currentItem = this.activityHolder.getSelectedMusic();
            // Example with key 1 and selected B: [A, B, C] becomes [B, A, C]; with selected D it
            // becomes [D, A, B, C]. Matching uses MusicItem.equals and the passed list is changed
            // in place.
            if (categoryKey == 1 && currentItem != null) {
                if (datas != null) {
                    if (datas.contains(currentItem)) {
                        int index = datas.indexOf(currentItem);
                        if (index != -1) {
                            datas.remove(index);
                        }
                    }
                    datas.add(0, currentItem);
                } else {
                    datas = new ArrayList<>();
                    datas.add(currentItem);
                }
            }
        }
    }

    @Override
    public void onListUpdated(List<MusicItem> datas, boolean success, boolean isRefresh) {
        // A refresh replaces all rows and turns load-more off when the first page does not fill
        // the screen; a page is appended after the existing rows.
        if (isRefresh) {
            adapter.setNewData(datas);
            adapter.disableLoadMoreIfNotFullPage();
        } else {
            adapter.addData(datas);
        }
    }

    /**
     * 更新条目状态
     */
    public void updateItemState(MusicItem item) {
        if (item == null) {
            return;
        }

        // Downloaded status is judged by a file existing at the path MusicManager derives from the
        // remote URL, not by the item's stored state.
        String localPath = MusicManager.getMusicFilePath(item.getMusicUrl());
        File file = new File(localPath);
        if (file.exists()) { // 已下载
            MusicItem currentMusicItem = this.activityHolder.getSelectedMusic();

            String currentLocalPath = currentMusicItem != null ?
                    currentMusicItem.getLocalPath() :
                    "";
            // An empty selected path means nothing is in use, so the item becomes 2; a match makes
            // it 4. Either way progress is set to 100 and the local path filled in, which
            // playMusic then plays from.
            boolean isUsing = !TextUtils.isEmpty(currentLocalPath) &&
                    MusicEntryUtils.isSameMusic(currentLocalPath, item);

            if (isUsing) {
                item.setState(4);
                item.setProgress(100);
                item.setLocalPath(localPath);
            } else {
                item.setState(2);
                item.setProgress(100);
                item.setLocalPath(localPath);
            }
        } else { // 未下载
            // 检测列表中是否正在下载
            MusicItem tempItem = MusicManager.getInstance().getDownloadItem(item.getMusicUrl());
            // An item with no file takes state and progress from MusicManager's download entry for
            // the same URL; without one it keeps whatever it had.
            if (tempItem != null) {
                item.setProgress(tempItem.getProgress());
                item.setState(tempItem.getState());
            }
        }

        // 检测列表中是否在播放
        String currentUrl = this.activityHolder.getPlayingUrl();
        // Marks the row as playing, music state 1, the same value the start event sets, only while
        // the host reports playback; nothing here clears it.
        if (!TextUtils.isEmpty(currentUrl)
                && MusicEntryUtils.isSameMusic(currentUrl, item)
                && this.activityHolder.isPlaying()) {
            item.setMusicState(1);
        }
    }

    @Override
    public void updateItem(MusicItem item) {
        this.adapter.updateItem(item);
    }


    /* DownloadListener Method Implements*/

    @Override
    public void onDownloadStart(MusicItem item) {
        // Every download callback redraws just that item's row from the item's own state and
        // progress; the extra arguments are not read.
        this.adapter.updateItem(item);
    }

    @Override
    public void onDownloadFinish(MusicItem item, String localPath) {
        this.adapter.updateItem(item);
    }

    @Override
    public void onDownloadProgress(MusicItem item, int progress) {
        this.adapter.updateItem(item);
    }

    @Override
    public void onDownloadError(MusicItem item, String errorMsg) {
        // A failed download only redraws its row (state 3, retry): choosing it would hand the
        // caller a track without a file.
        this.adapter.updateItem(item);
    }

    /**
     * Delivered on the main thread, where adapter changes must happen, and matched to rows by URL:
     * prepare sets play state 2, start 1, pause 0. The adapter null check covers events arriving
     * before initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPrepareEvent(MusicPrepareEvent event) {
        if (adapter != null && event != null && !TextUtils.isEmpty(event.url)) {
            adapter.updatePlayState(event.url, 2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicStartEvent(MusicStartEvent event) {
        if (adapter != null && event != null && !TextUtils.isEmpty(event.url)) {
            adapter.updatePlayState(event.url, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPauseEvent(MusicPauseEvent event) {
        if (adapter != null && event != null && !TextUtils.isEmpty(event.url)) {
            adapter.updatePlayState(event.url, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicApplyEvent(MusicApplyEvent event) {
        if (adapter != null && event != null && !TextUtils.isEmpty(event.url)) {
            // Apply and unapply events flip the apply state of the row with this URL.
            adapter.updateApplyState(event.url, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicUnApplyEvent(MusicUnApplyEvent event) {
        if (adapter != null && event != null && !TextUtils.isEmpty(event.url)) {
            adapter.updateApplyState(event.url, false);
        }
    }
}
