/*
 * Binds ranked user rows: positions 0 to 2 show rank icons, while every later row hides the icon
 * and shows its position plus one as text. Nickname, sort message, avatar and level image come
 * from the UserSort; a null item blanks only the two texts.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.FixHeightSimpleDraweeView;
import com.duowan.bi.wup.ZB.UserSort;
import com.facebook.drawee.view.SimpleDraweeView;

public class TopicUserRankListAdapter extends BaseQuickAdapter<UserSort, BaseViewHolder> {

    public TopicUserRankListAdapter(Context mContext) {
        super(R.layout.discovery_topic_user_rank_list_item);
        // Assigns the inherited mContext field of the base adapter.
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserSort item) {
        int position = helper.getAdapterPosition();

        // Both visibilities are reset on every bind because rows are recycled; only the default
        // branch swaps them, so for example position 4 shows the text "5".
        helper.setVisible(R.id.rank_index_iv, true);
        helper.setVisible(R.id.rank_index_tv, false);
        helper.setText(R.id.rank_index_tv, String.valueOf(position + 1));
        switch (position) {
            case 0:
                helper.setImageResource(R.id.rank_index_iv, R.drawable.icon_rank_1);
                break;
            case 1:
                helper.setImageResource(R.id.rank_index_iv, R.drawable.icon_rank_2);
                break;
            case 2:
                helper.setImageResource(R.id.rank_index_iv, R.drawable.icon_rank_3);
                break;
            default:
                helper.setVisible(R.id.rank_index_iv, false);
                helper.setVisible(R.id.rank_index_tv, true);
                break;
        }

        // A null item clears the two texts but leaves the avatar and level images from any earlier
        // binding.
        if (null != item) {
            helper.setText(R.id.user_nickname, item.sNickname);
            helper.setText(R.id.self_sort_msg, item.sSortMsg);
            ImageSelectorUtil.loadImage((SimpleDraweeView) helper.getView(R.id.user_avatar), item.sIcon);
            ((FixHeightSimpleDraweeView) helper.getView(R.id.user_level)).setImageURI(item.sTitleUrl);
        } else {
            helper.setText(R.id.user_nickname, "");
            helper.setText(R.id.self_sort_msg, "");
        }
    }
}
