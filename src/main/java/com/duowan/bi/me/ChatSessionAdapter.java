/*
 * Holds the session list, which setData replaces or extends, and binds each row from its session.
 * A row tap remembers the session in openedSession. It posts the unread count on the event bus,
 * zeroes that count locally, then starts the chat for a result. updateLastChat later writes the
 * chat's newest message into that same remembered object. The rows share me_msg_list_item with
 * other lists and hide its picture view.
 */
package com.duowan.bi.me;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.ChatSessionEvent;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.TimeUtils;
import com.duowan.bi.wup.ZB.ChatSession;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of private-message sessions: the other user, the newest message and the unread count. A row
 * opens the chat (request code 6, whose result updateLastChat takes) and counts its messages read.
 */
public class ChatSessionAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ChatSession> sessions = new ArrayList<>();
    /**
     * The session whose chat was opened last; its row takes the chat's newest message.
     */
    private ChatSession openedSession;

    public ChatSessionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChatSession> list, boolean refresh) {
        if (refresh) {
            sessions.clear();
        }
        if (list != null) {
            sessions.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(ChatSession session) {
        // Removes the first element equal to session by equals, and redraws only when one was
        // actually removed.
        if (sessions.remove(session)) {
            notifyDataSetChanged();
        }
    }

    /**
     * The newest message of the chat opened last (time in seconds).
     */
    public void updateLastChat(int time, String content) {
        // Stays null until a row has been tapped, so a call before any tap changes nothing.
        if (openedSession != null) {
            // Writes into the session object held in the list, so notifyDataSetChanged redraws its
            // row with the new time and text.
            openedSession.iTime = time;
            openedSession.sNewMsg = content;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public ChatSession getItem(int position) {
        return sessions.get(position);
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
        final ChatSession session = sessions.get(position);
        ImageSelectorUtil.displayImage((SimpleDraweeView) convertView.findViewById(R.id.msg_avatar_sdv), session.sIcon);
        ((TextView) convertView.findViewById(R.id.msg_title_tv)).setText(session.sNickname);
        ((TextView) convertView.findViewById(R.id.msg_content_tv)).setText(session.sNewMsg);
        ((TextView) convertView.findViewById(R.id.msg_time_tv)).setText(
                session.iTime > 0 ? TimeUtils.formatTime(session.iTime * 1000L) : "");
        // Time is in seconds; 1000L makes the multiplication long before formatting.
        TextView unreadView = convertView.findViewById(R.id.msg_unread_tv);
        if (session.iUnread > 0) {
            unreadView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the badge: 150 shows "99+" and 99 shows "99".
            unreadView.setText(session.iUnread > 99 ? "99+" : String.valueOf(session.iUnread));
        } else {
            unreadView.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.msg_pic_sdv).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting for a result needs an Activity. With any other Context the tap does
                // nothing, and the unread count is not cleared either.
                if (!(context instanceof Activity)) {
                    return;
                }
                openedSession = session;
                if (session.iUnread > 0) {
                    // The event carries the old count, because it is posted before the count is
                    // zeroed.
                    EventBus.getDefault().post(new ChatSessionEvent(2, session.iUnread));
                    session.iUnread = 0;
                    notifyDataSetChanged();
                }
                // The chat opens after the unread count is cleared, so the row has no badge when
                // the user comes back.
                UserChatActivity.startForResult((Activity) context, 6, session.sNickname, session.lUid, session.sIcon);
            }
        });
        return convertView;
    }
}
