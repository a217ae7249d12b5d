/*
 * Multi-type RecyclerView adapter for a feed of FeedItem rows. The constructor maps integer item
 * types to layouts, and convert switches on the type to bind each row, caching a holder in the row
 * view's tag so a recycled view reuses it instead of building a new one. From construction the
 * adapter listens on the default EventBus for comment, favor, relation, delete and share events,
 * and passes each to MomentViewHolder static helpers that find the matching moment in this
 * adapter. release must be called to unregister it and to call WupMaster.cancel with this
 * adapter's hash code.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.biz.discovery.bean.SectionTitleBean;
import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.ebevent.FavorChangeEvent;
import com.duowan.bi.ebevent.MomentDeleteEvent;
import com.duowan.bi.ebevent.MomentUpdateEvent;
import com.duowan.bi.ebevent.UserRelationChangeEvent;
import com.duowan.bi.square.view.HomepageEmoticonListLayout;
import com.duowan.bi.statistics.StatisticsReporter;
import com.funbox.lang.wup.WupMaster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unchecked")
public class ExtendedMomentAdapter extends BaseMultiItemQuickAdapter<FeedItem, BaseViewHolder> {
    private Context context;

    private View.OnClickListener itemClickListener;

    /**
     * Every view bound by bindMomentItem is added here and nothing in this class removes it;
     * because this is a set, a recycled view that is bound many times appears once.
     */
    private Set<View>                                exposedViews = new HashSet<>(); // 已绑定的动态视图
    /**
     * Handed to each MomentViewHolder and AdsMomentHolder when it is created; both constructors
     * overwrite the -2.
     */
    private int sourceType = -2;

    /**
     * Only applied when a holder is first created, so a later setFromType does not reach holders
     * that already sit in view tags.
     */
    private FromType fromType = FromType.NULL;

    /**
     * Set once a type-7 row is bound; nothing in this class resets it.
     */
    private boolean lastPositionReached = false; // 已经拉到底了

    /**
     * Starts with a null item list.
     */
    public ExtendedMomentAdapter(Context context, int sourceType) {
        this(context, sourceType, null);
    }

    public ExtendedMomentAdapter(Context context, int sourceType, ArrayList<FeedItem> items) {
        super(items);
        this.context = context;
        this.sourceType = sourceType;

        // Types 1 and 5 share moment_item, but convert only binds type 1; types 5 and 6 fall
        // through to the default branch, so their inflated layouts get no data.
        addItemType(1, R.layout.moment_item);
        addItemType(8, R.layout.extend_moment_item_custom_material_list);
        addItemType(2, R.layout.extend_moment_item_used_material_list);
        addItemType(3, R.layout.extend_moment_item_user_emoticon_list);
        addItemType(5, R.layout.moment_item);
        addItemType(0, R.layout.section_title);
        addItemType(4, R.layout.material_list_card_item_layout_wrapper);

        addItemType(6, R.layout.extend_moment_item_empty_moment_list);
        addItemType(7, R.layout.last_position_view);
        addItemType(9, R.layout.moment_ad_item);

        // Once registered, the global bus holds this adapter and calls its @Subscribe methods
        // until release unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Call when the owning screen is done with the adapter; after this no bus events reach it.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        WupMaster.cancel(Integer.valueOf(hashCode()));
    }

    /**
     * A newly posted main comment adds 1 to the comment count of the moment whose id the comment
     * carries.
     */
    @Subscribe
    public void onEventMainThread(CommentPostedEvent event) {
        //更新对应动态评论数量, +1 main comment
        MomentViewHolder.updateCommentCount(event.comment.lMomId, 1, this);
    }

    /**
     * Only type 1 lowers the count by one; events of any other type are ignored.
     */
    @Subscribe
    public void onEventMainThread(EBCommentDetailChildComment event) {
        if (event.type == 1) {
            MomentViewHolder.updateCommentCount(event.comment.lMomId, -1, this);
        }
    }

    /**
     * A negative commentId marks a favor on the moment itself; zero or above targets that comment
     * inside the moment.
     */
    @Subscribe
    public void onEventMainThread(FavorChangeEvent event) {
        if(event.commentId<0){ // moment favor
            MomentViewHolder.updateFavor(event.momId, event.favor, this);
        }
        else { // comment favor
            MomentViewHolder.updateCommentFavor(event.momId, event.commentId, event.favor, false, context, this);
        }

    }

    /**
     * Only successful favor results trigger the lookup of the moment's comment.
     */
    @Subscribe
    public void onEventMainThread(CommentFavorEvent event) {
        if (event.success) {
            MomentViewHolder.findCommentByMomId(event.momId, this);
        }
    }


    /**
     * Updates follow state for every bound moment that matches the user id.
     */
    @Subscribe
    public void onEventMainThread(UserRelationChangeEvent event) {
        MomentViewHolder.updateRelation(event.userId, event.relation, this);
    }

    /**
     * Removes the deleted moment's row from the data.
     */
    @Subscribe
    public void onEventMainThread(MomentDeleteEvent event) {
        removeMomentById(event.momId);
    }

    /**
     * A moment update is treated as one more share of that moment.
     */
    @Subscribe
    public void onEventMainThread(MomentUpdateEvent event) {
        MomentViewHolder.increaseShareCount(event.moment.lMomId, this);
    }

    /**
     * Each branch gets the row's adapter position, which holders use when binding; type 7 also
     * marks the list end as reached.
     */
    @Override
    protected void convert(BaseViewHolder helper, FeedItem item) {
        View view = helper.getConvertView();
        int viewPosition = helper.getAdapterPosition();

        switch (item.getItemType()) {
            case 0:
                bindSectionTitle(view, viewPosition, item);
                break;
            case 1:
                bindMomentItem(view, viewPosition, item);
                break;
            case 2: {
                UsedMaterialHolder.bindOrCreate(context, this, view, viewPosition, item);
            }
            break;
            case 3:
                bindEmoticonList(view, viewPosition, item);
                break;
            case 9:
                bindAdItem(view, viewPosition, item);
                break;
            case 8:
                MaterialCardTripleHolder.bindOrCreate(context, this, view, viewPosition, item);
                break;
            case 4:
                bindMaterialCardPair(view, viewPosition, item);
                break;
            case 7:
                lastPositionReached = true;
                setItemClickForwarder(view, viewPosition, item);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the title bean from value slot 0; if it is null, the recycled view keeps whatever text
     * and visibilities it had before.
     */
    private void bindSectionTitle(View view, int position, FeedItem item) {
        SectionTitleBean sectionTitle = (SectionTitleBean) item.getValue(0);
        if (sectionTitle != null) {
            ((TextView) view.findViewById(R.id.title)).setText(sectionTitle.title);
            view.findViewById(R.id.divider).setVisibility(sectionTitle.showDivider ? View.VISIBLE : View.GONE);

            // INVISIBLE keeps the button's space in the layout, unlike the divider, which is GONE
            // when hidden.
            view.findViewById(R.id.btn_more).setVisibility(sectionTitle.showMore ? View.VISIBLE : View.INVISIBLE);
            // Set on every bind, so a null listener in the bean clears any listener from an
            // earlier row.
            view.findViewById(R.id.btn_more).setOnClickListener(sectionTitle.onMoreClickListener);

        }
    }

    /**
     * On first use the holder is created, wired to the view, initialised and given the current
     * fromType; afterwards the tag returns the same holder.
     */
    private void bindMomentItem(View view, int viewPosition, FeedItem item) {
        MomentViewHolder holder = null;
        if (view.getTag() instanceof MomentViewHolder) {
            holder = (MomentViewHolder) view.getTag();
        } else {
            holder = new MomentViewHolder(context, this, sourceType);
            holder.bindViews(view);
            holder.init();
            holder.setFromType(fromType);
            view.setTag(holder);
        }

        holder.bindData(item, viewPosition);
        // Records the view so callers of getExposedViews can tell which moment views have been
        // bound.
        exposedViews.add(view);
    }
    /**
     * Same reuse pattern as bindMomentItem; the pair holder also stores itself in the tag inside
     * initViews.
     */
    private void bindMaterialCardPair(View view, int viewPosition, FeedItem item){
        MaterialCardPairHolder holder;
        if (view.getTag() instanceof MaterialCardPairHolder) {
            holder = (MaterialCardPairHolder) view.getTag();
        } else {
            holder = new MaterialCardPairHolder(context, this);
            holder.initViews(view);
            view.setTag(holder);
        }
        holder.bindData(item, viewPosition);

    }
    /**
     * Builds or reuses an AdsMomentHolder just like moment rows.
     */
    private void bindAdItem(View view, int viewPosition, FeedItem item) {
        AdsMomentHolder holder = null;
        if (view.getTag() instanceof AdsMomentHolder) {
            holder = (AdsMomentHolder) view.getTag();
        } else {
            holder = new AdsMomentHolder(context, this, sourceType);
            holder.bindViews(view);
            holder.init();
            holder.setFromType(fromType);
            view.setTag(holder);
        }
        holder.bindData(item, viewPosition);
        // Fires on every bind, so scrolling an ad row away and back reports another exposure with
        // its position.
        StatisticsReporter.reportEvent("FeedAdsExposure", "Community", String.valueOf(viewPosition));
    }

    /**
     * Value slot 3 holds the emoticon list; when it is null the layout keeps its previous list.
     */
    private void bindEmoticonList(View view, int position, FeedItem item) {
        ArrayList emoticonList = (ArrayList) item.getValue(3);
        if (emoticonList != null) {
            HomepageEmoticonListLayout userEmoticonListLayout = (HomepageEmoticonListLayout) view.findViewById(R.id.user_emoticon_layout);
            userEmoticonListLayout.setEmoticonList(emoticonList);
        }
    }

    /**
     * The listener field is read when the click happens, so a listener set after binding still
     * receives it; with none set, clicks do nothing.
     */
    private void setItemClickForwarder(View view, int viewPosition, FeedItem item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
    }

    public Set<View> getExposedViews() {
        return exposedViews;
    }

    public boolean isLastPositionReached() {
        return lastPositionReached;
    }

    /**
     * The index comes from MomentViewHolder.indexOfMoment; any result outside the data range, such
     * as a negative not-found value, leaves the list untouched.
     */
    public void removeMomentById(long momentId) {
        int position = MomentViewHolder.indexOfMoment(momentId, this);
        if (position >= 0 && position < getData().size()) {
            getData().remove(position);
            // Redraws every row, not just the removed one.
            notifyDataSetChanged();
        }
    }

    /**
     * Affects only holders created after this call.
     */
    public void setFromType(FromType fromType) {
        this.fromType = fromType;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }
}
