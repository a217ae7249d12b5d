/*
 * Binds a grid of material cards where each row is a plain material or feed ad (type 0), a native
 * template ad (type 1) or a SpinAdRsp ad (type 2), all drawn in one card layout. Callers push
 * loaded ads in through addItems. An ad row's action field is an index into that ad list, and
 * binding records the highest index shown in loadedAdIndex, so countRemainingAds tells how many
 * ads are still unshown. Clicks return through onClick, which reads the object stored under the
 * layout id tag and then opens a link, downloads an app, opens the detail screen or forwards the
 * click to a SpinAdRsp with touch coordinates saved by onTouch.
 */
package com.duowan.bi.biz.tool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.entity.MaterialItem;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.ad.AdHolder;
import com.duowan.bi.biz.survey.SurveyWebActivity;
import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.MaterialCardADCellLayout;
import com.duowan.bi.view.PaddingBaseQuickAdapter;
import com.duowan.bi.view.DensityUtil2;
import com.dralavo.commonutil.util.LogUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.ArrayList;
import java.util.List;

public class ToolMainMaterialAdapter extends PaddingBaseQuickAdapter<MaterialItem, BaseViewHolder> implements View.OnClickListener, LifecycleObserver, View.OnTouchListener {
    /**
     * Ads in the order addItems received them; on ad rows MaterialItem.action indexes into this
     * list.
     */
    private final List<AdHolder> adItems = new ArrayList<>();
    protected boolean showLabel = true;
    private int source = 0;
    /**
     * Highest adItems index bound so far, -1 when none; the bind methods only raise it, and
     * resetLoadedAdIndex puts it back to -1.
     */
    private int loadedAdIndex = -1;
    private boolean showAdMark = false;

