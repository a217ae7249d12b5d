package com.yy.bimodule.music.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yy.bimodule.music.R;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.widget.MusicDownloadProgressView;

import java.util.List;

/**
 * The chooser's track rows: name and singer, the play button (tag 0) and the download / apply button (tag 1) that
 * shows the track's download state and progress, and the dots while it plays.
 */
public class MusicListAdapter extends BaseQuickAdapter<MusicItem, BaseViewHolder> {

    public MusicListAdapter() {
        super(R.layout.music_choose_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicItem item) {
        helper.setText(R.id.music_name_tv, item.getName());
        helper.setText(R.id.music_singer_tv, item.getSinger());
        helper.getView(R.id.music_play_iv).setTag(0);
        helper.getView(R.id.music_progress_view).setTag(1);
        helper.addOnClickListener(R.id.music_play_iv, R.id.music_progress_view);
        MusicDownloadProgressView progressView = helper.getView(R.id.music_progress_view);
        progressView.setStatus(item.getState());
        progressView.setProgress(item.getProgress());
        helper.getView(R.id.music_run_dot_view).setVisibility(item.getMusicState() == 1 ? View.VISIBLE : View.GONE);
    }

    /** Redraws the row of the item's track. */
    public void updateItem(MusicItem item) {
        int index = getData().indexOf(item);
        if (index >= 0) {
            getData().set(index, item);
            notifyItemChanged(index + getHeaderLayoutCount());
        }
    }

    /** The track at url (a remote url or its file) is in play state playState, the others are not playing. */
    public void updatePlayState(String url, int playState) {
        List<MusicItem> items = getData();
        for (MusicItem item : items) {
            if (MusicEntryUtils.isSameMusic(url, item)) {
                item.setMusicState(playState);
            } else if (item.getMusicState() != 0) {
                item.setMusicState(0);
            }
        }
        notifyDataSetChanged();
    }

    /** The downloaded track at url is now in use (4) or no longer (2). */
    public void updateApplyState(String url, boolean applied) {
        for (MusicItem item : getData()) {
            if (TextUtils.equals(url, item.getMusicUrl())) {
                if (applied && item.getState() == 2) {
                    item.setState(4);
                } else if (!applied && item.getState() == 4) {
                    item.setState(2);
                }
            }
        }
        notifyDataSetChanged();
    }
}
