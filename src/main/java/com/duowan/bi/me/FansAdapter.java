/*
 * Keeps the follower list in one ArrayList, which setData replaces or extends, and binds each row
 * into the shared message-row layout. A row shows the avatar, nickname, follow time, and the
 * follower's remark or a fixed "followed you" text when the remark is empty. The layout's picture
 * slot is hidden, and tapping a row opens that user's profile with source "fans".
 */
package com.duowan.bi.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.TimeUtils;
import com.duowan.bi.wup.ZB.FollowMsg;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of new followers: avatar, name, their signature and when they followed. A row opens the
 * follower's page.
 */
public class FansAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FollowMsg> fans = new ArrayList<>();

    public FansAdapter(Context context) {
        this.context = context;
    }

    /**
     * With refresh the rows are replaced, else the list is appended.
     */
    public void setData(List<FollowMsg> list, boolean refresh) {
        if (refresh) {
            fans.clear();
        }
        // A null list adds nothing. With refresh it therefore leaves the list empty.
        if (list != null) {
            fans.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public FollowMsg getItem(int position) {
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_msg_list_item, parent, false);
        }
        // The item is final so the click listener can capture it. iTime is in seconds and times
        // 1000L becomes milliseconds in long arithmetic.
        final FollowMsg item = fans.get(position);
        ImageSelectorUtil.displayImage((SimpleDraweeView) convertView.findViewById(R.id.msg_avatar_sdv), item.sIcon);
        ((TextView) convertView.findViewById(R.id.msg_title_tv)).setText(item.sNickname);
        ((TextView) convertView.findViewById(R.id.msg_content_tv)).setText(
                TextUtils.isEmpty(item.sRemark) ? "关注了你" : item.sRemark);
        ((TextView) convertView.findViewById(R.id.msg_time_tv)).setText(
                item.iTime > 0 ? TimeUtils.formatTime(item.iTime * 1000L) : "");
        // Hidden on every bind because the layout is shared with rows that may use the picture
        // slot.
        convertView.findViewById(R.id.msg_pic_sdv).setVisibility(View.GONE);
        // A fresh listener per bind, so a reused row view opens the profile of the follower it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewerLauncher.openUserProfile(context, item.lUid, "fans");
            }
        });
        return convertView;
    }
}
