/*
 * Binds comment rows to three layouts chosen by row kind, and keeps favor counts and deleted
 * replies in step through EventBus. A comment row gets a holder picked by commentType when it is
 * inflated. On each bind it receives the display mode and the favor callback, and it is hidden
 * when it is a hot comment past the limit. A successful favor posts a CommentFavorEvent; received
 * favor and delete events change the matching rows in items and redraw. Setting commentType or
 * commentLimit redraws at once, while sourceType and displayMode take effect at the next bind or
 * statistics call.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.biger.BiBaseListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Iterator;

/**
 * The comment list of a moment, an emoticon package or a material (a ListView adapter). Rows are
 * MaterialListComment: 0 the count title, 1 a section title ("最新评论"), 2 a comment. The list
 * keeps in step with the other lists through the favor and delete events (those it posted itself
 * are skipped), once the page registers it with EventBus.
 */
public class MaterialEditListAdapter extends BaseListAdapter<MaterialListComment> {

    public interface ItemClickListener {
        void onItemClick(View view, MaterialListComment item);
    }

    public interface ItemLongClickListener {
        void onLongClick(View view, MaterialListComment item);
    }

    public interface OnFavorCallback {
        void onFavorSuccess(MaterialListComment item);

        void onFavorFail(MaterialListComment item);
    }

    /** Where the list is: 0 a material, 1 a moment, 2 a moment list, 3 an emoticon package. */
    protected int sourceType;
    /** Row kind: 2 moment comments, 4 and 6 replies (moment and material); 0 like 2. */
    private int commentType;
    /** The comment source sent with favors and deletes. */
    private int displayMode;
    /** At most this many hot comments are shown, or all when 0 or less. */
    private int commentLimit;
    /**
     * Taken from the first parent in getView that is a BiBaseListView; null until then.
     */
    protected BiBaseListView listView;
    private ItemClickListener itemClickListener;
    /** The rows show their own menu on a long press; this listener only lets them. */
    private ItemLongClickListener itemLongClickListener = new ItemLongClickListener() {
        @Override
        public void onLongClick(View view, MaterialListComment item) {
        }
    };

    /**
     * Passed to each comment row. On success it posts the updated comment, with this adapter's
     * hash code as the sender; failures are ignored.
     */
    private final OnFavorCallback favorCallback = new OnFavorCallback() {
        @Override
        public void onFavorSuccess(MaterialListComment item) {
            if (item != null && item.comment != null) {
                EventBus.getDefault().post(new CommentFavorEvent(MaterialEditListAdapter.this.hashCode(), true, item.comment, 0));
            }
        }

        @Override
        public void onFavorFail(MaterialListComment item) {
        }
    };

