/*
 * List adapter showing each entry's avatar, nickname and message, reusing a view holder stored in
 * the row tag. Only the row at position 0 shows the author tag.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.EmoticonMakerBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class EmoticonMakerAdapter extends BaseListAdapter<EmoticonMakerBean> {

    public EmoticonMakerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_maker_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmoticonMakerBean item = getItem(position);

        holder.nameText.setText(item.sNickname);
        ImageSelectorUtil.loadImage(holder.avatarView, item.sIcon);
        holder.msgText.setText(item.msg);
        // Visibility is set both ways because a recycled row may have shown the tag at position 0.
        if (position == 0) {
            holder.authorTagView.setVisibility(View.VISIBLE);
        } else {
            holder.authorTagView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    private class ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameText, msgText;
        View authorTagView;

        public ViewHolder(View rootView) {
            avatarView = rootView.findViewById(R.id.user_icon);
            nameText = rootView.findViewById(R.id.user_name);
            rootView.findViewById(R.id.divider);
            authorTagView = rootView.findViewById(R.id.author_tag);
            msgText = rootView.findViewById(R.id.msg_tv);
        }
    }
}
