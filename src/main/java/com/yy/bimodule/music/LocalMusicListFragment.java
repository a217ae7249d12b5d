/*
 * Shows the local music list inside a host activity that must implement IActivityHolder, through
 * which playback and selection go. The view is built and the fragment registers with EventBus in
 * onViewCreated. onActivityCreated then builds a MusicListPresenter that loads the list and
 * reports back through the MusicListView callbacks. Row child clicks, told apart by the clicked
 * view's Integer tag, either play a track or run the action for the item's state. EventBus play
 * and apply events, received on the main thread, update the matching row by URL.
 */
package com.yy.bimodule.music;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yy.bimodule.music.adapter.MusicListAdapter;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.event.MusicApplyEvent;
import com.yy.bimodule.music.event.MusicPauseEvent;
import com.yy.bimodule.music.event.MusicPrepareEvent;
import com.yy.bimodule.music.event.MusicStartEvent;
import com.yy.bimodule.music.event.MusicUnApplyEvent;
import com.yy.bimodule.music.filter.IDisplayFilter;
import com.yy.bimodule.music.presenter.MusicListPresenter;
import com.yy.bimodule.music.view.MusicListView;
import com.yy.bimodule.music.widget.MusicMultiStatusView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地音乐列表
 *
 */
public class LocalMusicListFragment extends Fragment implements MusicListView {

    /**
     * Host activity, set in onCreate; every play, selection and playing-state query goes through
     * it.
     */
    private IActivityHolder activityHolder;

    private MusicListPresenter presenter;

    private RecyclerView recyclerView;

    private MusicListAdapter adapter;
    private MusicMultiStatusView statusView;


    /**
     * Application context taken from the view, handed to the presenter through getAppContext.
     */
    private Context appContext;

    /**
     * Read back from the arguments in onActivityCreated; stays null when there are no arguments.
     */
    private IDisplayFilter displayFilter;


    public LocalMusicListFragment() {
    }

    /**
     * The filter goes into the arguments as a Serializable under "DISPLAY_FILTER", so a fragment
     * rebuilt by the system gets it back from the same bundle.
     */
    public static LocalMusicListFragment newInstance(IDisplayFilter displayFilter) {
        Bundle args = new Bundle();
        args.putSerializable("DISPLAY_FILTER", displayFilter);
        LocalMusicListFragment fragment = new LocalMusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at creation when the host lacks IActivityHolder, so later code can use
        // activityHolder without checks.
        if (!(getActivity() instanceof IActivityHolder)) {
            throw new IllegalArgumentException("activity need implements IActivityHolder");
        }
        activityHolder = (IActivityHolder) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_music_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration stays until onDestroy, but onViewCreated can run again for a new view, and
        // EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        appContext = view.getContext().getApplicationContext();

        statusView = new MusicMultiStatusView(view.getContext());
        // Status 1 is the same loading state that showLoading sets; it holds until the presenter
        // reports.
        statusView.setStatus(1);
        statusView.setEmptyText(getString(R.string.str_null_data));
        statusView.setErrorText(getString(R.string.str_load_fail_and_retry));

        adapter = new MusicListAdapter();
        // As the adapter's empty view, the status view shows only while the list has no rows.
        adapter.setEmptyView(statusView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    int action = (int) tag;
                    MusicItem item = LocalMusicListFragment.this.adapter.getItem(position);
                    if (item != null) {
                        // tag 0: 播放控制, 1: 下载/应用/取消应用
                        if (action == 0) {
                            playMusic(item);
                        } else if (action == 1) {
                            onMusicAction(item);
                        }
                    }
                }
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor; the presenter
        // then gets a null filter.
        if (getArguments() != null) {
            displayFilter = (IDisplayFilter) getArguments().getSerializable("DISPLAY_FILTER");
        }
        // onActivityCreated runs after onViewCreated, so the adapter and statusView exist before
        // the presenter can call back.
        presenter = new MusicListPresenter(this, getLoaderManager(), displayFilter);
        presenter.loadLocalMusic();
    }