    public MaterialEditListAdapter(Context context, int sourceType) {
        super(context);
        this.sourceType = sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
        notifyDataSetChanged();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setCommentLimit(int limit) {
        this.commentLimit = limit;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    /**
     * The statistics event of a favor in this list.
     */
    public String getStatisticsEventId() {
        // Source types 1 to 3 get their own ids; 0 and any other value count as a material.
        switch (sourceType) {
            case 1:
                return "MomentCommentFavor";
            case 2:
                return "MomentListCommentFavor";
            case 3:
                return "EmoticonCommentFavor";
            default:
                return "MaterialCommentFavor";
        }
    }

    public String getStatisticsLabel(MaterialListComment item) {
        // The moment id of the comment, or an empty label when the row has no comment.
        return item == null || item.comment == null ? "" : String.valueOf(item.comment.lMomId);
    }

    /**
     * Redraws after a row's data changed (the count title's number, say).
     */
    public void refreshItem(MaterialListComment item) {
        // The row is not looked up; the whole list redraws.
        notifyDataSetChanged();
    }

    /**
     * Takes a favor result into the row of the same comment.
     */
    public void updateFavor(CommentEx target) {
        // Nothing happens before items exist or for a null result.
        if (target == null || items == null) {
            return;
        }
        // Rows match on comment id. Only the favor count and the operate state are copied, and the
        // search stops at the first match.
        for (MaterialListComment item : items) {
            if (item != null && item.comment != null && item.comment.lComId == target.lComId) {
                item.comment.iFavorNum = target.iFavorNum;
                item.comment.iOperate = target.iOperate;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CommentFavorEvent event) {
        if (event != null && event.success && event.hashCode() != hashCode()) {
            updateFavor(event.comment);
        }
    }

    /**
     * A reply deleted elsewhere: its row goes, or it leaves its parent's replies.
     */
    @Subscribe
    public void onEventMainThread(EBCommentDetailChildComment event) {
        if (event == null || event.comment == null || event.hashCode() == hashCode() || items == null) {
            return;
        }
        // An explicit iterator lets rows and replies be removed during the walk without a
        // ConcurrentModificationException.
        for (Iterator<MaterialListComment> it = items.iterator(); it.hasNext(); ) {
            MaterialListComment item = it.next();
            if (item == null || item.comment == null) {
                continue;
            }
            // A row holding the deleted comment itself is removed whole.
            if (item.comment.lComId == event.comment.lComId) {
                it.remove();
                notifyDataSetChanged();
                // Only the first match is changed; the walk ends there.
                return;
            }
            // Otherwise, the row whose comment is the deleted reply's parent loses that reply, and
            // its reply count drops by one, for example from 3 to 2.
            if (item.comment.lComId == event.comment.lParentComId && item.comment.vChildComment != null) {
                for (Iterator<CommentEx> childIt = item.comment.vChildComment.iterator(); childIt.hasNext(); ) {
                    if (childIt.next().lComId == event.comment.lComId) {
                        childIt.remove();
                        item.comment.iChildComNum -= 1;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to be below this count, and 0 to 2 fits.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MaterialListComment item = getItem(position);
        // A null row or a kind outside 0..2 falls back to a comment row; for example, kind 5 gives
        // 2.
        int type = item == null ? 2 : item.itemType;
        return type >= 0 && type <= 2 ? type : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (listView == null && parent instanceof BiBaseListView) {
            listView = (BiBaseListView) parent;
        }
        final MaterialListComment item = getItem(position);
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.material_edit_list_comment_count_item, parent, false);
                // The binder lives in the tag, so a recycled row skips inflation. The count title
                // is also told whether the source is a moment.
                convertView.setTag(new CountItemBinder(context, convertView));
            }
            ((CountItemBinder) convertView.getTag()).bind(item, position, sourceType == 1);
        } else if (type == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.material_edit_list_separate_item, parent, false);
                convertView.setTag(new MaterialSectionViewHolder(context, convertView));
            }
            ((MaterialSectionViewHolder) convertView.getTag()).bindComment(item, position);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.material_edit_list_comment_item, parent, false);
                // The holder kind is fixed when the row is inflated: reply holders for types 4 and
                // 6, moment holders otherwise. A recycled row keeps its kind.
                CommentItemViewHolder holder = commentType == 4 || commentType == 6
                        ? new ChildCommentViewHolder(context, convertView)
                        : new MomentCommentViewHolder(context, convertView);
                convertView.setTag(holder);
            }
            CommentItemViewHolder holder = (CommentItemViewHolder) convertView.getTag();
            // Set on every bind so that a changed displayMode reaches recycled rows.
            holder.setSelectedIndex(displayMode);
            holder.setFavorCallback(favorCallback);
            // Reset before binding, because a recycled row may have been hidden as over the limit.
            convertView.setVisibility(View.VISIBLE);
            holder.bind(this, item, position, 0);
            if (isOverLimit(position)) {
                convertView.setVisibility(View.GONE);
            }
        }
        // The listener is replaced on every bind so that it captures this row's item; a null item
        // gives no callback.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && item != null) {
                    itemClickListener.onItemClick(v, item);
                }
            }
        });
        return convertView;
    }

    /**
     * True for a hot comment past the limit.
     */
    private boolean isOverLimit(int position) {
        if (commentLimit <= 0) {
            return false;
        }
        // Counts hot comment rows from the top through this position, so the current row is
        // included.
        int hot = 0;
        for (int i = 0; i <= position && i < getCount(); i++) {
            MaterialListComment row = getItem(i);
            if (row != null && row.itemType == 2 && row.comment != null && row.comment.iIsHotComment == 1) {
                hot++;
            }
        }
        MaterialListComment current = getItem(position);
        // Example: with a limit of 2 and hot rows at 3, 4 and 5, the count at 5 is 3, which is
        // more than 2. So row 5 is hidden while the first two stay.
        return current != null && current.comment != null && current.comment.iIsHotComment == 1 && hot > commentLimit;
    }
}
