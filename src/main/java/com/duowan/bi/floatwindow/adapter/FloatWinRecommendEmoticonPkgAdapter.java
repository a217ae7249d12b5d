/*
 * Binds recommended emoticon packages into the same fixed-height, six-per-row cells used for the
 * user's packages, showing a cover from fcover and the tag name. Sizes are computed once in the
 * constructor and applied to each cell on bind.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.entity.KbRecommendEmoticonPkg;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class FloatWinRecommendEmoticonPkgAdapter extends BaseQuickAdapter<KbRecommendEmoticonPkg, BaseViewHolder> {

    public final int topMargin;
    public final int sideMargin;
    public final int itemHeight;

    public FloatWinRecommendEmoticonPkgAdapter(Context context) {
        super(R.layout.float_win_recomment_emoticon_pkg_item_layout);
        ScreenUtil.dip2px(context, 10f);
        sideMargin = ScreenUtil.dip2px(context, 3.5f);
        topMargin = ScreenUtil.dip2px(context, 7f);
        // E.g. a 1080 px display at density 3 gives (1080 − 102) / 6 + 21 = 184 px, top margin
        // included.
        itemHeight = ((ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(context, 34f)) / 6) + topMargin;
    }

    @Override
    protected void convert(BaseViewHolder helper, KbRecommendEmoticonPkg item) {

        View view = helper.getConvertView();

        // Height and margins are set on every bind, so each cell takes the shared size whatever
        // values the inflated layout carried.
        RecyclerView.LayoutParams layoutParams =  (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.height = itemHeight;
        layoutParams.leftMargin = layoutParams.rightMargin = sideMargin;
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);

        SimpleDraweeView simpleDraweeView = helper.getView(R.id.emoticon_pkg_cover);

        ImageSelectorUtil.loadImage(simpleDraweeView, item.fcover);
        helper.setText(R.id.emoticon_pkg_name, item.tag_name);
    }
}
