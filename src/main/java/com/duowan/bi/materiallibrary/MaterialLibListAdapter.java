/*
 * Binds image items to a grid of MaterialLibPicLayout cells. Each cell is tagged with its position
 * in the data list and uses the adapter as its click listener. A click opens
 * MaterialPreviewActivity over the full data list at that position, but only if the click listener
 * returns preview data.
 */
package com.duowan.bi.materiallibrary;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.duowan.bi.materiallibrary.view.MaterialLibPicLayout;

import java.util.ArrayList;

public class MaterialLibListAdapter extends BaseQuickAdapter<TuKuDetail, MaterialLibListAdapter.ViewHolder>
    implements View.OnClickListener {

    private IItemClickLoadMoreData clickListener;
    private Activity activity;
    private String imageProgress;

    public MaterialLibListAdapter(Activity activity, String imageProgress) {
        super(R.layout.material_lib_list_item_layout);
        this.activity = activity;
        this.imageProgress = imageProgress;
    }

    public void setClickListener(IItemClickLoadMoreData clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the data position stored by bindPicLayout; it is keyed by the layout id so
        // other view tags are not overwritten.
        Object object = v.getTag(R.layout.material_lib_list_item_layout);
        if (object != null && mData.size() > 0) {
            MorePreviewData previewData = null;
            if (this.clickListener != null) {
                previewData = this.clickListener.getMorePreviewData();
            }
            // Without a listener, or when it returns null, the click does nothing.
            if (previewData != null) {
                MaterialPreviewActivity.start(activity, (ArrayList) mData, (int) object, previewData, imageProgress);
            }
        }
    }

    private void bindPicLayout(MaterialLibPicLayout picLayout, int position) {
        picLayout.setTag(R.layout.material_lib_list_item_layout, position);
        picLayout.setOnClickListener(this);
    }

    @Override
    protected void convert(ViewHolder holder, TuKuDetail item) {
        if (item != null) {
            holder.picLayout.setDetail(item);
            // Header rows come before data rows, so they are subtracted. For example, with one
            // header, layout position 3 maps to data index 2.
            int position = holder.getLayoutPosition() - getHeaderLayoutCount();
            bindPicLayout(holder.picLayout, position);
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        MaterialLibPicLayout picLayout;

        ViewHolder(View view) {
            super(view);
            picLayout = view.findViewById(R.id.material_lib_pic);
            view.setTag(this);
        }
    }


    /**
     * Implemented by the host so the adapter can get preview data when an item is clicked.
     */
    interface IItemClickLoadMoreData {
        MorePreviewData getMorePreviewData();
    }
}
