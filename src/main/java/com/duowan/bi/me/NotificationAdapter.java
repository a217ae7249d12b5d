/*
 * Adapter over one growing list of Notification rows for a single message kind, fixed at
 * construction. Pages arrive through addNotifications, which clears the rows on the first page.
 * Each bind fills one recycled row and rebinds its click listeners to that row's item, so taps
 * always act on the notification currently shown.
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
import com.duowan.bi.wup.ZB.Notification;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message centre's notices. type is the list's kind as sent to the server: 1 comments,
 * 2 likes, 3 system notices. A comment or like opens its moment (at the comment), a notice its
 * link, and an avatar the sender's page.
 */
public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    /**
     * addAll copies the elements in, so later changes to a caller's list do not alter the rows.
     */
    private final ArrayList<Notification> notifications = new ArrayList<>();

    public NotificationAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * The first page replaces the rows; later pages are appended.
     */
    public void addNotifications(List<Notification> list, boolean firstPage) {
        if (firstPage) {
            notifications.clear();
        }
        // A null page still triggers a redraw; on the first page that leaves the list empty.
        if (list != null) {
            notifications.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A pull-to-refresh result is shown on its own, in place of the rows shown before.
     */
    public void addRefreshNotifications(List<Notification> list) {
        addNotifications(list, true);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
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
        final Notification item = notifications.get(position);
        SimpleDraweeView avatarView = convertView.findViewById(R.id.msg_avatar_sdv);
        TextView titleView = convertView.findViewById(R.id.msg_title_tv);
        TextView contentView = convertView.findViewById(R.id.msg_content_tv);
        TextView timeView = convertView.findViewById(R.id.msg_time_tv);
        SimpleDraweeView picView = convertView.findViewById(R.id.msg_pic_sdv);

        ImageSelectorUtil.displayImage(avatarView, item.sIcon);
        // Only system notices (type 3) prefer a title, and they fall back to the sender's nickname
        // when the title is empty.
        String title = type == 3 && !TextUtils.isEmpty(item.sTitle) ? item.sTitle : item.sNickname;
        titleView.setText(title);
        String content = item.sContent;
        // A like with no text gets a default line.
        if (type == 2 && TextUtils.isEmpty(content)) {
            content = "赞了你";
        }
        contentView.setText(content);
        // The stored value is scaled by 1000 in long arithmetic before formatting, so 1,500
        // becomes 1,500,000. A zero or negative value shows no time.
        timeView.setText(item.iTime > 0 ? TimeUtils.formatTime(item.iTime * 1000L) : "");
        // The picture view is shown or hidden on every bind, so a recycled row never keeps another
        // row's image slot.
        if (TextUtils.isEmpty(item.sPicUrl)) {
            picView.setVisibility(View.GONE);
        } else {
            picView.setVisibility(View.VISIBLE);
            ImageSelectorUtil.displayImage(picView, item.sPicUrl);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps are ignored on rows without a positive sender id.
                if (item.lUid > 0) {
                    ImageViewerLauncher.openUserProfile(context, item.lUid, "notification");
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A jump URL wins over the moment, and rows with neither do nothing. The last
                // argument is true only in the comments list.
                if (!TextUtils.isEmpty(item.sJumpUrl)) {
                    ImageViewerLauncher.launch(context, item.sJumpUrl);
                } else if (item.lMomId > 0) {
                    ImageViewerLauncher.openMomentDetail(context, 0, null, item.lMomId, item.lComId, type == 1);
                }
            }
        });
        return convertView;
    }
}