    /**
     * Does nothing until onActivityCreated has built the presenter.
     */
    public void refresh() {
        if (presenter != null) {
            presenter.reloadLocalMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Picks the URL for the item's state: 2 or 4 play the local path, and any other state plays
     * the remote URL.
     */
    private void playMusic(MusicItem item) {
        String url = item.getMusicUrl();
        // 已下载或已应用的音乐播放本地文件
        if (item.getState() == 2 || item.getState() == 4) {
            url = item.getLocalPath();
        }
        // The play event is dispatched only when the URL differs from the one playing or nothing
        // is playing. E.g. tapping the track already playing at U skips the dispatch, yet
        // setPlayingUrl(U) below still runs. A null URL also skips the dispatch, and
        // setPlayingUrl(null) still runs.
        if (url != null && (!url.equals(activityHolder.getPlayingUrl()) || !activityHolder.isPlaying())) {
            if (MusicEventDispatcher.getInstance() != null)
                MusicEventDispatcher.getInstance().dispatch("event_key_play_music", item);
        }
        activityHolder.setPlayingUrl(url);
    }

    /**
     * Maps the item's state to an action: 0 and 3 start a download, 2 selects the item, and 4 asks
     * before unapplying. Any other state, such as 1, does nothing.
     */
    private void onMusicAction(MusicItem item) {
        if (item != null) {
            switch (item.getState()) {
                case 0:
                case 3:
                    MusicManager.getInstance().download(item);
                    break;
                case 2:
                    activityHolder.onMusicSelected(item);
                    break;
                case 4:
                    confirmUnapply(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows no dialog once the fragment is detached. On confirm, the host gets null, which clears
     * the current selection.
     */
    private void confirmUnapply(MusicItem musicItem) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ms_are_you_sure_to_unapply)
                .setNegativeButton(R.string.ms_cancel, null)
                .setPositiveButton(R.string.ms_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityHolder.onMusicSelected(null);
                    }
                })
                .show();
    }

    /**
     * Play-state codes set on the row by URL: prepare gives 2, start gives 1, pause gives 0.
     * Events with an empty URL are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPrepareEvent(MusicPrepareEvent prepareEvent) {
        if (adapter != null && prepareEvent != null && !TextUtils.isEmpty(prepareEvent.url)) {
            adapter.updatePlayState(prepareEvent.url, 2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicStartEvent(MusicStartEvent startEvent) {
        if (adapter != null && startEvent != null && !TextUtils.isEmpty(startEvent.url)) {
            adapter.updatePlayState(startEvent.url, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPauseEvent(MusicPauseEvent pauseEvent) {
        if (adapter != null && pauseEvent != null && !TextUtils.isEmpty(pauseEvent.url)) {
            adapter.updatePlayState(pauseEvent.url, 0);
        }
    }

    /**
     * Apply and unapply events set or clear the row's applied flag for that URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicApplyEvent(MusicApplyEvent applyEvent) {
        if (adapter != null && applyEvent != null && !TextUtils.isEmpty(applyEvent.url)) {
            adapter.updateApplyState(applyEvent.url, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicUnApplyEvent(MusicUnApplyEvent unApplyEvent) {
        if (adapter != null && unApplyEvent != null && !TextUtils.isEmpty(unApplyEvent.url)) {
            adapter.updateApplyState(unApplyEvent.url, false);
        }
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void showLoading() {
        statusView.setStatus(1);
    }

    @Override
    public void showEmpty() {
        // Status 0 marks an empty list, as against 1 for loading.
        statusView.setStatus(0);
    }

    @Override
    public void showMusicList(List<MusicItem> musicItems) {
        // A null or empty result leaves the current rows untouched. A non-empty one replaces every
        // row in the adapter's backing list, then redraws.
        if (musicItems != null && musicItems.size() > 0) {
            adapter.getData().clear();
            adapter.getData().addAll(musicItems);
            adapter.notifyDataSetChanged();
        }
    }
}
