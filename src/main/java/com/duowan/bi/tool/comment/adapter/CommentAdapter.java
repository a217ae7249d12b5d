/*
 * Binds a multi-type comment list of count rows, separator rows and comment rows, caching each
 * row's binder object in the row view's tag. setMode decides which CommentHolder subclass comment
 * rows get, the favor style handed to it and the statistics source name. Comment rows log and post
 * a CommentFavorEvent after each favor result. Two @Subscribe handlers keep the list in step:
 * CommentFavorEvent copies favor data into a matching row, and EBCommentDetailChildComment drops a
 * deleted comment or a deleted child.
 */
package com.duowan.bi.tool.comment.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.tool.CountItemBinder;
import com.duowan.bi.tool.MaterialSectionViewHolder;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.tool.comment.adapter.action.ChildCommentDeleteHolder;
import com.duowan.bi.tool.comment.adapter.action.ChildCommentHolder;
import com.duowan.bi.tool.comment.adapter.action.CommentActionAdapter;
import com.duowan.bi.tool.comment.adapter.action.CommentDeleteAdapter;
import com.duowan.bi.tool.comment.adapter.action.CommentHolder;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.wup.ZB.CommentEx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentAdapter extends BaseMultiItemQuickAdapter<MaterialListComment, BaseViewHolder> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BizListType {
    }

    /**
     * Set through setMode. Values 1 to 6 select the holder class, favor style and statistics
     * source, and 0 falls through to the defaults.
     */
    protected int mode;
    /**
     * Derived from mode in setMode and handed to each comment holder through setSourceType. It
     * stays 0 until mode 1, 2, 5 or 6 is set.
     */
    protected int favorStyle;
    protected Context context;
    /**
     * Display type from the constructor, passed to every CommentHolder.bind call.
     */
    protected int showType;

    public CommentAdapter(Context context, int type) {
        // Starts with no data. Each addItemType links a row type to a layout: 2 comment, 1
        // separator, 0 count.
        super(null);
        addItemType(2, R.layout.material_edit_list_comment_item);
        addItemType(1, R.layout.material_edit_list_separate_item);
        addItemType(0, R.layout.material_edit_list_comment_count_item);
        this.context = context;
        this.showType = type;
    }

    protected ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Modes 1 and 2 give favor style 3, modes 3 and 4 give 0, and modes 5 and 6 give 4. Any other
     * mode keeps the previous style. Set the mode before rows are bound, because a holder is
     * created from mode only when a row view has none cached.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1 || mode == 2) {
            favorStyle = 3;
        } else if (mode == 3 || mode == 4) {
            favorStyle = 0;
        } else if (mode == 5 || mode == 6) {
            favorStyle = 4;
        }
    }

    /**
     * Reuses the MaterialSectionViewHolder cached in the view's tag, or creates and caches one. A
     * null item hides the view instead of binding it.
     */
    protected View bindSeparatorItem(int position, View convertView, MaterialListComment comment) {
        MaterialSectionViewHolder viewHolder;
        if (convertView.getTag() instanceof MaterialSectionViewHolder) {
            viewHolder = (MaterialSectionViewHolder) convertView.getTag();
        } else {
            viewHolder = new MaterialSectionViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        }
        if (comment != null) {
            viewHolder.bindComment(comment, position);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Subscribe
    public void onEventMainThread(CommentFavorEvent event) {
        if (event == null) {
            return;
        }
        if (event.hashCode() == this.hashCode()) {
            return;
        }

        if (event.comment == null) {
            return;
        }
        for (int position = 0, count = getData().size(); position < count; position++) {
            MaterialListComment commentItem = getData().get(position);
            if (commentItem == null) {
                continue;
            }
            CommentEx itemComment = commentItem.comment;
            if (itemComment == null) {
                continue;
            }

            if (itemComment.lComId == event.comment.lComId) {
                // Count and operate state are copied first, so rows whose view is not attached
                // show the new values when bound, and the holder draws the new values.
                itemComment.iFavorNum = event.comment.iFavorNum;
                itemComment.iOperate = event.comment.iOperate;
                View itemView = getItemView(position);
                if (itemView == null) {
                    return;
                }
                Object tag = itemView.getTag();
                if (tag == null) {
                    return;
                }
                // A matching row whose tag is not a CommentHolder only gets the copied data and is
                // not redrawn here.
                if (!(tag instanceof CommentHolder)) {
                    return;
                }
                ((CommentHolder) tag).bind(this, commentItem, position, showType);
                return;
            }
        }
    }

    /**
     * The layout position adds the header count to the data position. Returns null when there is
     * no RecyclerView, the row is not laid out, or the lookup throws.
     */
    public View getItemView(int position) {
        View childView = null;
        try {
            if (getRecyclerView() != null) {
                // getLayoutManager returning null throws inside the try, so that case also gives
                // null. For example, data position 3 with one header looks up layout position 4.
                childView = getRecyclerView().getLayoutManager().findViewByPosition(position + getHeaderLayoutCount());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return childView;
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialListComment item) {
        // The position comes from indexOf, so it is the first index holding an equal item, or -1
        // if the item is not in the data.
        int position = getData().indexOf(item);
        View convertView = helper.convertView;
        switch (item.getItemType()) {
            case 0:
                bindCountItem(position, convertView, item);
                break;
            case 1:
                bindSeparatorItem(position, convertView, item);
                break;
            case 2:
                bindCommentHolder(position, convertView, item, showType);
                break;
            default:
                // Any type other than 0, 1 or 2 is bound as a separator row.
                bindCommentItem(position, convertView, item);
                break;
        }
    }

    protected View bindCommentItem(int position, View convertView, MaterialListComment comment) {
        return bindSeparatorItem(position, convertView, comment);
    }

    /**
     * Mode 1 calls the count binder's three-argument bind with true, and every other mode uses the
     * two-argument bind. A null item hides the view.
     */
    protected View bindCountItem(int position, View convertView, MaterialListComment comment) {
        CountItemBinder viewHolder;
        if (convertView.getTag() instanceof CountItemBinder) {
            viewHolder = (CountItemBinder) convertView.getTag();
        } else {
            viewHolder = new CountItemBinder(context, convertView);
            convertView.setTag(viewHolder);
        }
        if (comment != null) {
            if (mode == 1) {
                viewHolder.bind(comment, position, true);
            } else {
                viewHolder.bind(comment, position);
            }
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Subscribe
    public void onEventMainThread(final EBCommentDetailChildComment event) {
        if (event == null) {
            return;
        }
        if (event.hashCode() == this.hashCode()) {
            return;
        }
        if (event.comment == null) return;
        // only the first non-empty comment item is examined
        for (Iterator<MaterialListComment> it = getData().iterator(); it.hasNext(); ) {
            MaterialListComment commentHolder = it.next();
            if (commentHolder == null ||
                    commentHolder.comment == null) continue;

            if (event.comment.lComId == commentHolder.comment.lComId) {
                // Removal goes through the iterator so the loop does not throw
                // ConcurrentModificationException, and notifyDataSetChanged redraws all rows.
                it.remove();
                notifyDataSetChanged();
                break;
            } else if (commentHolder.comment.lComId == event.comment.lParentComId) {
                CommentEx comment = commentHolder.comment;
                // vChildComment must be non-null here. Only the first child with the id is
                // removed, and iChildComNum is lowered only when such a child is found.
                for (Iterator<CommentEx> childIt = comment.vChildComment.iterator(); childIt.hasNext(); ) {
                    CommentEx childComment = childIt.next();
                    if (childComment.lComId == event.comment.lComId) {
                        comment.iChildComNum -= 1;
                        childIt.remove();
                        break;
                    }

                }
                // The redraw always targets data position 0 and stops if that row is off screen or
                // has no CommentHolder tag.
                View itemView = getItemView(0);
                if (itemView == null) {
                    break;
                }
                Object tag = itemView.getTag();
                if (tag == null) {
                    break;
                }
                if (!(tag instanceof CommentHolder)) {
                    break;
                }
                {

                    ((CommentHolder) tag).bind(this, commentHolder, 0, showType);

                    break;
                }
            }
            break;
        }

        // When a single count or separator row remains, it is removed from the data and
        // loadMoreEnd ends the load-more state.
        if (getData().size() == 1) {
            MaterialListComment comment = getData().get(0);
            if (comment != null) {
                if (comment.itemType == 0 ||
                        comment.itemType == 1) {
                    getData().remove(comment);
                    loadMoreEnd();
                }
            }
        }
    }


    /**
     * Mode 1 and any unlisted mode use CommentActionAdapter, mode 2 CommentDeleteAdapter, modes 3
     * and 5 ChildCommentHolder, and modes 4 and 6 ChildCommentDeleteHolder.
     */
    protected CommentHolder createViewHolder(Context context, View convertView) {
        CommentHolder viewHolder;
        switch (mode) {
            case 1:
                viewHolder = new CommentActionAdapter(context, convertView);
                break;
            case 2:
                viewHolder = new CommentDeleteAdapter(context, convertView);
                break;
            case 3:
            case 5:
                viewHolder = new ChildCommentHolder(context, convertView);
                break;
            case 4:
            case 6:
                viewHolder = new ChildCommentDeleteHolder(context, convertView);
                break;
            default:
                viewHolder = new CommentActionAdapter(context, convertView);
                break;
        }
        return viewHolder;
    }


    /**
     * Binds the data, then the favor style, then the same click listener on the root and on each
     * content and reply view, so a tap anywhere in the row reports the whole row item. All nine
     * views must be non-null, or setOnClickListener throws.
     */
    protected View bindCommentHolder(int position, View convertView, final MaterialListComment comment, int showType) {
        CommentHolder viewHolder;
        if (convertView.getTag() instanceof CommentHolder) {
            viewHolder = (CommentHolder) convertView.getTag();
        } else {
            viewHolder = createViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        }
        if (comment != null) {
            viewHolder.bind(this, comment, position, showType);
            viewHolder.setSourceType(favorStyle);
            bindClickListener(viewHolder.rootView, comment, position);
            bindClickListener(viewHolder.contentGrid, comment, position);
            bindClickListener(viewHolder.replyOneText, comment, position);
            bindClickListener(viewHolder.replyTwoText, comment, position);
            bindClickListener(viewHolder.replyOneGrid, comment, position);
            bindClickListener(viewHolder.replyTwoGrid, comment, position);
            bindClickListener(viewHolder.replyMoreText, comment, position);
            bindClickListener(viewHolder.replyOneLayout, comment, position);
            bindClickListener(viewHolder.replyTwoLayout, comment, position);
            // A new favor callback is set on each bind. Each outcome is logged under the mode's
            // source name with the comment key plus -true or -false, then posted as a
            // CommentFavorEvent carrying this adapter's hash code.
            viewHolder.setFavorCallback(new com.duowan.bi.tool.comment.adapter.callback.OnFavorCallback() {
                @Override
                public void onFavorFail(MaterialListComment comment) {
                    if (comment != null) {
                        StatisticsUtil2.onEvent(getFavorSource(), getCommentKey(comment) + "-false");
                        EventBus.getDefault().post(new CommentFavorEvent(CommentAdapter.this.hashCode(), false, comment.comment, 1));
                    }
                }

                @Override
                public void onFavorSuccess(MaterialListComment comment) {
                    if (comment != null) {
                        StatisticsUtil2.onEvent(getFavorSource(), getCommentKey(comment) + "-true");
                        EventBus.getDefault().post(new CommentFavorEvent(CommentAdapter.this.hashCode(), true, comment.comment, 1));
                    }
                }
            });

        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Modes 1 to 4 map to fixed source names, and modes 5, 6 and any other value give an empty
     * string.
     */
    public String getFavorSource() {
        switch (mode) {
            case 1:
                return "FavorFromMaterialEdit";
            case 2:
                return "FavorFromMaterialEditCommentDetail";
            case 3:
                return "FavorFromDiscoverDetail";
            case 4:
                return "FavorFromDiscoverCommentDetail";
            default:
                return "";
        }
    }

    public String getCommentKey(MaterialListComment comment) {
        if (comment == null || comment.comment == null) {
            return "";
        }
        // For example, moment 7, comment 42, operate 1 and parent 0 give 7-42-1-0. A null row or a
        // row with no comment gives an empty key.
        return comment.comment.lMomId + "-" + comment.comment.lComId + "-" + comment.comment.iOperate + "-" + comment.comment.lParentComId;
    }

    /**
     * itemClickListener is read at click time, so a listener set after binding still receives
     * clicks, and clicks are ignored while it is null.
     */
    protected void bindClickListener(View view, MaterialListComment comment, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, comment);
                }
            }
        });
    }

    /**
     * Receives the tapped view and the row's MaterialListComment for each click wired up in
     * bindCommentHolder.
     */
    public interface ItemClickListener {
        void onItemClick(View v, MaterialListComment item);
    }

    public interface ItemLongClickListener {
        void onLongClick(View v, MaterialListComment item);
    }

    public interface OnFavorCallback {
        void onFavorSuccess(MaterialListComment comment);

        void onFavorFail(MaterialListComment comment);
    }
}
