/*
 * Shows the cached music list in a plain ListView and keeps its rows in step with bus events.
 * onCreate reads the list from the IMusicStoreCore service once, and initViews (run from
 * onCreateView) hands that same list to a MusicStoreInfoAdapter. The two bound handlers, reached
 * through the SlyBinder, either update the status view or redraw rows from their current data.
 * onDestroy stops any row still marked as playing and then releases the adapter.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.yy.mobile.util.log.MLog;

import java.util.List;

public class MusicStoreCacheFragment extends BaseLinkFragment {

    protected View rootView;

    protected ListView listView;

    protected MusicStoreInfoAdapter adapter;

    protected List<MusicInfo2> cacheMusicList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onCreateView runs, because initViews gives this field to the adapter;
        // the fragment lifecycle calls onCreate first.
        cacheMusicList = tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).getCacheMusicList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musiccache, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.cache_muisc_list);
        adapter = new MusicStoreInfoAdapter(getActivity());
        adapter.updateMusicList(true, cacheMusicList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created only in initViews, so a fragment destroyed before its view was
        // built skips all cleanup.
        if (adapter == null) {
            return;
        }

        List<MusicInfo2> musicInfoList = adapter.getMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            MusicInfo2 musicInfo = musicInfoList.get(i);
            // For each row still in PLAY: it is set to NORMAL and saved to the cache. playMusic
            // then gets false, since the state was just changed. A MusicInfoStateEvent(true) is
            // posted for each such row, so two playing rows post two events.
            if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
                tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class)
                        .playMusic(musicInfo.musicPath, musicInfo.playState == IMusicStoreClient.PlayState.PLAY);
                tv.athena.core.sly.Sly.Companion.postMessage(new MusicInfoStateEvent(true));
            }
        }

        // Runs after the play-state loop so the adapter's selection is cleared and its own
        // subscriptions are dropped only once the rows have been reset.
        adapter.selectAll(false);
        adapter.unregisterEvents();
    }

    @tv.athena.annotation.MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent musicInfoStateEvent) {
        musicInfoStateEvent.isRefresh();
        hideStatus();
        // The no-data placeholder appears only when an adapter exists and holds zero rows;
        // otherwise the status view is just hidden.
        if (adapter != null && adapter.getCount() == 0) {
            showNoData(R.drawable.none_list, getString(R.string.no_list_data));
        }
    }

    @tv.athena.annotation.MessageBinding
    public void resetMusicPlayState(MusicPlayStateEvent musicPlayStateEvent) {
        long musicId = musicPlayStateEvent.getMusicId();
        IMusicStoreClient.PlayState playState = musicPlayStateEvent.getPlayState();
        MLog.info("MusicStoreCacheFragment",
                "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");
        // musicId and playState are only logged; rows are redrawn from the play state their
        // MusicInfo2 objects already hold.
        adapter.notifyDataSetChanged();
    }
}
