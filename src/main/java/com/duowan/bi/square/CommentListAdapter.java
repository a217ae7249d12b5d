/*
 * Backs the message list of UserMsgListActivity. setComments replaces the comments and addComments
 * appends them, each row shows the writer, text, time and first picture, and a tap hands the
 * comment to the callback set through setReplyCallback, together with the activity's
 * currentCommentId. findComment lets other code look up a shown comment by id.
 */
package com.duowan.bi.square;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.R;
import com.duowan.bi.wup.ZB.Comment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's comment messages; a tap on one starts a reply to it.
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.MsgHolder> {
    /**
     * Used both to inflate rows and to read currentCommentId when a row is tapped.
     */
    private final UserMsgListActivity activity;
    private final ArrayList<Comment> comments = new ArrayList<>();
    /**
     * May stay null, in which case taps do nothing.
     */
    private UserMsgListActivity.ReplyCallback replyCallback;

    public CommentListAdapter(UserMsgListActivity activity) {
        this.activity = activity;
    }

    public void setReplyCallback(UserMsgListActivity.ReplyCallback callback) {
        this.replyCallback = callback;
    }

    /**
     * Clears first, so a null list leaves the adapter empty, and the list is still redrawn.
     */
    public void setComments(List<Comment> list) {
        comments.clear();
        addComments(list);
    }

    /**
     * A null list adds nothing but still redraws the whole list.
     */
    public void addComments(List<Comment> list) {
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The shown comment with that id, or null. */
    public Comment findComment(long commentId) {
        // A linear scan that returns the first match, so with duplicate ids the earlier comment
        // wins.
        for (Comment comment : comments) {
            if (comment.lComId == commentId) {
                return comment;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MsgHolder(LayoutInflater.from(activity).inflate(R.layout.me_msg_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
        final Comment comment = comments.get(position);
        // Falls back to an empty name, and that empty name is also what the reply callback
        // receives.
        final String name = comment.tUserInfo != null ? comment.tUserInfo.sNickname : "";
        holder.titleView.setText(name);
        if (comment.tUserInfo != null && !TextUtils.isEmpty(comment.tUserInfo.sIcon)) {
            holder.avatarView.setImageURI(Uri.parse(comment.tUserInfo.sIcon));
        } else {
            // Clearing the image stops a recycled row from keeping the previous writer's avatar.
            holder.avatarView.setImageURI((Uri) null);
        }
        holder.contentView.setText(comment.sContent);
        // iComTime is in seconds; multiplying by the long 1000L gives milliseconds in long
        // arithmetic, for example 90 becomes 90000.
        holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(comment.iComTime * 1000L)));
        // The unread badge is always hidden in this list.
        holder.unreadView.setVisibility(View.GONE);
        // Only the first picture is shown; a null or empty vPic hides the picture view.
        if (comment.vPic != null && comment.vPic.size() > 0) {
            holder.picView.setVisibility(View.VISIBLE);
            holder.picView.setImageURI(Uri.parse(comment.vPic.get(0)));
        } else {
            holder.picView.setVisibility(View.GONE);
        }
        // A new listener on each bind captures this row's comment and name, so a recycled holder
        // never replies to the comment it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyCallback != null) {
                    // currentCommentId is read when the row is tapped, not when it is bound.
                    replyCallback.onReplySubmitted(activity.currentCommentId, comment.lComId, comment.lUid, name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Holds the row's views, which are looked up once for each inflated row.
     */
    static class MsgHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatarView;
        final TextView titleView;
        final TextView timeView;
        final TextView contentView;
        final TextView unreadView;
        final SimpleDraweeView picView;

        MsgHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.msg_avatar_sdv);
            titleView = itemView.findViewById(R.id.msg_title_tv);
            timeView = itemView.findViewById(R.id.msg_time_tv);
            contentView = itemView.findViewById(R.id.msg_content_tv);
            unreadView = itemView.findViewById(R.id.msg_unread_tv);
            picView = itemView.findViewById(R.id.msg_pic_sdv);
        }
    }
}
