/*
 * Binds material cards and ads into one card list. Item types 0, 1 and 2 share one layout; the
 * type only picks the bind path in convert. Ad objects are appended to adItems through
 * appendItems, and an ad item's action field is used as an index into that list. lastLoadedAdIndex
 * tracks the highest index bound so far, so getUnloadedCount can report how many appended ads have
 * not yet been shown. Each data-changing override recomputes mixedContent, which is passed to
 * every normal card. Clicks are dispatched from a view tag keyed by the layout id, and spin-ad
 * clicks carry the raw coordinates captured in onTouch.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.entity.MaterialItem;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.ad.AdHolder;
import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.MaterialCardADCellLayout;
import com.duowan.bi.view.PaddingBaseQuickAdapter;
import com.dralavo.commonutil.util.LogUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialCardRecyclerViewAdapter extends PaddingBaseQuickAdapter<MaterialItem, BaseViewHolder> implements View.OnClickListener, LifecycleObserver, View.OnTouchListener {
    /**
     * Passed to each cell's bindData; recomputed from the whole data list after every data change.
     */
    protected boolean mixedContent;
    /**
     * Defaults to 4; handleItemClick reports the extra Hiido statistic only for type 4.
     */
    protected int listType;
    protected int channelId;
    private Context context;
    private boolean useDirectOpen;
    private final List<AdHolder> adItems = new ArrayList<>();
    /**
     * Highest adItems index bound to a cell so far; -1 means none has been bound.
     */
    private int lastLoadedAdIndex = -1;
    private String statPage;
    /**
     * These four coordinates are shared by every spin-ad cell, so a click always reads the most
     * recent touch seen by any of them.
     */
    private float touchDownX = 0f;
    private float touchDownY = 0f;
    private float touchUpX = 0f;
    private float touchUpY = 0f;

    public MaterialCardRecyclerViewAdapter(Context context, int listType, int nd) {
        // The delegated constructor resets listType to 4, so it is assigned here afterwards.
        this(context, nd, false);
        this.listType = listType;
    }

    public MaterialCardRecyclerViewAdapter(Context context, int nd) {
        this(context, nd, false);
    }

    public MaterialCardRecyclerViewAdapter(Context context, int nd, boolean useDirectOpen) {
        // Starts with no data. The value nd becomes channelId, and direct opening is off unless
        // the three-argument form asks for it.
        super(null);
        this.listType = 4;
        this.mixedContent = false;
        channelId = 0;
        addItemType(0, R.layout.material_list_card_single_item_layout);
        addItemType(1, R.layout.material_list_card_single_item_layout);
        addItemType(2, R.layout.material_list_card_single_item_layout);
        this.context = context;
        this.channelId = nd;
        this.useDirectOpen = useDirectOpen;
    }

    @Override
    public void setNewData(@Nullable List<MaterialItem> data) {
        super.setNewData(data);

        // The flags are recomputed after the replacement, so they describe the new list.
        this.updateMediaFlags(data);
    }

    @Override
    public void addData(@NonNull Collection<? extends MaterialItem> newData) {
        super.addData(newData);

        // Uses the full data list rather than newData alone, because the flag describes the whole
        // list.
        this.updateMediaFlags(this.getData());
    }

    @Override
    public void addData(int position, @NonNull Collection<? extends MaterialItem> newData) {
        super.addData(position, newData);

        this.updateMediaFlags(this.getData());
    }

    @Override
    public void addData(int position, @NonNull MaterialItem data) {
        super.addData(position, data);

        this.updateMediaFlags(this.getData());
    }

    public void setStatPage(String page) {
        this.statPage = page;
    }

    // content counts as mixed unless it is all gif, all video, or only gif and video
    private void updateMediaFlags(List<MaterialItem> items) {
        if (items != null) {
            int size = items.size();
            int videoCount = 0;
            int gifCount = 0;

            for (MaterialItem item : items) {
                if (item != null) {
                    if ("video".equalsIgnoreCase(item.bi_cate_type)) {
                        ++videoCount;
                    } else if ("gif".equalsIgnoreCase(item.bi_cate_type)) {
                        ++gifCount;
                    }
                }
            }

            // For example, 4 gif and 6 video items out of 10 are not mixed, but 4 gif, 5 video and
            // 1 other item are mixed. An empty list counts as not mixed. Null entries count toward
            // size but toward neither type, so any null makes the list mixed. A null list leaves
            // the flag unchanged.
            this.mixedContent = !(gifCount == size ||
                                    videoCount == size || gifCount + videoCount == size);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MaterialItem materialItem) {
        // The adapter position drives both the item padding and the exposure statistics reported
        // by the bind methods.
        int i = baseViewHolder.getAdapterPosition();
        final MaterialCardADCellLayout view = (MaterialCardADCellLayout) baseViewHolder.getView(R.id.material_card_cell);
        super.applyItemPadding(i, view);
        view.setVisibility(View.VISIBLE);
        // Any unknown type falls back to the normal item binding.
        switch (materialItem.getItemType()) {
            case 0: {
                this.bindItem(view, materialItem, i);
                break;
            }
            case 1: {
                this.bindNativeAd(view, materialItem, i);
                break;
            }
            case 2: {
                this.bindSpinAd(view, materialItem, i);
                break;
            }
            default: {
                this.bindItem(view, materialItem, i);
            }
        }

    }

    /**
     * Wraps each non-null object in an AdHolder carrying the shared ready flag. Nulls are skipped,
     * so an ad's index counts only the non-null objects appended before it. The refresh count is
     * inclusive: a start of 5 and an end of 9 redraw 5 rows. Any exception is printed and
     * swallowed.
     */
    public void appendItems(List<?> items, boolean ready, int positionStart, int positionEnd) {
        try {
            if (items != null && items.size() != 0) {
                for (Object item : items) {
                    if (item != null) {
                        AdHolder holder = new AdHolder();
                        holder.content = item;
                        holder.ready = ready;
                        this.adItems.add(holder);
                    }
                }

                this.notifyItemRangeChanged(positionStart, positionEnd - positionStart + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<AdHolder> getAdItems() {
        return this.adItems;
    }

    /**
     * For example, with 6 ads held and lastLoadedAdIndex at 3, the count is 6 - 4 = 2.
     */
    public int getUnloadedCount() {
        return this.adItems.size() - (this.lastLoadedAdIndex + 1);
    }

    /**
     * Resets only the index and leaves adItems untouched; clearAdItems, in turn, does not reset
     * the index.
     */
    public void resetLoadedAdIndex() {
        this.lastLoadedAdIndex = -1;
    }

    public void clearAdItems() {
        this.adItems.clear();
    }

    /**
     * For a feed ad, action indexes adItems. If that slot has not been filled yet, the cell is
     * made INVISIBLE, which keeps its space. Agent ads report an exposure and store their position
     * in the plain tag, which onClick later reads for the click statistic.
     */
    private void bindItem(MaterialCardADCellLayout itemView, MaterialItem item, int position) {
        itemView.setPlaceholderImage(R.color.bg_list_img_default_color);
        if (AdUtils.isFeedAd(item)) {
            if (item.action < this.adItems.size()) {
                if (item.action > this.lastLoadedAdIndex) {
                    this.lastLoadedAdIndex = item.action;
                }
                LogUtil.debug((Object) ("i = " + item.action + ",hasLoadADIndex = " + this.lastLoadedAdIndex + ",size() = " + this.adItems.size()));
                // The content is cast to TTFeedAd, so the slot must hold one.
                itemView.bindFeedAd((TTFeedAd) this.adItems.get(item.action).content, this.adItems.get(item.action).ready, statPage, position, autoPlay);
                LogUtil.debug((Object) ("TTAD, index = " + item.action + "," + ((TTFeedAd) this.adItems.get(item.action).content).getTitle()));
            } else {
                itemView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (AdUtils.isAgentAd(item)) {
                StatisticsReporter.report("FeedAdsExposure", statPage, String.valueOf(position));
                itemView.setTag(position);
            }
            itemView.bindData(item, this.mixedContent);
            bindClickListener(itemView, item);
        }

    }

    /**
     * Binds only when action is inside adItems and that slot holds a NativeExpressADView;
     * otherwise nothing is bound, though convert has already made the cell visible.
     */
    private void bindNativeAd(MaterialCardADCellLayout itemView, MaterialItem item, int position) {
        if (item == null) {
            itemView.setVisibility(View.GONE);
        } else if (item.action >= 0 && item.action < this.adItems.size() && this.adItems.get(item.action).content instanceof NativeExpressADView) {
            if (item.action > this.lastLoadedAdIndex) {
                this.lastLoadedAdIndex = item.action;
            }
            LogUtil.debug((Object) ("i = " + item.action + ",size() = " + this.adItems.size() + ",title = " + ((NativeExpressADView) this.adItems.get(item.action).content).getBoundData().getTitle()));
            ((NativeExpressADView) this.adItems.get(item.action).content).setTag(position);
            itemView.showNativeAd((NativeExpressADView) this.adItems.get(item.action).content);

            StatisticsReporter.report("FeedAdsExposure", statPage, String.valueOf(position));
        }

    }

    private void bindSpinAd(MaterialCardADCellLayout itemView, MaterialItem item, int position) {
        itemView.setPlaceholderImage(R.color.bg_list_img_default_color);
        if (item == null) {
            itemView.setVisibility(View.GONE);
        } else if (item.action >= 0 && item.action < this.adItems.size() && this.adItems.get(item.action).content instanceof SpinAdRsp) {
            if (item.action > this.lastLoadedAdIndex) {
                this.lastLoadedAdIndex = item.action;
            }
            LogUtil.debug((Object) ("i = " + item.action + ",hasLoadADIndex = " + this.lastLoadedAdIndex + ",size() = " + this.adItems.size()));
            itemView.bindSpinAd((SpinAdRsp) this.adItems.get(item.action).content);
            bindSpinTouchListener(itemView, (SpinAdRsp) this.adItems.get(item.action).content);

        }

    }

    private void bindClickListener(MaterialCardADCellLayout view, MaterialItem item) {
        // The tag is keyed by the layout id so it does not clash with the plain position tag that
        // onClick also reads.
        view.setTag(R.layout.material_list_card_single_item_layout, item);
        view.setOnClickListener(this);
    }

    /**
     * Registers both listeners: onTouch records the coordinates, and onClick then forwards them
     * with the click.
     */
    private void bindSpinTouchListener(MaterialCardADCellLayout view, SpinAdRsp rsp) {
        view.setTag(R.layout.material_list_card_single_item_layout, rsp);
        view.setOnTouchListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.layout.material_list_card_single_item_layout);
        if (tag instanceof MaterialItem) {
            MaterialItem item = (MaterialItem) tag;
            if (AdUtils.isAgentAd(item)) {
                // An action of 2 downloads or launches an app, an action of 1 opens a URL, and any
                // other action only reports the click.
                if (item.action == 2) {
                    ApkDownloadUtils.downloadOrLaunchWithAction(this.context, item.action_url, item.app_name, item.app_package, item.class_name);
                } else if (item.action == 1) {
                    ImageViewerLauncher.openUrl(this.context, item.action_url);
                }
                StatisticsReporter.report("MainListAdsClick", "AGENT", item.bi_id);

                // Only agent ads had their position stored in the plain tag by bindItem.
                Object tagPos = v.getTag();
                if (tagPos instanceof Integer) {
                    int position = (Integer) tagPos;
                    StatisticsReporter.report("FeedAdsClick", statPage, String.valueOf(position));
                }

            } else if (AdUtils.isLinkItem(item)) {
                ImageViewerLauncher.openUrl(this.context, item.action_url);

            } else {
                this.handleItemClick(item);
            }
        } else if (tag instanceof SpinAdRsp) {
            SpinAdRsp spinItem = (SpinAdRsp) tag;
            spinItem.setOnTouchDownX(touchDownX);
            spinItem.setOnTouchDownY(touchDownY);
            spinItem.setOnTouchUpX(touchUpX);
            spinItem.setOnTouchUpY(touchUpY);
            // The coordinates copied above come from the last down and up events seen by onTouch.
            spinItem.onSpinAdRspItemClick(context, 3);
        }

    }

    private void handleItemClick(MaterialItem item) {
        if (item != null) {
            // The arithmetic is in milliseconds and then divided by 1000. For example, with a
            // stored duration of 0 and a start 12,500 ms earlier, the result is 12 after integer
            // division.
            ClickStat.duration = (System.currentTimeMillis() - ClickStat.startTime + ClickStat.duration) / 1000L;

            StatMaster.send(new ClickStat(item.bi_id, 4, (int) ClickStat.duration, this.channelId));
            ClickStat.reported = true;
            // Direct open goes by id only. Otherwise the whole item is passed when it has a
            // preview image, and just its id when it does not.
            if (this.useDirectOpen) {
                ImageViewerLauncher.openMaterialById(this.context, item.bi_id, this.listType, this.channelId, true);
            } else {
                if (!TextUtils.isEmpty(item.bi_preview_img)) {
                    ImageViewerLauncher.openMaterial(this.context, item, null, this.listType, this.channelId);
                } else {
                    ImageViewerLauncher.openMaterial(this.context, null, item.bi_id, this.listType, this.channelId);
                }
            }


            if (listType == 4)
                reportItemStat(item, String.valueOf(this.channelId));
        }
    }

    private void reportItemStat(MaterialItem item, String clickSource) {
        Property property = new Property();
        property.putString("key1", item.bi_id);
        // The position is 1-based and taken from indexOf; an item that is not found yields 0.
        property.putString("key2", String.valueOf(this.getData().indexOf(item) + 1));
        property.putString("key3", item.dispatchId);
        property.putString("key4", item.strategy);
        property.putString("key5", String.valueOf(item.score));
        property.putString("key6", clickSource);
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "13201", "0002", property);
    }

    /**
     * This value is passed to every feed-ad bind, and nothing in this class changes it from false.
     */
    private boolean autoPlay = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are screen-relative, not relative to the cell.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //获取手指按下的坐标
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //获取手指松开的坐标
            touchUpX = event.getRawX();
            touchUpY = event.getRawY();
        }


        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }
}