    /**
     * Raw screen coordinates of the latest press and release, written by onTouch and read by
     * onClick; all cards share them, so they hold the last touch on any listened card.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private float touchUpX = 0;
    private float touchUpY = 0;

    public ToolMainMaterialAdapter(Context mContext, int source, RecyclerView rV, Lifecycle lifecycle) {
        // Starts with no data; all three row types inflate the same layout and convert chooses the
        // binding by type.
        super(null);
        addItemType(0, R.layout.material_list_card_single_item_layout);
        addItemType(1, R.layout.material_list_card_single_item_layout);
        addItemType(2, R.layout.material_list_card_single_item_layout);
        this.mContext = mContext;
        this.source = source;
    }

    /**
     * Wraps each non-null object with the shared ready flag and appends it; a null or empty list
     * returns without notifying, and any exception is printed and swallowed.
     */
    public void addItems(List<?> items, boolean ready, int positionStart, int positionEnd) {
        try {
            if (items == null || items.size() == 0) {
                return;
            }
            for (Object item : items) {
                if (item != null) {
                    AdHolder adHolder = new AdHolder();
                    adHolder.content = item;
                    adHolder.ready = ready;
                    adItems.add(adHolder);
                }
            }
            // Range is inclusive at both ends: positionStart 10 and positionEnd 14 refresh 5 rows.
            notifyItemRangeChanged(positionStart, positionEnd - positionStart + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<AdHolder> getAdItems() {
        return adItems;
    }

    /**
     * Ads not yet bound to a row: with 5 ads and loadedAdIndex 2, 5 - 3 = 2 remain; with none
     * bound, all 5 count.
     */
    public int countRemainingAds() {
        return adItems.size() - (loadedAdIndex + 1);
    }

    public void resetLoadedAdIndex() {
        loadedAdIndex = -1;
    }

    @Override
    public void onClick(View v) {
        // Cards store their model under the layout id key, so this tag tells a material card from
        // a SpinAdRsp card.
        Object tag = v.getTag(R.layout.material_list_card_single_item_layout);
        SpinAdRsp mSpinAdRsp = null;
        MaterialItem item = null;
        if (tag instanceof MaterialItem) {
            item = (MaterialItem) tag;
        } else if (tag instanceof SpinAdRsp) {
            mSpinAdRsp = (SpinAdRsp) tag;
        }

        if (item != null) {
            // Operating ads download when action is 2 and open action_url for every other action
            // value.
            if (AdUtils.isOperatingAd(item)) {
                if (item.action != 2) { // 1 = 打开 H5, 2 = 下载 APK
                    ImageViewerLauncher.openUrl(mContext, item.action_url);
                } else {
                    // 直接在应用内下载安装 APK
                    ApkDownloadUtils.downloadOrLaunchWithAction(mContext, item.action_url, item.app_name, item.app_package, item.class_name);
                }
                StatisticsUtil2.onEventWithLabel("OperatingADClick", item.action_url);
            } else if (AdUtils.isAgentAd(item)) {
                // 跳推广链接
                if (item.action == 2) {
                    // 直接在应用内下载安装 APK
                    ApkDownloadUtils.downloadOrLaunchWithAction(mContext, item.action_url, item.app_name, item.app_package, item.class_name);
                } else if (item.action == 1) {
                    // 打开 H5
                    ImageViewerLauncher.openUrl(mContext, item.action_url);
                }
                // The plain tag holds the adapter position only on agent-ad cards tagged in
                // bindNormalItem; when it is absent, FeedAdsClick is not sent.
                Object uniquePosition = v.getTag();
                if (uniquePosition instanceof Integer) {
                    StatisticsReporter.reportEvent("FeedAdsClick", "MAIN", String.valueOf(uniquePosition));
                }
                StatisticsReporter.reportEvent("MainListAdsClick", "AGENT", item.bi_id);
            } else {
                openItemDetail(item);
            }
            // Runs for every MaterialItem click, whichever branch above handled it.
            reportClickEvent(item, String.valueOf(source));
            if (source == 0) {
                StatisticsUtil2.onEvent("toolMainMaterialItemClick");
            }
        } else if (mSpinAdRsp != null) {
            // Touch coordinates saved by onTouch are handed to the ad before the click is
            // forwarded.
            mSpinAdRsp.setOnTouchDownX(touchDownX);
            mSpinAdRsp.setOnTouchDownY(touchDownY);
            mSpinAdRsp.setOnTouchUpX(touchUpX);
            mSpinAdRsp.setOnTouchUpY(touchUpY);
            mSpinAdRsp.onSpinAdRspItemClick(mContext, 3);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getRawX();
            touchUpY = event.getRawY();
        }
        // Returning false leaves the event unconsumed, so the view still raises onClick after the
        // release.
        return false;
    }

    /**
     * 绑定普通作品或外部广告作品
     */
    private void bindNormalItem(MaterialCardADCellLayout cellLayout, MaterialItem item, int position) {
        // Placeholder is set before binding so a recycled card does not briefly show its previous
        // image.
        cellLayout.setPlaceholderImage(R.color.bg_list_img_default_color);
        if (item == null) {
            cellLayout.setVisibility(View.GONE);
        } else {
            bindAdOrItem(cellLayout, item, position);
            // 广告作品曝光埋点
            if (AdUtils.isAgentAd(item)) {
                StatisticsReporter.reportEvent("MainListAdsExposure", "AGENT", item.bi_id);
                StatisticsReporter.reportEvent("FeedAdsExposure", "MAIN", String.valueOf(position));
                // Position tag lets onClick report FeedAdsClick with the same position as this
                // exposure.
                cellLayout.setTag(position);
            }
            showSurveyIfNeeded(position);
        }
    }

    /**
     * 绑定原生模板广告
     */
    private void bindNativeAd(MaterialCardADCellLayout cellLayout, MaterialItem item, int position) {
        if (item == null) {
            cellLayout.setVisibility(View.GONE);
        } else {
            // The action must be a valid adItems index pointing at a NativeExpressADView;
            // otherwise nothing is bound and the card stays visible as convert left it.
            if (item.action >= 0 && item.action < adItems.size() && adItems.get(item.action).content instanceof NativeExpressADView) {
                if (item.action > loadedAdIndex) {
                    loadedAdIndex = item.action;
                }
                LogUtil.debug((Object) ("i = " + item.action + ",size() = " + adItems.size()));
                NativeExpressADView ad = (NativeExpressADView) adItems.get(item.action).content;
                ad.setTag(position);
                cellLayout.showNativeAd((NativeExpressADView) adItems.get(item.action).content);
                StatisticsReporter.reportEvent("FeedAdsExposure", "MAIN", String.valueOf(position));
            }
        }
    }

    /**
     * 绑定 SpinAdRsp 广告
     */
    private void bindSpinAd(MaterialCardADCellLayout cellLayout, MaterialItem item, int position) {
        cellLayout.setPlaceholderImage(R.color.bg_list_img_default_color);
        if (item == null) {
            cellLayout.setVisibility(View.GONE);
        } else {
            if (item.action >= 0 && item.action < adItems.size() && adItems.get(item.action).content instanceof SpinAdRsp) {
                if (item.action > loadedAdIndex) {
                    loadedAdIndex = item.action;
                }
                LogUtil.debug((Object) ("i = " + item.action + ",hasLoadADIndex = " + loadedAdIndex + ",size() = " + adItems.size()));
                cellLayout.bindSpinAd((SpinAdRsp) adItems.get(item.action).content);
                bindSpinAdClick(cellLayout, (SpinAdRsp) adItems.get(item.action).content);
            }
        }
    }

    /**
     * Only the ad list is emptied; loadedAdIndex keeps its value until resetLoadedAdIndex runs.
     */
    public void clearItems() {
        adItems.clear();
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialItem item) {
        MaterialCardADCellLayout cellLayout = (MaterialCardADCellLayout) helper.getView(R.id.material_card_cell);
        // Adapter position counts header views; setItemMargins subtracts them to find the column.
        final int position = helper.getAdapterPosition();
        setItemMargins(position, cellLayout);
        // Reset first because an earlier bind may have left this recycled card GONE or INVISIBLE.
        cellLayout.setVisibility(View.VISIBLE);

        switch (item.getItemType()) {
            case 0:
            // Unknown types fall through to the plain binding.
            default:
                bindNormalItem(cellLayout, item, position);
                break;
            case 1:
                bindNativeAd(cellLayout, item, position);
                break;
            case 2:
                bindSpinAd(cellLayout, item, position);
                break;
        }
    }

    /**
     * 在有效位置弹出问卷调研
     *
     * @param position 位置
     */
    private void showSurveyIfNeeded(int position) {
        // Starts the survey each time the normal row at adapter position 4 is bound, provided a
        // context is set.
        if (mContext != null && position == 4) {
            SurveyWebActivity.start(mContext);
        }
    }

    private void bindAdOrItem(MaterialCardADCellLayout cellLayout, MaterialItem item, int position) {
        if (AdUtils.isTTFeedAd(item)) {
            // Same index and type check as the other ad binds, here for TTFeedAd; the holder's
            // ready flag is passed on to the card.
            if (item.action >= 0 && item.action < adItems.size() && adItems.get(item.action).content instanceof TTFeedAd) {
                if (item.action > loadedAdIndex) {
                    loadedAdIndex = item.action;
                }
                LogUtil.debug((Object) ("i = " + item.action + ",hasLoadADIndex = " + loadedAdIndex + ",size() = " + adItems.size()));
                cellLayout.bindFeedAd((TTFeedAd) adItems.get(item.action).content, adItems.get(item.action).ready, "Main", position, showAdMark);
            } else {
                // INVISIBLE rather than GONE keeps the card's slot in the grid when its ad is
                // missing.
                cellLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            cellLayout.bindData(item, showLabel);
            bindItemClick(cellLayout, item);
        }
    }

    private void bindItemClick(MaterialCardADCellLayout cellLayout, MaterialItem item) {
        cellLayout.setTag(R.layout.material_list_card_single_item_layout, item);
        cellLayout.setOnClickListener(this);
    }

    private void bindSpinAdClick(MaterialCardADCellLayout cellLayout, SpinAdRsp mSpinAdRsp) {
        cellLayout.setTag(R.layout.material_list_card_single_item_layout, mSpinAdRsp);
        // Only SpinAdRsp cards get the touch listener, so only their touches update the shared
        // coordinates.
        cellLayout.setOnTouchListener(this);
        cellLayout.setOnClickListener(this);
    }


    private void openItemDetail(MaterialItem item) {
        if (item != null) {
            // Adds the time since ClickStat.startTime to the stored duration and divides by 1000:
            // startTime 10000 before now plus duration 2000 gives 12, which is written back into
            // duration.
            ClickStat.duration =
                    (System.currentTimeMillis() - ClickStat.startTime + ClickStat.duration)
                            / 1000;
            StatMaster.report(new ClickStat(item.bi_id, 4, (int) ClickStat.duration, 0));
            ClickStat.reported = true;
            // With a preview image the whole item is passed; otherwise only bi_id is passed and
            // the item argument is null.
            if (!TextUtils.isEmpty(item.bi_preview_img)) {
                ImageViewerLauncher.openMaterialDetail(mContext, item, null, 4, 0);
            } else {
                ImageViewerLauncher.openMaterialDetail(mContext, null, item.bi_id, 4, 0);
            }
        }
    }


    private void reportClickEvent(MaterialItem item, String value) {
        Property property = new Property();
        property.putString("key1", item.bi_id);
        // One-based list position: an item at index 3 reports "4", and an item not found by
        // indexOf reports "0".
        property.putString("key2", String.valueOf(getData().indexOf(item) + 1));
        property.putString("key3", item.dispatchId);
        // 算法策略
        property.putString("key4", item.strategy);
        // 算法 scores
        property.putString("key5", String.valueOf(item.score));
        // 点击来源
        property.putString("key6", value);
        // Sent under the current uid with the fixed event id and label, so every key above travels
        // in one event.
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(),
                "13201", "0002", property);
    }

    @Override
    protected void setItemMargins(final int position, View view) {
        if (view == null) {
            return;
        }
        // A spanCount of 0 leaves the margins untouched.
        if (this.spanCount != 0) {
            int currentPosition = position - getHeaderLayoutCount();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Outer columns get a fixed 12dp edge and half spacing inward: with spanCount 2 and
            // horizontalSpacing 20, index 0 gets left 12dp, right 10, and index 1 gets left 10,
            // right 12dp.
            if (currentPosition % this.spanCount == 0) {
                params.leftMargin = DensityUtil2.dip2px(12);
                params.rightMargin = this.horizontalSpacing / 2;
            } else if ((currentPosition + 1) % this.spanCount == 0) {
                params.leftMargin = this.horizontalSpacing / 2;
                params.rightMargin = DensityUtil2.dip2px(12);
            } else {
                params.leftMargin = this.horizontalSpacing / 2;
                params.rightMargin = this.horizontalSpacing / 2;
            }
            // Half the vertical spacing above and below each card, so two stacked cards end up one
            // full spacing apart.
            params.topMargin = this.verticalSpacing / 2;
            params.bottomMargin = this.verticalSpacing / 2;
        }
    }

}
