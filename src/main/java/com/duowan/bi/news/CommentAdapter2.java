/*
 * Shows the comments of one draft in a list and carries out the delete, report and copy actions on
 * them. The adapter owns the comment list, which refreshComments fills and getComments exposes.
 * getView binds each row through a cached ViewHolder, makes a tap call activity.replyTo, and
 * attaches a CommentLongClickListener whose tip routes back into showDeleteDialog,
 * showReportDialog or copyToClipboard. A confirmed delete or report sends an operate request. On
 * success it removes the comment locally, redraws, and posts a CommentChangeEvent carrying up to
 * two of the remaining comments.
 */
package com.duowan.bi.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.CommentChangeEvent;
import com.duowan.bi.proto.request.OperateCommentProto;
import com.duowan.bi.square.view.CommentPictureLayout;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.SpanUtils;
import com.duowan.bi.utils.TimeUtils;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ExpandableTextView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.CommentReply;
import com.duowan.bi.wup.ZB.CommentUserInfo;
import com.duowan.bi.wup.ZB.DraftAuthorInfo;
import com.duowan.bi.wup.ZB.OperateCommentRsp;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentAdapter2 extends BaseAdapter {
    /**
     * The live backing list: getComments hands out this same object, and the operate callback
     * removes entries from it, so outside changes show up at the next redraw.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    NewsCommentActivity activity;

    public CommentAdapter2(NewsCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes position is within the list, as the ListView guarantees for positions below
        // getCount.
        final Comment comment = comments.get(position);

        final ViewHolder holder;
        // Standard row recycling: a new row stores its ViewHolder as the tag, and a recycled row
        // gets it back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout
                    .draft_comment_list_item, parent, false);

            holder = new ViewHolder();
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.replyer_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.replyer_name);
            holder.contentView = (ExpandableTextView) convertView.findViewById(R.id
                    .comment_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.create_time);
            holder.pictureLayout = (CommentPictureLayout) convertView.findViewById(R.id
                    .pic_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentUserInfo tUserInfo = comment.tUserInfo;
        // Cleared on every bind, so a recycled row never keeps the previous comment's avatar or
        // name when tUserInfo or sIcon is null.
        holder.iconView.setImageURI((Uri) null);
        holder.nameView.setText("");
        if (tUserInfo != null) {
            String sIcon = tUserInfo.sIcon;
            if (sIcon != null) {
                holder.iconView.setImageURI(Uri.parse(sIcon));
            }

            CommentReply tReply = comment.tReply;
            // The "A reply B" header is used only when tReply exists and its lUid is positive; for
            // example, lUid 0 falls through to the plain nickname. Names are drawn grey
            // (0xff999999) and the connector near-black (0xff262626).
            if (tReply != null && tReply.lUid > 0) {
                holder.nameView.setText(SpanUtils.concat(new SpanUtils.ColorText(comment
                                .tUserInfo.sNickname, 0xff999999),
                        new SpanUtils.ColorText(" 回复 ", 0xff262626),
                        new SpanUtils.ColorText(comment.tReply.sNickname, 0xff999999)));
            } else {
                holder.nameView.setText(comment.tUserInfo.sNickname);
            }
        }


        // iComTime is in seconds; the 1000L literal makes the multiplication long, so values such
        // as 1,600,000,000 s do not overflow int when converted to milliseconds.
        holder.timeView.setText(TimeUtils.formatTime(comment.iComTime * 1000L));

        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; the height is reset on each bind so a
        // recycled row does not keep a height from an earlier comment.
        holder.contentView.getLayoutParams().height = -2;
        // Null or empty content hides the text view entirely instead of showing a blank line.
        if (TextUtils.isEmpty(comment.sContent)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setContent(activity, comment.sContent);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        // The listener captures this row's comment and opens that author's page by lUid.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String headUrl = comment.tUserInfo != null ? comment.tUserInfo.sIcon : null;
                final String nickName = comment.tUserInfo != null ? comment.tUserInfo.sNickname : null;
                final DraftAuthorInfo author = new DraftAuthorInfo(nickName, headUrl, 0, 0, null);
                ImageViewerLauncher.openUserPage(activity, comment.lUid, "Other");
            }
        });

        // The picture size is set before setPictures so the pictures are laid out at 120.
        holder.pictureLayout.setPicLen(120);
        holder.pictureLayout.setPictures(activity, comment.vPic);

        // A new listener is made on every bind so that a long press on a recycled row acts on the
        // comment now shown, not on an earlier one.
        convertView.setOnLongClickListener(new CommentLongClickListener(this, comment, holder, convertView));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap replies to this comment; if there is no user info, an empty nickname is
                // passed.
                activity.replyTo(comment.lUid, comment.lComId,
                        comment.tUserInfo != null ? comment.tUserInfo.sNickname : "");
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls; the private
     * constructor limits creation to the enclosing adapter.
     */
    static class ViewHolder {
        SimpleDraweeView iconView;
        TextView nameView;
        ExpandableTextView contentView;
        TextView timeView;
        CommentPictureLayout pictureLayout;

        private ViewHolder() {}
    }

    /**
     * Only button value 1 sends the delete (operate type 1); any other button value closes the
     * dialog and does nothing.
     */
    void showDeleteDialog(final Comment comment) {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setMessage("要删除该评论吗？").setPositiveText("删除").setNegativeText("取消");
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    sendOperateRequest(comment, 1);
                }
            }
        });

        dialog.show();
    }

    /**
     * Same flow as showDeleteDialog, but a confirm sends operate type 2.
     */
    final void showReportDialog(final Comment comment) {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setMessage("要举报该评论吗？").setPositiveText("举报").setNegativeText("取消");
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    sendOperateRequest(comment, 2);
                }
            }
        });

        dialog.show();
    }

    /**
     * A null list counts as empty. With reset true the list is replaced; with reset false it is
     * appended to, for example [A,B] plus [C] gives [A,B,C]. The adapter redraws in both cases.
     */
    public void refreshComments(List<Comment> comments, boolean reset) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        if (reset) {
            this.comments.clear();
        }
        this.comments.addAll(comments);

        notifyDataSetChanged();
    }

    // type 1 deletes the comment, type 2 reports it
    private void sendOperateRequest(final Comment item, final int type) {
        // The request names the draft and the comment and carries the operation type.
        OperateCommentProto req = new OperateCommentProto(item.lDraftId, item.lComId, type, 0);
        // ONLY_NET makes the request go to the network with no cached answer; the adapter's
        // hashCode serves as the request key.
        WupMaster.create(this.hashCode(), req).execute(CachePolicy
                .ONLY_NET, new ProtoCallback() {

            @Override
            public void onResponse(WupResponse response) {
                // When the activity is already destroyed, the response is dropped and no toast or
                // list change happens.
                if (activity.isDestroyed()) {
                    return;
                }

                // Three outcomes: no response object gives a generic failure toast; a result code
                // of 0 or more is success; a negative code shows the server's sMsg, or the generic
                // text if sMsg is empty.
                int dataCode = response.getResultCode(OperateCommentProto.class);
                OperateCommentRsp rsp = response.getResponse(OperateCommentProto.class);
                if (rsp == null) {
                    if (type == 1) {
                        ToastUtil.showError("删除失败");
                    } else if (type == 2) {
                        ToastUtil.showError("举报失败");
                    }
                } else {
                    if (dataCode > -1) {
                        if (type == 1 || type == 2) {
                            // Both a delete and a report drop the comment from this list. Removal
                            // goes by object equality, the adapter redraws, and then the event
                            // carries the first two survivors; for example, deleting A from
                            // [A,B,C] posts [B,C].
                            comments.remove(item);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new CommentChangeEvent(item.lDraftId, firstTwoComments(item.lComId, comments)));
                        }

                        if (type == 1) {
                            ToastUtil.showSuccess("删除成功");
                        } else if (type == 2) {
                            ToastUtil.showSuccess("举报成功");
                        }
                    } else {
                        if (type == 1) {
                            ToastUtil.showError(TextUtils.isEmpty(rsp.sMsg) ? "删除失败" : rsp.sMsg);
                        } else if (type == 2) {
                            ToastUtil.showError(TextUtils.isEmpty(rsp.sMsg) ? "举报失败" : rsp.sMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new list holding at most the first two entries: an empty input gives an empty list
     * and a single entry gives a one-entry list.
     */
    private ArrayList<Comment> firstTwoComments(long commentId, ArrayList<Comment> comments) {
        ArrayList<Comment> result = new ArrayList<>();
        int count = comments.size();
        if (count > 0) {
            result.add(comments.get(0));
            if (count > 1) {
                result.add(comments.get(1));
            }
        }

        return result;
    }

    /**
     * If the system returns no clipboard service, only the failure toast is shown.
     */
    void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context
                .CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setText(content);
            ToastUtil.showSuccess("复制成功");
        } else {
            ToastUtil.showError("复制失败");
        }
    }

    /**
     * Matches the first non-null comment with this lComId, then returns its index through indexOf;
     * returns -1 when nothing matches.
     */
    public int indexOfComment(long commentId) {
        Comment result = null;
        for (Comment comment : comments) {
            if (comment != null && comment.lComId == commentId) {
                result = comment;
                break;
            }
        }
        if (result != null) {
            return comments.indexOf(result);
        }

        return -1;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
