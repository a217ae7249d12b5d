/*
 * Binds emoticon packages to a grid of cells showing a name, a cover and a collected marker. The
 * constructor derives one cell height and the margins from the screen width. convert applies them
 * to every row's root view, so all cells share one size whatever their content. The cover is
 * chosen in a fixed order: a bundled DIY cover, a bundled favourites cover, a default cover when
 * the address is empty, otherwise the remote cover.
 */
package com.duowan.bi.biz.comment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class EmoticonPkgAdapter extends BaseQuickAdapter<EmoticonPackageBean, BaseViewHolder> {

    public final int horizontalMargin;
    public final int itemHeight;
    public final int topMargin;

    public EmoticonPkgAdapter(Context context) {
        super(R.layout.comment_emoticon_pkg_item_layout);
        ScreenUtil.dip2px(context, 10f);
        horizontalMargin = ScreenUtil.dip2px(context, 3.5f);
        topMargin = ScreenUtil.dip2px(context, 7f);
        // Six cells fit across the screen width less 34 dp. For example, 1080 px at density 3
        // gives h = 1080 - 102 = 978 and w = 163. With topMargin = 21, itemHeight = 184.
        int h = ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(context, 34f);
        int w = h / 6;
        itemHeight = w + topMargin;
    }

    @Override
    protected void convert(BaseViewHolder helper, EmoticonPackageBean item) {
        View rootView = helper.getConvertView();
        // The cast requires the root to be a direct RecyclerView child, so its params carry
        // margins.
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
        params.height = itemHeight;
        params.leftMargin = horizontalMargin;
        params.rightMargin = horizontalMargin;
        params.topMargin = topMargin;
        rootView.setLayoutParams(params);

        helper.setText(R.id.emoticon_pkg_name, item.mName);

        SimpleDraweeView cover = helper.getView(R.id.emoticon_pkg_cover);
        // The "DIY" check runs first, so a DIY package never falls through to the stored-emoticon
        // or cover-address branches.
        if ("DIY".equals(item.mId)) {
            ImageSelectorUtil.loadImageRes(cover, R.drawable.fw_diy_emoticon_pkg_cover);
        } else if (DouTuUtils.isStoreEmoticon(item.mId)) {
            ImageSelectorUtil.loadImageRes(cover, R.drawable.fw_favour_emoticon_pkg_cover);
        } else if (TextUtils.isEmpty(item.mCover)) {
            ImageSelectorUtil.loadImageRes(cover, R.drawable.fw_emoticon_pkg_cover);
        } else {
            ImageSelectorUtil.loadImage(cover, item.mCover);
        }
        // Only the value 1 shows the marker; any other value, including 0, removes it from layout.
        helper.getView(R.id.collect_tag).setVisibility(item.mIsCollection == 1 ? View.VISIBLE : View.GONE);
    }
}
