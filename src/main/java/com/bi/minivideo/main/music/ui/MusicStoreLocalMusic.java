/*
 * Shows the local tracks held by the IMusicStoreCore service in a popup list, where the user can
 * play rows, delete user-recorded rows, or open the editor. The list is filled when the view is
 * created, and a later LocalMusicListEvent replaces the adapter's contents. MusicInfoStateEvent
 * clears play marks, but only while the popup is visible. Deleting a row posts a MusicDeleteEvent,
 * removes the item from the adapter and the core's list, stops its playback and deletes its file.
 * Any row still playing is stopped when the component is destroyed.
 */
package com.bi.minivideo.main.music.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bi.baseui.component.BasePopupComponent;
import com.bi.baseui.utils.dialog.DialogManager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.util.EditLauncher;
import com.bi.minivideo.main.event.LocalMusicListEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.music.MusicReporter;
import com.bi.minivideo.main.music.core.IMusicStoreClient.PlayState;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.core.axis.Axis;

/**
 * 本地音乐列表
 */
public class MusicStoreLocalMusic extends BasePopupComponent {

    private View rootView;

    private ListView listView;

    private LocalMusicAdapter adapter;

    private String filterText;

    /**
     * Be called when the fragment becomes visible or invisible
     */
    private boolean visibleToUser;

    /**
     * 是否横屏、全屏
     */
    protected boolean landscape;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once, at creation. A later rotation does not change the style
        // already chosen.
        landscape = getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.translucent_micgragment);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshMuiscInfoState reads this flag and ignores events while it is false.
        this.visibleToUser = isVisibleToUser;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musicstore_localmusic, container, false);
        initViews(rootView);
        return rootView;
    }

    void initViews(View rootView) {
        // The title buttons are looked up through the field rather than the parameter, so
        // onCreateView must assign the field before calling this.
        this.rootView.findViewById(R.id.titlebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.local_muisc_list);
        adapter = new LocalMusicAdapter(getContext());
        adapter.setFilterText(filterText);
        listView.setAdapter(adapter);

        // The core's list is fetched synchronously and shown at once. The loading view is shown as
        // well, and it is hidden when onRequestLocalMusicList runs.
        List<MusicInfo2> musicList = Axis.INSTANCE.getService(IMusicStoreCore.class)
                .getLocalMusicList(2000L, Long.MAX_VALUE);
        showLoading(true);
        Axis.INSTANCE.getService(IMusicStoreCore.class).addUserTalkSongMusicToList(createEmptyList());
        adapter.setMusicList(musicList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                MLog.info("MusicStoreLocalMusic", "onItemClick");
                // Positions with no item return null and the click is ignored.
                MusicInfo2 musicInfo = adapter.getMusicInfo(position);
                if (musicInfo != null) {
                    adapter.handleItemClick(musicInfo);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.info("MusicStoreLocalMusic", "onItemLongClick");
                final MusicInfo2 musicInfo = adapter.getMusicInfo(position);
                // Only user-recorded items can be deleted. Returning true consumes the long press,
                // while false leaves other rows to normal click handling.
                if (musicInfo != null && musicInfo.isUserRecord) {
                    confirmDelete(musicInfo);
                    return true;
                }
                return false;
            }
        });
        this.rootView.findViewById(R.id.titlebar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditLauncher.launch(getActivity());
                MusicReporter.reportRightButtonClick();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 确认删除本地的某个音乐项
     * @param localMusic
     */
    private void confirmDelete(final MusicInfo2 localMusic) {
        getDialogManager().showOkCancelDialog(getString(R.string.music_confirm_deletion),
                getString(R.string.confirm_deletion), getString(R.string.think_a_little),
                true, true,
                new DialogManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOk() {
                        // All deletion steps share one try block, so a failure at any step skips
                        // the steps after it and is only logged. The delete event is posted first,
                        // so listeners hear of it even if removing the file fails.
                        try {
                            Sly.Companion.postMessage(new MusicDeleteEvent(localMusic));
                            adapter.getMusicList().remove(localMusic);
                            adapter.notifyDataSetChanged();
                            Axis.INSTANCE.getService(IMusicStoreCore.class)
                                    .getLocalMusicList(2000L, Long.MAX_VALUE)
                                    .remove(localMusic);

                            // Playback of the item is stopped before its file is deleted.
                            Axis.INSTANCE.getService(IMusicStoreCore.class)
                                    .playMusic(localMusic.musicPath, false);
                            boolean result = FileUtil.delete(localMusic
                                    .musicPath);
                            MLog.info("MusicStoreLocalMusic", "delete file ret =" + result);
                        } catch (Throwable ex) {
                            MLog.error("MusicStoreLocalMusic", "ex=" + ex);
                        }
                    }

                });

    }

    /**
     * 刷新本地音乐列表事件
     * @param event
     */
    @MessageBinding
    public void onRequestLocalMusicList(LocalMusicListEvent event) {
        List<MusicInfo2> musicList = event.getMusicList();
        hideStatus();
        // adapter is null until onCreateView runs. An event that arrives earlier only hides the
        // status view.
        if (adapter != null) {
            adapter.setMusicList(musicList);
            if (adapter.getCount() == 0) {
                showNoData(rootView, R.drawable.none_list, getString(R.string.music_local_no_data));
            }
        }
    }

    /**
     * 更新音乐列表
     * @param event 音乐信息状态事件
     */
    @MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent event) {
        boolean isLocal = event.isRefresh();
        MLog.info("MusicStoreLocalMusic", "jdoe-musicstore refreshMuiscInfoState isLocal = %b, visibleToUser = %b"
                , isLocal, visibleToUser);
        if (!visibleToUser) {
            return;
        }
        // An event with isRefresh true leaves the rows unchanged. false resets every row to NORMAL
        // in memory only, without writing back to the core, and redraws the list.
        if (adapter != null && !isLocal) {
            List<MusicInfo2> musicList = adapter.getMusicList();
            for (MusicInfo2 musicInfo : musicList) {
                musicInfo.playState = PlayState.NORMAL;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View.OnClickListener getRetryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned list is not used here. The adapter's contents change only through
                // onRequestLocalMusicList.
                Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(2000L, Long.MAX_VALUE);
            }
        };
    }

    /**
     * 创建空的音乐列表。
     * @return 空的音乐列表
     */
    private List<MusicInfo2> createEmptyList() {
        return new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // Each row still marked PLAY is set to NORMAL and stopped by calling playMusic with false
        // on its local path, the same path used when deleting.
        List<MusicInfo2> musicInfo2List = adapter.getMusicList();
        for (int i = 0; i < musicInfo2List.size(); i++) {
            MusicInfo2 musicInfo = musicInfo2List.get(i);
            if (musicInfo.playState == PlayState.PLAY) {
                musicInfo.playState = PlayState.NORMAL;
                Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicPath, false);
            }
        }
        super.onDestroy();
    }
}
