/*
 * List adapter for emoticon packs in which position 0 is a fixed entry for creating a new pack and
 * never reads its data item. Every other row shows the pack name with the pack's first image as
 * cover, reusing a view holder stored in the row tag.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class EmoticonPackListAdapter extends BaseListAdapter<EmoticonBeanRsp> {

    public EmoticonPackListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_detail_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // 新建表情包item
            viewHolder.nameText.setText("新建表情包");
            // Scale type is set on each bind because recycled rows switch between the create entry
            // and pack rows.
            viewHolder.coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            viewHolder.coverView.setImageResource(R.drawable.float_win_img_default_bg_shape);
            ImageSelectorUtil.loadImageRes(viewHolder.coverView, R.drawable.emoticon_detail_create_new_add_icon);
        } else {
            EmoticonBeanRsp itemRsp = getItem(position);
            viewHolder.nameText.setText(itemRsp.emoticonName);
            viewHolder.coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // The empty-pack drawable stays when the pack has no images; otherwise it is shown
            // until the first image's URL loads.
            viewHolder.coverView.setImageResource(R.drawable.emo_pkg_has_no_pics);
            if (itemRsp.emoticonList != null && itemRsp.emoticonList.size() > 0) {
                ImageSelectorUtil.loadImage(viewHolder.coverView, itemRsp.emoticonList.get(0).imgUrl);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView coverView;
        TextView nameText;

        public ViewHolder(View rootView) {
            coverView = rootView.findViewById(R.id.emoticon_cover);
            nameText = rootView.findViewById(R.id.emoticon_name);

            // Default scale type, replaced on every bind by getView.
            coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
    }
}
