/*
 * A horizontal, drag-reorderable strip of picked comment media items, capped at maxNumber. The add
 * and remove methods change the items list, which the adapter renders directly. After each change
 * they refresh the adapter, update visibility and notify the OnActionListener. The strip hides
 * itself when the list is empty. When it has items, a posted step scrolls to the end after an add
 * and shifts the view so that a short list sits against its right edge. Each cell shows a 1-based
 * number, opens an image viewer on tap, and has a delete button.
 */
package com.duowan.bi.biz.comment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.utils.CommentBeanConverter;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.VideoCoverDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectedResourceView extends LinearLayout {

    /**
     * The adapter uses this list as its data, so every change here must be followed by a notify
     * call before the strip redraws.
     */
    ArrayList<CommentMediaItem> items = new ArrayList<>();
    private ResourceAdapter2 adapter;
    /**
     * Only addItem checks this cap. Lowering it does not drop items already held.
     */
    private int maxNumber = 9;
    private OnActionListener actionListener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Play-icon overlay, drawn only on video cells.
     */
    private Drawable placeholderDrawable;

    private OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            // A drag reorders the list, but each cell captured its position when it was bound.
            // Rebinding every cell renumbers the labels and refreshes the positions used by the
            // click listeners.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the live list, not a copy. Changing it directly skips the adapter refresh and the
     * listener calls.
     */
    public ArrayList<CommentMediaItem> getItems() {
        return items;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public OnActionListener getOnActionListener() {
        return actionListener;
    }

    public int getSize() {
        return items.size();
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private class ResourceAdapter2 extends BaseItemDraggableAdapter<CommentMediaItem, BaseViewHolder> {

        ResourceAdapter2(List<CommentMediaItem> data) {
            super(R.layout.selected_resource_item,data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, CommentMediaItem item) {
            // Read at bind time and captured by the viewer and delete click listeners below.
            final int position = helper.getAdapterPosition();
            View btnDelete = helper.getView(R.id.btn_delete);
            final TextView textView = helper.getView(R.id.textview);
            final VideoCoverDraweeView videoCoverDraweeView = helper.getView(R.id.video_cover_draweeview);
            // Source type 1 is treated as video and gets the cover overlay; any other type clears
            // the overlay.
            boolean isVideo = item.getSourceType() == 1;
            videoCoverDraweeView.setShowCoverImage(isVideo);
            videoCoverDraweeView.setCoverDrawable(isVideo ? placeholderDrawable : null);
            // The tag holds the URI last loaded into this recycled view. A null item URI leaves
            // whatever image was already there.
            Uri lastOriginFrescoUri = (Uri) videoCoverDraweeView.getTag(R.id.tag_key_fresco_simple_drawee_view_uri);
            final Uri uri = item.getOriginUri();
            if (uri != null && (lastOriginFrescoUri == null || !lastOriginFrescoUri.equals(uri))) {    // 有变化才需要重新设置，列表多次刷新不会有图片闪烁的问题
                videoCoverDraweeView.setTag(R.id.tag_key_fresco_simple_drawee_view_uri, uri);
                // Decoded at 300x300 because the cells are small thumbnails.
                ImageSelectorUtil.loadImage(videoCoverDraweeView, uri,
                        new ResizeOptions(300, 300), null, true);
            }
            videoCoverDraweeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets every item, converted at tap time, starts at this cell's
                    // index, and has its bottom buttons hidden.
                    ArrayList<ImageBean> imageBeans = CommentBeanConverter.toImageBeans(getItems());
                    ImageViewerActivity.LaunchOption launchOption = new ImageViewerActivity.LaunchOption();
                    launchOption.showBottomOperateBtn = false;
                    ImageViewerActivity.launch(v.getContext(), imageBeans, position, 0, launchOption);
                }
            });
            // Labels are 1-based: the cell at position 0 shows "1".
            textView.setText(String.format("%s", position + 1));
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeItemAt(position);
                }
            });
        }
    }

    /**
     * This is the only constructor, the one used when inflating from XML. It builds the
     * RecyclerView in code and wires dragging through ItemTouchHelper, with the cover view as the
     * drag toggle. The strip starts hidden and parked far to the left (-2000 dp); the posted step
     * in updateVisibility moves it into place once items exist.
     */
    public SelectedResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        placeholderDrawable = context.getResources().getDrawable(R.drawable.ic_media_player_70);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager);
        // Lets children draw outside the list's bounds, so a dragged cell stays visible past its
        // edge.
        recyclerView.setClipChildren(false);
        adapter = new ResourceAdapter2(items);
        recyclerView.setAdapter(adapter);
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(itemTouchHelper, R.id.video_cover_draweeview, true);
        adapter.setOnItemDragListener(dragListener);
        addView(recyclerView);
        setX(ScreenUtil.dpToPx(context,-2000.0F));
        updateVisibility(false);
    }

    public interface OnActionListener {
        void onAdd(CommentMediaItem item);

        void onRemove(int position, CommentMediaItem item);
    }


    /**
     * Rejects null and any add once the list holds maxNumber items. With the default of 9, a tenth
     * add returns false and nothing changes. Only adds pass animate=true, so only they scroll the
     * strip to the new last cell.
     */
    public boolean addItem(CommentMediaItem item) {
        if (items.size() < getMaxNumber() && item != null) {
            items.add(item);
            adapter.notifyDataSetChanged();
            updateVisibility(true);
            OnActionListener listener = this.actionListener;
            if (listener != null) {
                listener.onAdd(item);
            }
            return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return items.size() <= 0;
    }

    public boolean removeItem(CommentMediaItem item) {
        // The index is taken before removal so the listener learns where the item was. With
        // duplicates, indexOf and remove both act on the first match, so the reported index stays
        // consistent.
        int removePosition = items.indexOf(item);
        if (removePosition >= 0 && items.remove(item)) {
            adapter.notifyDataSetChanged();
            updateVisibility(false);
            OnActionListener listener = this.actionListener;
            if (listener != null) {
                listener.onRemove(removePosition, item);
            }
            return true;
        }
        return false;
    }

    public boolean containsItem(CommentMediaItem item) {
        return items.contains(item);
    }

    public boolean removeItemAt(int position) {
        // Out-of-range positions return false without touching the list or calling the listener.
        if (position >=0 && position < getSize()) {
            CommentMediaItem removeItem = items.remove(position);
            if (removeItem != null) {
                adapter.notifyDataSetChanged();
                updateVisibility(false);
                OnActionListener listener = this.actionListener;
                if (listener != null) {
                    listener.onRemove(position, removeItem);
                }
                return true;
            }
        }
        return false;
    }

    public void clearItems() {
        // Removes from the end, so each reported position is still the last index: with three
        // items the listener hears 2, then 1, then 0. The adapter is refreshed once afterwards
        // rather than once per item.
        while (!items.isEmpty()) {
            int position = items.size() - 1;
            CommentMediaItem removedItem = items.remove(items.size() - 1);
            OnActionListener listener = this.actionListener;
            if (listener != null) {
                listener.onRemove(position,removedItem);
            }
        }
        adapter.notifyDataSetChanged();
        updateVisibility(false);
    }


    /**
     * Hides the strip when it is empty. Otherwise it shows the strip and defers the rest with
     * post, so the widths read below come from the layout pass after the adapter change.
     */
    private void updateVisibility(final boolean animate) {
        if (isEmpty()) {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (animate) {
                        try {
                            // The exception is caught and printed so a failed scroll still lets
                            // the repositioning below run.
                            recyclerView.smoothScrollToPosition(getSize() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int w = recyclerView.getWidth();
                    int tw = SelectedResourceView.this.getWidth();
                    // When the list is narrower than this view, the view shifts right so the list
                    // ends at its right edge. For example, a view width of 1000, a list width of
                    // 600 and 10 px padding on each side give an X of 1000 - (600 + 10 + 10) =
                    // 380.
                    if (w < tw) {
                        SelectedResourceView.this.setX(tw - (w + getPaddingLeft() + getPaddingRight()));
                    } else {
                        // A list at least as wide as the view puts X back to 0; the check skips a
                        // redundant set.
                        if (getX() != 0) {
                            SelectedResourceView.this.setX(0);
                        }
                    }
                }
            });
        }
    }
}
