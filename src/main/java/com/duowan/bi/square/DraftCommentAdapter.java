/*
 * Backs the comment list of a DraftDetailActivity. setComments replaces the list, addComments
 * appends later pages, and addComment puts a newly posted comment at the top. Rows are filled by
 * the static bindComment, which takes the activity as an argument, and a tap on a row calls the
 * activity's setReplyTarget with that comment's id, writer id and name.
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
import com.duowan.bi.square.view.CommentPictureLayout;
import com.duowan.bi.view.ExpandableTextView;
import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.Draft;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The comments of a draft, newest first; a tap on one makes the next comment a reply to it.
 */
public class DraftCommentAdapter extends RecyclerView.Adapter<DraftCommentAdapter.CommentHolder> {
    /**
     * Inflates rows, is passed to bindComment, and receives the reply target when a row is tapped.
     */
    private final DraftDetailActivity activity;
    private final Draft draft;
    private final ArrayList<Comment> comments = new ArrayList<>();

    public DraftCommentAdapter(DraftDetailActivity activity, Draft draft) {
        this.activity = activity;
        this.draft = draft;
    }

    /**
     * Clears first, so a null list empties the adapter.
     */
    public void setComments(List<Comment> list) {
        comments.clear();
        addComments(list);
    }

    /**
     * Appends a later page; a null list appends nothing but the whole list is still redrawn.
     */
    public void addComments(List<Comment> list) {
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the comment at index 0, ahead of the loaded pages, and redraws the whole list.
     */
    public void addComment(Comment comment) {
        comments.add(0, comment);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(activity).inflate(R.layout.draft_comment_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        // bindComment and the click listener both use the comment at the same position.
        bindComment(activity, holder, comments.get(position));
        final Comment comment = comments.get(position);
        // A new listener on each bind captures the comment shown at this bind, so a recycled row
        // replies to the right comment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read when the row is tapped and is empty when there is no writer
                // info.
                String name = comment.tUserInfo != null ? comment.tUserInfo.sNickname : "";
                activity.setReplyTarget(comment.lComId, comment.lUid, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /** Who wrote the comment (and to whom it replies), its text, pictures and time. */
    static void bindComment(android.app.Activity activity, CommentHolder holder, Comment comment) {
        // Every branch sets both the name and the icon, so a recycled row never keeps the previous
        // writer.
        if (comment.tUserInfo != null) {
            holder.nameView.setText(comment.tUserInfo.sNickname);
            if (!TextUtils.isEmpty(comment.tUserInfo.sIcon)) {
                holder.iconView.setImageURI(Uri.parse(comment.tUserInfo.sIcon));
            } else {
                holder.iconView.setImageURI((Uri) null);
            }
        } else {
            holder.nameView.setText("");
            holder.iconView.setImageURI((Uri) null);
        }
        String content = comment.sContent;
        // A reply target counts only if its comment id is not zero. For example, content "ok"
        // replying to nickname "A" becomes "回复 A：ok".
        if (comment.tReply != null && comment.tReply.lComId != 0) {
            content = "回复 " + comment.tReply.sNickname + "：" + content;
        }
        holder.contentView.setContent(activity, content);
        holder.picLayout.setPictures(activity, comment.vPic);
        // iComTime holds seconds; multiplying by 1000L in long arithmetic gives the milliseconds
        // that Date expects, so 60 becomes 60000.
        holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(comment.iComTime * 1000L)));
    }

    /**
     * Holds the row's views, which are looked up once for each inflated row.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView iconView;
        final TextView nameView;
        final ExpandableTextView contentView;
        final CommentPictureLayout picLayout;
        final TextView timeView;

        CommentHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.replyer_icon);
            nameView = itemView.findViewById(R.id.replyer_name);
            contentView = itemView.findViewById(R.id.comment_content);
            picLayout = itemView.findViewById(R.id.pic_layout);
            timeView = itemView.findViewById(R.id.create_time);
        }
    }
}
