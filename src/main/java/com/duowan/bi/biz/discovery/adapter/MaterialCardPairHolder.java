/*
 * Binds a feed row with up to two material cards, taken from the first two entries of the item's
 * value slot 4. Each filled cell carries its MaterialItem in its tag, so one click listener serves
 * both cells and reads which item was tapped. A tap updates the shared ClickStat timing, reports
 * it, opens the image viewer, logs a recommendation-click event and, when the context is a
 * MaterialEditActivity, finishes that activity.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;
import android.view.View;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;

public class MaterialCardPairHolder extends BaseMomentHolder {
    private MaterialCardCellLayout cellOne;
    private MaterialCardCellLayout cellTwo;

    MaterialCardPairHolder(Context context, ExtendedMomentAdapter adapter) {
        super(context, adapter);
    }

    /**
     * Must run before bindData, which uses both cells; it also stores this holder in the row's tag
     * for reuse.
     */
    public void initViews(View view) {
        cellOne   = view.findViewById(R.id.material_card_cell_one);
        cellTwo   = view.findViewById(R.id.material_card_cell_two);

        view.setTag(this);
    }

    public void bindData(FeedItem item, int position) {
        // Placeholders are reset on every bind because the view may be recycled.
        cellOne.setPlaceholderImage(R.color.bg_list_img_default_color);
        cellTwo.setPlaceholderImage(R.color.bg_list_img_default_color);



        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object value = view.getTag();
                if (value instanceof MaterialItem) {
                    MaterialItem item = (MaterialItem) value;
                    // Adds the milliseconds since ClickStat.startTime to the stored duration and
                    // divides by 1000 using integer division; for example 2500 ms elapsed plus a
                    // stored 500 gives 3000 / 1000 = 3.
                    ClickStat.duration = ((System.currentTimeMillis() - ClickStat.startTime) + ClickStat.duration) / 1000L;
                    StatMaster.report(new ClickStat(item.bi_id, 4, (int) ClickStat.duration, 0));
                    ClickStat.reported = true;
                    ImageViewerLauncher.launch(context, item, null, 4, 0);

                    StatisticsUtil2.onEvent(context, "RecommendedMaterialClick");
                    if (context instanceof MaterialEditActivity) {
                        ((MaterialEditActivity)context).finish();
                    }
                }
            }
        };
        MaterialItem[] materialItems = ((MaterialItem[]) item.getValue(4));
        // A null or empty array hides both cells.
        if (materialItems == null || materialItems.length == 0) {
            cellOne.setVisibility(View.GONE);
            cellTwo.setVisibility(View.GONE);
          
        } else {
            MaterialItem oneItem = null;
            MaterialItem twoItem = null;
            int materialItemCount = materialItems.length;
            if (materialItemCount > 0) {
                oneItem = materialItems[0];
                cellOne.setTag(oneItem);
                cellOne.setOnClickListener(clickListener);
            }

            // With one item, twoItem stays null and cellTwo.bindData receives null.
            if (materialItemCount > 1) {
                twoItem = materialItems[1];
                cellTwo.setTag(twoItem);
                cellTwo.setOnClickListener(clickListener);
            }


            cellOne.bindData(oneItem, false);
            cellTwo.bindData(twoItem, false);


        }
    }
}
