/*
 * Binds FloatWinEmojiBean items in the emoji keyboard grid. Each cell's image view is forced to a
 * 32dp square and loads item.emojiUrl, with the pixel size computed once in the constructor from
 * the context's density.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.FloatWinEmojiBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class FloatWinEmojiKeyboardAdapter extends BaseQuickAdapter<FloatWinEmojiBean, BaseViewHolder> {

    private final int iconSize;

    public FloatWinEmojiKeyboardAdapter(Context context) {
        super(R.layout.float_win_emoji_keyboard_item_layout);

        iconSize = ScreenUtil.dip2px(context,32);
    }

    @Override
    protected void convert(BaseViewHolder helper, FloatWinEmojiBean item) {
        SimpleDraweeView simpleDraweeView = helper.getView(R.id.fw_emoji_keyboard_sdv);
        // The cast requires the image view's layout params to be RelativeLayout.LayoutParams, as
        // set by the item layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)simpleDraweeView.getLayoutParams();
        // Applied on every bind so a recycled cell keeps the square size.
        layoutParams.width = layoutParams.height = iconSize;
        simpleDraweeView.setLayoutParams(layoutParams);

        ImageSelectorUtil.loadImage(simpleDraweeView, item.emojiUrl);
    }
}
