/*
 * Shows the phone's local music in a ListView. initViews gets a first list directly from
 * IMusicStoreCore, shows the loading view, and sets that list on the adapter. A later
 * LocalMusicListEvent from Sly replaces the data and hides the loading view, or shows a no-data
 * view when the list is empty. A tap is handed to the adapter, and a long press on a user-recorded
 * item asks before deleting it. MusicInfoStateEvent and onDestroy both reset play states kept in
 * the adapter's items.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bi.baseui.basecomponent.BaseLinkFragment;
import com.bi.baseui.utils.dialog.DialogManager.OkCancelDialogListener;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.event.LocalMusicListEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends BaseLinkFragment {


	private ListView listView;
	private LocalMusicAdapter adapter;
	private View loadingView;
	private View rootView;
	private String searchKey;
	/**
	 * Set by setUserVisibleHint and read by refreshMuiscInfoState. It stays false until the hint
	 * is first delivered.
	 */
	private boolean visibleToUser;
	/**
	 * Makes only the first initViews call pass ignoreCache true. If the view is built again, the
	 * call passes false.
	 */
	private boolean firstLoad = true;

	public static LocalMusicFragment newInstance() {
		return new LocalMusicFragment();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_local_music_store, container, false);
		initViews(rootView);
		return rootView;
	}

	void initViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.local_muisc_list);

		adapter = new LocalMusicAdapter(getContext());
		adapter.setSearchKey(searchKey);
		listView.setAdapter(adapter);
		List<MusicInfo2> musicInfoList = tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(2000, Long.MAX_VALUE, firstLoad);
		firstLoad = false;

		loadingView = rootView.findViewById(R.id.loading_text);
		// The loading view stays up even though data is set below. It is hidden only when
		// onRequestLocalMusicList calls hideStatus.
		showLoading();

		// An empty list is passed here, because createEmptyUserTalkList always returns a new empty
		// ArrayList.
		tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).addUserTalkSongMusicToList(createEmptyUserTalkList());
		adapter.setData(musicInfoList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MLog.info("LocalMusicFragment", "onItemClick");
				// getMusic can return null, and in that case the tap does nothing.
				MusicInfo2 musicInfo2 = adapter.getMusic(position);
				if (null != musicInfo2) {
					adapter.handleItemClick(musicInfo2);
				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MLog.info("LocalMusicFragment", "onItemLongClick");
				MusicInfo2 item = adapter.getMusic(position);
				// Only items with isUserRecord can be deleted. Returning true consumes the long
				// press, while false lets normal handling go on.
				if (item != null && item.isUserRecord) {
					deleteLocalMusic(item);
					return true;
				}
				return false;

			}
		});
	}

	@Override
	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public synchronized void hideStatus() {
		super.hideStatus();
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void deleteLocalMusic(final MusicInfo2 musicInfo) {
		getDialogManager().showOkCancelDialog(getString(R.string.music_confirm_deletion),
				getString(R.string.confirm_deletion),
				getString(R.string.think_a_little),
				true, true,
				new OkCancelDialogListener() {
					@Override
					public void onOk() {
						// Runs in order: post MusicDeleteEvent, drop the item from the adapter and
						// refresh it, remove it from the service's list, call playMusic with its
						// path, then delete the file. If any step throws, the error is logged and
						// the steps after it are skipped.
						try {
							tv.athena.core.sly.Sly.Companion.postMessage(new MusicDeleteEvent(musicInfo));
							adapter.getData().remove(musicInfo);
							adapter.notifyDataSetChanged();
							List<MusicInfo2> musicInfos = tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(2000, Long.MAX_VALUE);
							// remove() finds the entry through MusicInfo2.equals.
							musicInfos.remove(musicInfo);
							tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicInfo.musicPath, false);
							MLog.info("LocalMusicFragment", "delete file ret =" + FileUtil.delete(musicInfo.musicPath));
						} catch (Throwable e) {
							MLog.error("LocalMusicFragment", "ex=" + e);
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}


	@tv.athena.annotation.MessageBinding
	public void onRequestLocalMusicList(LocalMusicListEvent event) {

		// An event can arrive after the fragment is detached, and getString and the views would
		// then be unusable.
		if (!isAdded())
			return;

		List<MusicInfo2> musicInfoList = event.getMusicList();
		hideStatus();

		if (adapter != null) {
			adapter.setData(musicInfoList);
			// An empty list shows the no-data view inside rootView, while the loading view is
			// already hidden.
			if (adapter.getCount() == 0) {
				showNoData(rootView, R.drawable.none_list, getString(R.string.music_local_no_data));
			}
		}
	}

	@tv.athena.annotation.MessageBinding
	public void refreshMuiscInfoState(MusicInfoStateEvent event) {
		// Play states are reset only when the fragment is visible and isRefresh() is false. In
		// that case every item goes back to NORMAL.
		boolean isLocal = event.isRefresh();
		MLog.info("LocalMusicFragment", "jdoe-musicstore refreshMuiscInfoState isLocal = %b, visibleToUser = %b", isLocal, visibleToUser);
		if (visibleToUser) {
			if (adapter != null && !isLocal) {
				for (MusicInfo2 item : adapter.getData()) {
					item.playState = IMusicStoreClient.PlayState.NORMAL;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View.OnClickListener getLoadListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned list is thrown away, so a retry only reaches the adapter through a
				// later LocalMusicListEvent.
				tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(2000, Long.MAX_VALUE, true);
			}
		};
	}

	// 用户上传音乐列表，当前为空
	private List<MusicInfo2> createEmptyUserTalkList() {
		return new ArrayList<>();
	}

	@Override
	public void onDestroy() {
		List<MusicInfo2> lst = adapter.getData();

		for (int i = 0; i < lst.size(); ++i) {
			MusicInfo2 info = lst.get(i);
			// For each entry still marked PLAY, the state is reset to NORMAL and playMusic is
			// called with that entry's path and looping off.
			if (info.playState == IMusicStoreClient.PlayState.PLAY) {
				info.playState = IMusicStoreClient.PlayState.NORMAL;
				tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(info.musicPath, false);
			}
		}

		// super.onDestroy runs last, after the play states have been reset.
		super.onDestroy();
	}
}
