/*
 * Binds media rows whose cover may not exist yet because it is still being produced by a one-key
 * making task. If the item already has an origin address, the cover loads at once. Otherwise the
 * drawee view receives the task stored in the item's extras and reports a result through a
 * listener. The listener writes the produced file back into the item and loads it. The check box
 * and the touch handling are the same as in ResourceAdapter, and the optional adapter callback
 * brackets each bind.
 */
package com.duowan.bi.biz.comment.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.utils.OneKeyMakingTask;
import com.duowan.bi.utils.NameValidator;
import com.duowan.bi.view.DouTuMakingDraweeView;

import java.io.File;
import java.util.List;

public class OnKeyMakingResourceAdapter extends ResourceAdapter implements View.OnClickListener {

    /**
     * Opaque key kept for callers; nothing in this adapter reads it.
     */
    private String taskKey;

    public OnKeyMakingResourceAdapter(Fragment f, RecyclerView recyclerView,
                                      @Nullable List<CommentMediaItem> data) {
        super(f, recyclerView, R.layout.onekey_making_resource_item_layout, data);
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getTaskKey() {
        return taskKey;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentMediaItem item) {
        // Loaded once per adapter instance on first bind, then reused for every row.
        if (placeholderDrawable == null) {
            placeholderDrawable = helper.getConvertView().getContext().getResources().getDrawable(R.drawable.ic_media_player_70);
        }
        if (adapterCallback != null)
            adapterCallback.onPreConvert(helper, item);
        final DouTuMakingDraweeView coverView = helper.getView(R.id.video_cover_draweeview);
        coverView.setTag(item);
        coverView.setClickable(true);
        coverView.setLongClickable(true);
        coverView.setOnTouchListener(new ResourceTouchListener(recyclerView, item, getCallBack()));
        // 如果有封面直接加载
        if (item.getOriginUri() != null) {
            coverView.setTaskInfo(null);
            loadCoverImage(coverView, item.getOriginUri());
        } else {
            // Clears any cover left from the item this recycled view showed before.
            coverView.setImageURI((Uri) null);

            coverView.setOnResultListener(new DouTuMakingDraweeView.OnResultListener() {
                @Override
                public void onResult(OneKeyMakingTask.KeyMakingItem result) {
                    OneKeyMakingTask.KeyMakingItem task = coverView.getTaskInfo();
                    // The view is recycled, so a result arriving for a task it no longer holds
                    // fails this url and text comparison and is dropped.
                    if (task != null && NameValidator.isEqual(task.url, result.url) && NameValidator.isEqual(task.text, result.text)) {
                        // Setting both local and origin addresses to the produced file makes the
                        // next bind of this item take the direct-load branch.
                        item.setLocalUri(Uri.fromFile(new File(result.localPath)));
                        item.setOriginUri(item.getLocalUri());
                        loadCoverImage(coverView, item.getOriginUri());
                    }
                }
            });
            // The task is looked up in the item's extras by the KeyMakingItem class name. It
            // becomes the reference that onResult compares results against.
            coverView.setTaskInfo((OneKeyMakingTask.KeyMakingItem) item.getExtra(OneKeyMakingTask.KeyMakingItem.class.getName()));
        }

        final CheckBox checkBox = helper.getView(R.id.check_box);
        checkBox.setTag(item);
        // A row counts as checked only when its index is 0.
        checkBox.setChecked(item.getIndex() == 0);
        checkBox.setOnCheckedChangeListener(this);

        if (adapterCallback != null)
            adapterCallback.onConvertEnd(helper, item);
    }

}
