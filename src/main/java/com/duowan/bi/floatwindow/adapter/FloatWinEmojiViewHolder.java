/*
 * Binds one emoji grid cell. It sets the cell's root height to the size the adapter passes, shows
 * a default drawable, then loads either the item's local file or its network image.
 */
package com.duowan.bi.floatwindow.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class FloatWinEmojiViewHolder extends BaseViewHolder {

    public FloatWinEmojiViewHolder(View view) {
        super(view);
    }

    // 设置卡片数据
    public void setData(DouTuHotImg data,int size) {
        // 重新设置高度
        View rootView = getView(R.id.fw_emoji_layout);
        // Only the height is changed; the width comes from the grid layout.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootView.getLayoutParams();
        layoutParams.height = size;
        rootView.setLayoutParams(layoutParams);

        SimpleDraweeView simpleDraweeView = getView(R.id.fw_emoji_sdv);
        // The default image is loaded first so that a null item, or a recycled cell, does not keep
        // showing the previous image.
        ImageSelectorUtil.loadResImage(simpleDraweeView, R.drawable.bi_photo_default_color_drawable_f2f2f2);

        if(data != null) {
            // 判断是本地图片
            if (data.isLocal && !TextUtils.isEmpty(data.localPath)) {
                ImageSelectorUtil.loadImage(simpleDraweeView, data.localPath);
            } else
            // 网络图片
            {
                ImageSelectorUtil.loadImage(simpleDraweeView, data.fpic);
            }
        }
    }
}
