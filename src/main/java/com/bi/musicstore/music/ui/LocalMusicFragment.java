/*
 * Lists locally stored music. When the view is created, it asks IMusicStoreCore (looked up through
 * Axis) for the local list, shows a loading text and fills the adapter. Later results arrive as
 * LocalMusicListEvent through the Sly binder; they replace the adapter contents, hide the status,
 * and show an empty-state view when the list is empty. A tap toggles playback, and a long press on
 * a user-recorded item asks before deleting it. On destroy, any item still playing is stopped and
 * the adapter is released.
 */
package com.bi.musicstore.music.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.baseui.utils.dialog.DialogManager;
import com.bi.musicstore.R;
import com.bi.musicstore.music.event.LocalMusicListEvent;
import com.bi.musicstore.music.event.MusicInfoStateEvent;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地歌曲
 *
 */
public class LocalMusicFragment extends BaseLinkFragment  {

    private static final String TAG = "LocalMusicFragment";
    private ListView localMusicList;
    private MusicStoreLocalMusicAdapter adapter;
    private View rootView;
    /**
     * True only for the first initViews call; it is passed as the third argument to
     * getLocalMusicList and then cleared, so a recreated view passes false.
     */
    private boolean firstLoad = true;
    private View loadingText;
    private boolean visibleToUser;

    private String fromPath;  //从哪进入


    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }

    /**
     * 删除前的确认
     *
     * @param musicInfo
     */
    private void confirmDelete(final MusicInfo2 musicInfo) {
        getDialogManager().showOkCancelDialog(
                getString(R.string.music_confirm_deletion),
                getString(R.string.confirm_deletion),
                getString(R.string.think_a_little),
                true,
                true,
                new DialogManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        // The order is: post the delete event, drop the item from the adapter and
                        // redraw, drop it from the core's list, stop playback, then delete the
                        // file. Everything sits in one try block, so a failure at any step skips
                        // the remaining steps and is only logged.
                        try {
                            Sly.Companion.postMessage(new LocalMusicDeleteEvent(musicInfo));
                            // 刷新列表页
                            adapter.getMusicList().remove(musicInfo);
                            adapter.notifyDataSetChanged();
                            // Uses the same 5000L and Long.MAX_VALUE bounds as the other
                            // getLocalMusicList calls in this class.
                            Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(5000L, Long.MAX_VALUE).remove(musicInfo);
                            // 停用已删除的音乐
                            Axis.INSTANCE
                                    .getService(IMusicStoreCore.class)
                                    .playMusic(musicInfo.musicPath, false);
                            // 删除已下载的音乐文件
                            boolean ret = FileUtil.delete(musicInfo.musicPath);
                            MLog.info(TAG, "delete file ret =" + ret);
                        } catch (Throwable e) {
                            MLog.error(TAG, "ex=" + e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private List<MusicInfo2> createEmptyList() {
        return new ArrayList<>();
    }


    void initViews(View view) {
        localMusicList = view.findViewById(R.id.local_muisc_list);
        adapter = new MusicStoreLocalMusicAdapter(getContext());
        adapter.setFromSource(fromPath);
        localMusicList.setAdapter(adapter);
        // This local variable shadows the localMusicList field, which is why the ListView is
        // reached through this.localMusicList below.
        List<MusicInfo2> localMusicList = Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(5000L, Long.MAX_VALUE, firstLoad);
        firstLoad = false;
        loadingText = view.findViewById(R.id.loading_text);
        // The loading text stays visible until hideStatus runs when a LocalMusicListEvent arrives.
        showLoading();
        Axis.INSTANCE
                .getService(IMusicStoreCore.class)
                .addUserTalkSongMusicToList(createEmptyList());
        // The adapter is filled right away with whatever list the call returned; a later
        // LocalMusicListEvent replaces it.
        adapter.setMusicList(localMusicList);
        this.localMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.info(TAG, "onItemClick");
                MusicInfo2 item = adapter.getItem(position);
                if (item != null) {
                    // 播放音乐
                    adapter.togglePlay(item);
                }

            }
        });

        this.localMusicList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.info(TAG, "onItemLongClick");
                MusicInfo2 info = adapter.getItem(position);
                // Only user-recorded entries can be deleted. Other entries return false, leaving the long
                // press unconsumed, so the item click, which toggles play, still fires on release.
                if (info != null && info.isUserRecord) {
                    confirmDelete(info);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public synchronized void hideStatus() {
        super.hideStatus();
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music_store, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry requests with true, like the first load; the result comes back as a
                // LocalMusicListEvent.
                Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(5000L, Long.MAX_VALUE, true);
            }
        };
    }


    @Override
    public void onDestroy() {
        //处理状态
        List<MusicInfo2> list = adapter != null ? adapter.getMusicList() : createEmptyList();
        for (int i = 0; i < list.size(); i++) {
            MusicInfo2 baseMusicInfo = list.get(i);
            // Only items in PLAY are reset to NORMAL and stopped through playMusic(path, false),
            // so no track keeps playing after the fragment is gone.
            if (baseMusicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                baseMusicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                Axis.INSTANCE
                        .getService(IMusicStoreCore.class)
                        .playMusic(baseMusicInfo.musicPath, false);
            }
        }
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }


    @MessageBinding
    public void onRequestLocalMusicList(LocalMusicListEvent event) {

        // Events can arrive while the fragment is not attached, and getString below would then
        // throw IllegalStateException.
        if (isDetached() || !isAdded()) {
            Log.w(TAG, "onRequestLocalMusicList: isDetached");
            return;
        }

        List<MusicInfo2> localMusicList = event.getMusicList();
        hideStatus();
        if (adapter != null) {
            adapter.setMusicList(localMusicList);
            // The count is checked after the new list is set, so an empty result shows the
            // empty-state image and text.
            if (adapter.getCount() == 0) {
                showNoData(rootView, R.drawable.bg_null_music, getString(R.string.music_local_no_data));
            }
        }
    }

    public void refreshMuiscInfoState(MusicInfoStateEvent event) {
        if (isDetached()) {
            Log.w(TAG, "refreshMuiscInfoState: isDetached");
            return;
        }
        boolean isLocal = event.isLocal();
        MLog.info(TAG, "refreshMuiscInfoState isLocal = %b, visibleToUser = %b", isLocal, visibleToUser);
        // For example, an event with isLocal false while the page is visible sets every item back
        // to NORMAL and redraws. isLocal true, or a hidden page, leaves the play states as they
        // are.
        if (visibleToUser && adapter != null && !isLocal) {
            for (MusicInfo2 go : adapter.getMusicList()) {
                go.playState = IMusicStoreClient.PlayState.NORMAL;
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for refreshMuiscInfoState, which only resets play states while the page is
        // visible.
        this.visibleToUser = isVisibleToUser;
    }

    @Override
    public void showLoading() {
        // Null-checked because showLoading can run before the loading text has been looked up.
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }



}
