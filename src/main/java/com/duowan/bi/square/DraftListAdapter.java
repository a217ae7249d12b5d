/*
 * Shows a list of drafts in a RecyclerView, and a tap opens DraftDetailActivity with the tapped
 * draft as the "draft" extra. setDrafts swaps in a whole list and redraws it. Each row is filled
 * by the static helpers bindDraftView and bindLikeDislikeNum, which take the views as arguments
 * rather than a holder. The type given at construction is only stored and returned by getType.
 */
package com.duowan.bi.square;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.R;
import com.duowan.bi.wup.ZB.Draft;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The drafts of a user (type 1: another user's, 2: the signed-in user's own); a tap opens the
 * draft's detail.
 */
public class DraftListAdapter extends RecyclerView.Adapter<DraftListAdapter.DraftHolder> {
    private final Context context;
    private final int type;
    /**
     * Not final, because setDrafts replaces it.
     */
    private ArrayList<Draft> drafts = new ArrayList<>();

    public DraftListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setDrafts(ArrayList<Draft> drafts) {
        // Keeps the given list itself, not a copy, so the caller's later edits show up on the next
        // redraw. A null list becomes an empty one, so getItemCount always has a list to count.
        this.drafts = drafts != null ? drafts : new ArrayList<Draft>();
        notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    @NonNull
    @Override
    public DraftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DraftHolder(LayoutInflater.from(context).inflate(R.layout.square_draft_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DraftHolder holder, int position) {
        // Kept final so the click listener opens the draft bound here.
        final Draft draft = drafts.get(position);
        bindDraftView(draft, holder.userNameView, holder.userIconView, holder.createTimeView, holder.contentView,
                holder.commentNumView, holder.officialBadgeView, holder.materialImageView);
        bindLikeDislikeNum(draft, holder.likeNumView, holder.dislikeNumView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DraftDetailActivity.class);
                intent.putExtra("draft", draft);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    /** The author, the first picture and the comment count of a draft. */
    public static void bindDraftView(Draft draft, TextView userNameView, SimpleDraweeView userIconView, TextView createTimeView,
                                     TextView contentView, TextView commentNumView, View officialBadgeView,
                                     SimpleDraweeView materialImageView) {
        // Cleared first, so a recycled row drops the old avatar when the new author has no icon.
        userIconView.setImageURI((Uri) null);
        if (draft.tAuthorInfo != null) {
            userNameView.setText(draft.tAuthorInfo.sNickname);
            if (!TextUtils.isEmpty(draft.tAuthorInfo.sIcon)) {
                userIconView.setImageURI(Uri.parse(draft.tAuthorInfo.sIcon));
            }
        }
        // Only the first picture is shown; a null or empty vPic clears the image.
        if (draft.vPic != null && draft.vPic.size() > 0) {
            materialImageView.setImageURI(Uri.parse(draft.vPic.get(0)));
        } else {
            materialImageView.setImageURI((Uri) null);
        }
        // The count is shown as a plain number, so 12 becomes "12".
        commentNumView.setText(String.valueOf(draft.iCommentNum));
        // The badge is hidden for every draft.
        officialBadgeView.setVisibility(View.GONE);
    }

    /**
     * Sets only the two counts, without touching the rest of the row.
     */
    public static void bindLikeDislikeNum(Draft draft, TextView likeNumView, TextView dislikeNumView) {
        likeNumView.setText(String.valueOf(draft.iLikeNum));
        dislikeNumView.setText(String.valueOf(draft.iDislikeNum));
    }

    /**
     * Holds the row's views, which are looked up once when the row is inflated.
     */
    static class DraftHolder extends RecyclerView.ViewHolder {
        final TextView userNameView;
        final SimpleDraweeView userIconView;
        final TextView createTimeView;
        final TextView contentView;
        final TextView commentNumView;
        final View officialBadgeView;
        final SimpleDraweeView materialImageView;
        final TextView likeNumView;
        final TextView dislikeNumView;

        DraftHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.user_name);
            userIconView = itemView.findViewById(R.id.user_icon);
            createTimeView = itemView.findViewById(R.id.create_time);
            contentView = itemView.findViewById(R.id.material_content);
            commentNumView = itemView.findViewById(R.id.draft_comment_num_tv);
            officialBadgeView = itemView.findViewById(R.id.official_accept);
            materialImageView = itemView.findViewById(R.id.material_img);
            likeNumView = itemView.findViewById(R.id.draft_like_num_tv);
            dislikeNumView = itemView.findViewById(R.id.draft_dislike_num_tv);
        }
    }
}
