/*
 * Fills one topic row of a selection list from a BarInfo: the icon loaded from its URL, the name
 * between hash marks and the post count.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.wup.ZB.BarInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The topics (bars) a post can go to: icon, name and number of posts.
 */
public class MomentBarInfoSelectAdapter extends BaseQuickAdapter<BarInfo, BaseViewHolder> {

    public MomentBarInfoSelectAdapter(Context context) {
        super(R.layout.moment_barinfo_select_item);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BarInfo item) {
        ((SimpleDraweeView) helper.getView(R.id.bar_select_icon)).setImageURI(item.sIcon);
        // A name "Cats" shows as "#Cats#", and a count of 12 shows as "12条帖子".
        helper.setText(R.id.bar_select_name, "#" + item.sName + "#");
        helper.setText(R.id.bar_select_count, item.iMomNum + "条帖子");
    }
}
