/*
 * Binds the user's emoticon packages into a grid of fixed-height cells, each with a cover, a name
 * and a collect badge. Cell height and margins are computed once in the constructor and applied
 * again on every bind.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.utils.FP;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class FloatWinMyEmojiAdapter extends BaseQuickAdapter<EmoticonBeanRsp, BaseViewHolder> {

    public final int topMargin;
    public final int sideMargin;
    public final int itemHeight;

    public FloatWinMyEmojiAdapter(Context context) {
        super(R.layout.float_win_recomment_emoticon_pkg_item_layout);
        topMargin = ScreenUtil.dip2px(context, 7f);
        ScreenUtil.dip2px(context, 10f);
        sideMargin = ScreenUtil.dip2px(context, 3.5f);

        // Six cells share the display width minus 34dp, and the top margin is added; e.g. a 1080
        // px display at density 3 gives (1080 − 102) / 6 + 21 = 184 px.
        itemHeight = ((ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(context, 34f)) / 6) + topMargin;
    }

    @Override
    protected void convert(BaseViewHolder helper, EmoticonBeanRsp item) {

        View view = helper.getConvertView();

        RecyclerView.LayoutParams layoutParams =  (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.height = itemHeight;
        layoutParams.leftMargin = layoutParams.rightMargin = sideMargin;
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);

        SimpleDraweeView simpleDraweeView = helper.getView(R.id.emoticon_pkg_cover);
        // The cover is chosen in this order: the built-in DIY cover, the favourites cover for
        // store packages, a default cover for packages with no emoticons, and otherwise the first
        // emoticon's image.
        if ("DIY".equals(item.emoticonId)) {//DIY
            ImageSelectorUtil.loadImageRes(simpleDraweeView, R.drawable.fw_diy_emoticon_pkg_cover);
        } else if (DouTuUtils.isStoreEmoticon(item.emoticonId)) {
            ImageSelectorUtil.loadImageRes(simpleDraweeView, R.drawable.fw_favour_emoticon_pkg_cover);
        } else if (FP.isEmpty(item.emoticonList)) {
            ImageSelectorUtil.loadImageRes(simpleDraweeView, R.drawable.fw_emoticon_pkg_cover);
        } else {
            ImageSelectorUtil.loadImage(simpleDraweeView, item.emoticonList.get(0).imgUrl);
        }
        helper.setText(R.id.emoticon_pkg_name, item.emoticonName);
        // The badge shows only when isCollection is exactly 1.
        helper.getView(R.id.collect_tag).setVisibility(item.isCollection == 1 ? View.VISIBLE : View.GONE);
    }
}
