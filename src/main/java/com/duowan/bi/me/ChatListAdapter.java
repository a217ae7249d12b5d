/*
 * Holds one chat's messages in a single list, ordered oldest first. Both add methods keep that
 * order by putting older messages in front and newer ones at the end. getView compares each
 * message with the one above it to decide whether to show its time. It places the avatar on the
 * left or right by comparing the sender with the signed-in user, and an avatar tap opens the
 * sender's profile. The hint item reuses the time label for its text and hides the message body.
 */
package com.duowan.bi.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.TimeUtils;
import com.duowan.bi.wup.ZB.ChatItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one chat, oldest at the top. The signed-in user's own messages sit on the right.
 * An item with lUid -10086 is the "no older messages" hint at the top. A message shows its time
 * when it is five minutes or more after the one above it.
 */
public class ChatListAdapter extends BaseAdapter {
    private static final long HINT_UID = -10086;
    /**
     * In seconds, like iTime, which is multiplied by 1000 only for formatting.
     */
    private static final int TIME_GAP = 5 * 60;

    private final Context context;
    private final ArrayList<ChatItem> items = new ArrayList<>();

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Older messages (GET_OLD) go on top, newer ones (GET_NEW) at the bottom; both lists run oldest
     * first.
     */
    public void addItems(List<ChatItem> list, UserDirectMsgFragment.DirectionType dtype) {
        if (list == null || list.isEmpty()) {
            // A null or empty list changes nothing and skips the redraw.
            return;
        }
        if (UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
            // Inserting the whole page at index 0 keeps its own order. For example, a page [a, b]
            // added before [c] gives [a, b, c].
            items.addAll(0, list);
        } else {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItem(ChatItem item, UserDirectMsgFragment.DirectionType dtype) {
        if (item == null) {
            return;
        }
        if (UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
            items.add(0, item);
        } else {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_chat_list_item, parent, false);
        }
        final ChatItem item = items.get(position);
        TextView timeView = convertView.findViewById(R.id.chat_time_tv);
        View msgLayout = convertView.findViewById(R.id.chat_msg_layout);
        if (item.lUid == HINT_UID) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText("没有更多消息了");
            msgLayout.setVisibility(View.GONE);
            // Returns before any message binding, so this row shows no avatars or content. The
            // message layout is made visible again when the row view is reused for a real message.
            return convertView;
        }
        msgLayout.setVisibility(View.VISIBLE);
        ChatItem previous = position > 0 ? items.get(position - 1) : null;
        // For example, with the message above at 1000 s, a message at 1299 s hides its time (gap
        // 299) and one at 1300 s shows it. The first row and the row under the hint always
        // qualify.
        boolean showTime = previous == null || previous.lUid == HINT_UID || item.iTime - previous.iTime >= TIME_GAP;
        // A time of 0 or less stays hidden even when the gap rule would show it.
        timeView.setVisibility(showTime && item.iTime > 0 ? View.VISIBLE : View.GONE);
        timeView.setText(TimeUtils.formatTime(item.iTime * 1000L));

        boolean mine = item.lUid == UserModel.getUid();
        SimpleDraweeView leftAvatar = convertView.findViewById(R.id.chat_left_avatar_sdv);
        SimpleDraweeView rightAvatar = convertView.findViewById(R.id.chat_right_avatar_sdv);
        SimpleDraweeView avatar = mine ? rightAvatar : leftAvatar;
        // The unused side is INVISIBLE rather than GONE, so it still takes its space in the row
        // layout.
        leftAvatar.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
        rightAvatar.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
        ImageSelectorUtil.displayImage(avatar, item.sIcon);
        // A new listener is set on each bind. The final item is captured, so a reused view opens
        // the profile of the message it now shows.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewerLauncher.openUserProfile(context, item.lUid, "chat");
            }
        });
        ((TextView) convertView.findViewById(R.id.chat_content_tv)).setText(item.sContent);
        return convertView;
    }
}
