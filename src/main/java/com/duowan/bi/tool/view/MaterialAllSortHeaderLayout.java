/*
 * Shows a title row that opens HotMaterialActivity and, below it, a row of three equal cells
 * filled from the hot material list. The cell row starts hidden, and loadData reveals it only
 * after a successful, non-empty answer, so a failed load leaves just the title. Each cell carries
 * its material as a view tag under R.id.tool_main_header_banner. The shared onClick reads that tag
 * back to open the viewer, so binding and clicking meet only through that key.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.HotMaterialListRsp;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.HotMaterialListRequest;
import com.duowan.bi.tool.HotMaterialActivity;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.funbox.lang.wup.CachePolicy;

/**
 * Head of the category page: the three hottest materials and a way to the whole ranking.
 */
public class MaterialAllSortHeaderLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Fixed number of slots; the cells array and both loops in loadData depend on it.
     */
    private static final int SHOWN = 3;
    private final LinearLayout cellsLayout;
    private final HotMaterialCardCellLayout[] cells = new HotMaterialCardCellLayout[SHOWN];

    public MaterialAllSortHeaderLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        TextView title = new TextView(context);
        title.setText("热门素材排行 >");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(0xff333333);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(pad, pad, pad, pad / 2);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), HotMaterialActivity.class));
            }
        });
        addView(title);
        cellsLayout = new LinearLayout(context);
        cellsLayout.setOrientation(HORIZONTAL);
        cellsLayout.setPadding(pad / 2, 0, pad / 2, pad);
        for (int i = 0; i < SHOWN; i++) {
            cells[i] = new HotMaterialCardCellLayout(context);
            cells[i].setPlaceholderImage(R.color.bg_list_img_default_color);
            cells[i].setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among the three cells.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(pad / 2, 0, pad / 2, 0);
            cellsLayout.addView(cells[i], params);
        }
        cellsLayout.setVisibility(GONE);
        addView(cellsLayout);
    }

    public void loadData() {
        // The request is tagged with this view's hashCode.
        ProtoRequest.create(hashCode(), new HotMaterialListRequest(1)).execute(CachePolicy.CACHE_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                HotMaterialListRsp rsp = response.getResponse(HotMaterialListRequest.class);
                if (response.resultCode >= 0 && rsp != null && rsp.list != null && !rsp.list.isEmpty()) {
                    for (int i = 0; i < SHOWN; i++) {
                        // With fewer than three materials the missing slots get null. For a list
                        // of two, cells[2] becomes INVISIBLE, which keeps its share of the width
                        // so the other two do not stretch. Its tag is set to null, so a tap on it
                        // does nothing.
                        MaterialItem item = i < rsp.list.size() ? rsp.list.get(i) : null;
                        cells[i].setVisibility(item == null ? INVISIBLE : VISIBLE);
                        cells[i].setTag(R.id.tool_main_header_banner, item);
                        if (item != null) {
                            cells[i].bindWithRank(item, i, true);
                        }
                    }
                    cellsLayout.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tool_main_header_banner);
        // Null tags and any other object fail this check, so cells without a material ignore taps.
        if (tag instanceof MaterialItem) {
            ImageViewerLauncher.launch(getContext(), (MaterialItem) tag, null, 4, 0);
        }
    }
}
