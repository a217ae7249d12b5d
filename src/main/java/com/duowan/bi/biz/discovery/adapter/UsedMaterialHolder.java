/*
 * Binds a row of three material cells in a moment list to the first three materials of a type-2
 * row, and opens the tapped one in the image viewer. The holder is stored in the row view's tag,
 * so the cells are looked up once and reused on every later bind.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.ImageViewerLauncher;

import java.util.List;

/**
 * The row of materials a user has used (or bought) on the profile page: the first three, each
 * opening its material. The row's value is a material list response or the list itself.
 */
public class UsedMaterialHolder extends BaseMomentHolder implements View.OnClickListener {
    private MaterialCardCellLayout[] cells;

    public UsedMaterialHolder(Context context, ExtendedMomentAdapter adapter) {
        super(context, adapter);
    }

    public static void bindOrCreate(Context ctx, ExtendedMomentAdapter adapter, View view, int viewPosition, FeedItem item) {
        UsedMaterialHolder holder;
        // A view that was bound before already carries its holder and cell references.
        if (view.getTag() instanceof UsedMaterialHolder) {
            holder = (UsedMaterialHolder) view.getTag();
        } else {
            holder = new UsedMaterialHolder(ctx, adapter);
            holder.cells = new MaterialCardCellLayout[]{
                    view.findViewById(R.id.material_card_cell_one),
                    view.findViewById(R.id.material_card_cell_two),
                    view.findViewById(R.id.material_card_cell_three)};
            view.setTag(holder);
        }
        holder.bindData(item);
    }

    @SuppressWarnings("unchecked")
    private void bindData(FeedItem item) {
        // getValue gives null unless the row is of type 2, and then every cell below hides.
        Object value = item.getValue(2);
        List<MaterialItem> materials = null;
        if (value instanceof MaterialListRsp) {
            materials = ((MaterialListRsp) value).list;
        } else if (value instanceof List) {
            materials = (List<MaterialItem>) value;
        }
        for (int i = 0; i < cells.length; i++) {
            MaterialCardCellLayout cell = cells[i];
            // With a list of two, the third cell gets null and is hidden.
            MaterialItem material = materials != null && i < materials.size() ? materials.get(i) : null;
            cell.setPlaceholderImage(R.color.bg_list_img_default_color);
            // onClick reads this tag back, and an empty cell gets no listener, so it cannot be
            // tapped.
            cell.setTag(material);
            cell.setOnClickListener(material == null ? null : this);
            cell.bindData(material, false);
            // An empty cell keeps its place, so the row's cells stay the same width.
            cell.setVisibility(material == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tags that are not a material, such as the null of an empty cell, are ignored.
        Object value = v.getTag();
        if (value instanceof MaterialItem) {
            ImageViewerLauncher.launchById(context, ((MaterialItem) value).bi_id, 4, 0, true);
        }
    }
}
