/*
 * Shows search results as material cards that are always bound as plain items, with no ad list
 * behind them. Each card stores its MaterialItem under the layout id tag, and onClick reads it
 * back to open a link, download an app or open the detail screen.
 */
package com.duowan.bi.biz.tool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.entity.MaterialItem;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.MaterialCardADCellLayout;
import com.duowan.bi.view.PaddingBaseQuickAdapter;

public class ToolMainSearchAdapter extends PaddingBaseQuickAdapter<MaterialItem, BaseViewHolder> implements View.OnClickListener {

    private boolean showLabel = true;
    private int source = 0;

    /**
     * Both row types use the same layout, and convert binds them identically.
     */
    public ToolMainSearchAdapter(Context mContext, int source) {
        super(null);
        addItemType(0, R.layout.material_list_card_single_item_layout);
        addItemType(1, R.layout.material_list_card_single_item_layout);
        this.mContext = mContext;
        this.source = source;
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialItem item) {
        // The view is cast to MaterialCardADCellLayout but used only through
        // MaterialCardCellLayout methods.
        MaterialCardCellLayout cellLayout = (MaterialCardADCellLayout) helper.getView(R.id.material_card_cell);
        final int position = helper.getAdapterPosition();
        // Calls the base class margin logic directly, not an override.
        super.setItemMargins(position, cellLayout);
        cellLayout.setPlaceholderImage(R.color.bg_list_img_default_color);
        cellLayout.bindData(item, showLabel);
        bindItemClick(cellLayout, item);
    }

    @Override
    public void onClick(View v) {
        MaterialItem item = (MaterialItem) v.getTag(R.layout.material_list_card_single_item_layout);
        if (item != null) {
            // Operating ads always open action_url here, even when action is 2.
            if (AdUtils.isOperatingAd(item)) {
                ImageViewerLauncher.openUrl(mContext, item.action_url);
            } else if (AdUtils.isAgentAd(item)) {
                // 跳推广链接
                if (item.action == 2) {
                    // 直接在应用内下载安装 APK
                    ApkDownloadUtils.downloadOrLaunchWithAction(mContext, item.action_url, item.app_name, item.app_package, item.class_name);
                } else if (item.action == 1) {
                    // 打开 H5
                    ImageViewerLauncher.openUrl(mContext, item.action_url);
                }

            } else {
                openItemDetail(item);
            }
        }
        // Runs even when the tag held no item.
        if (source == 0) {
            StatisticsUtil2.onEvent("toolMainMaterialItemClick");
        }
    }

    private void bindItemClick(MaterialCardCellLayout cellLayout, MaterialItem item) {
        cellLayout.setTag(R.layout.material_list_card_single_item_layout, item);
        cellLayout.setOnClickListener(this);
    }

    private void openItemDetail(MaterialItem item) {
        if (item != null) {
            // Adds elapsed time since ClickStat.startTime to the stored duration, divides by 1000
            // and writes the result back into duration before reporting.
            ClickStat.duration =
                    (System.currentTimeMillis() - ClickStat.startTime + ClickStat.duration)
                            / 1000;
            StatMaster.report(new ClickStat(item.bi_id, 4, (int) ClickStat.duration, 0));
            ClickStat.reported = true;
            if (!TextUtils.isEmpty(item.bi_preview_img)) {
                ImageViewerLauncher.openMaterialDetail(mContext, item, null, 4, 0);
            } else {
                ImageViewerLauncher.openMaterialDetail(mContext, null, item.bi_id, 4, 0);
            }
        }
    }

}
