/*
 * Binds a feed row with up to three material cards taken from the list in the item's value slot 8.
 * bindOrCreate reuses the holder found in the view's tag or creates one and calls initViews, which
 * stores it there. Each filled cell carries its MaterialItem as its tag, so one click listener
 * serves all three. A tap updates and reports ClickStat timing like the two-card row, then opens
 * the image viewer by the item's bi_id.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;
import android.view.View;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.ImageViewerLauncher;

import java.util.List;

public class MaterialCardTripleHolder extends BaseMomentHolder {
    private MaterialCardCellLayout cellOne;
    private MaterialCardCellLayout cellTwo;
    private MaterialCardCellLayout cellThree;

    public MaterialCardTripleHolder(Context context, ExtendedMomentAdapter adapter) {
        super(context, adapter);
    }

    /**
     * The first call on a view creates the holder; initViews writes it into the tag, so later
     * calls on the same view reuse it.
     */
    public static void bindOrCreate(Context ctx, ExtendedMomentAdapter adapter, View view, int viewPosition, FeedItem item) {
        MaterialCardTripleHolder holder = null;
        if (view.getTag() instanceof MaterialCardTripleHolder) {
            holder = (MaterialCardTripleHolder) view.getTag();
        } else {
            holder = new MaterialCardTripleHolder(ctx, adapter);
            holder.initViews(view);
        }
        holder.bindData(item, viewPosition);
    }

    /**
     * Must run before bindData, which uses all three cells.
     */
    public void initViews(View view) {
        cellOne = view.findViewById(R.id.material_card_cell_one);
        cellTwo = view.findViewById(R.id.material_card_cell_two);
        cellThree = view.findViewById(R.id.material_card_cell_three);

        view.setTag(this);
    }

    /**
     * Placeholders are reset on every bind because the row view may be recycled.
     */
    public void bindData(FeedItem item, int position) {
        cellOne.setPlaceholderImage(R.color.bg_list_img_default_color);
        cellTwo.setPlaceholderImage(R.color.bg_list_img_default_color);
        cellThree.setPlaceholderImage(R.color.bg_list_img_default_color);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object value = view.getTag();
                if (value instanceof MaterialItem) {
                    MaterialItem item = (MaterialItem) value;
                    // Integer division to seconds: 4200 ms elapsed since startTime with a stored
                    // duration of 800 gives 5000 / 1000 = 5.
                    ClickStat.duration = ((System.currentTimeMillis() - ClickStat.startTime) + ClickStat.duration) / 1000L;
                    StatMaster.report(new ClickStat(item.bi_id, 4, (int) ClickStat.duration, 0));
                    ClickStat.reported = true;

                    // Unlike the two-card row, this passes only the id and never finishes the host
                    // activity.
                    ImageViewerLauncher.launchById(context, item.bi_id, 4, 0, true);
                }
            }
        };
        List<MaterialItem> materialItems = (List<MaterialItem>) item.getValue(8);
        // A null or empty list hides all three cells.
        if (materialItems == null || materialItems.size() == 0) {
            cellOne.setVisibility(View.GONE);
            cellTwo.setVisibility(View.GONE);
            cellThree.setVisibility(View.GONE);
        } else {
            MaterialItem oneItem = null;
            MaterialItem twoItem = null;
            MaterialItem threeItem = null;

            // For example, with two items, cells one and two get items and listeners, while
            // threeItem stays null and cellThree.bindData receives null.
            int materialItemCount = materialItems.size();
            if (materialItemCount > 0) {
                oneItem = materialItems.get(0);
                cellOne.setTag(oneItem);
                cellOne.setOnClickListener(clickListener);
            }

            if (materialItemCount > 1) {
                twoItem = materialItems.get(1);
                cellTwo.setTag(twoItem);
                cellTwo.setOnClickListener(clickListener);
            }

            if (materialItemCount > 2) {
                threeItem = materialItems.get(2);
                cellThree.setTag(threeItem);
                cellThree.setOnClickListener(clickListener);
            }


            cellOne.bindData(oneItem, false);
            cellTwo.bindData(twoItem, false);
            cellThree.bindData(threeItem, false);
        }
    }}
