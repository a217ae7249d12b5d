/*
 * Binds each emoticon package to a grid cell that shows only its cover image. The image is forced
 * to a square whose side is 32 dp, converted to pixels once in the constructor, and is loaded from
 * the package's cover address.
 */
package com.duowan.bi.biz.comment.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class EmojiAdapter extends BaseQuickAdapter<EmoticonPackageBean, BaseViewHolder> {

    private final int coverSize;

    public EmojiAdapter(Context context) {
        super(R.layout.comment_emoji_item_layout);
        coverSize = ScreenUtil.dip2px(context, 32f);
    }

    @Override protected void convert(BaseViewHolder helper, EmoticonPackageBean item) {
        SimpleDraweeView coverImage = helper.getView(R.id.fw_emoji_keyboard_sdv);
        
        // The cast requires the item layout to place the cover inside a RelativeLayout. Writing
        // the params back applies the size to recycled cells as well as new ones.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)coverImage.getLayoutParams();
        layoutParams.width=layoutParams.height=coverSize;
        coverImage.setLayoutParams(layoutParams);
        
        ImageSelectorUtil.loadImage(coverImage, item.mCover);
    }
}
