/*
 * Binds one comment row of a comment list and handles the actions on it. The constructor looks up
 * every child view once. bind then shows or hides the row and fills in the author area, the text,
 * the image grid and up to two inline replies. Long presses on the row, the grid, the reply text
 * or a reply slot create an ItemLongClickAction, which opens a copy/delete menu for the user's own
 * comments or a copy/report menu for other users' comments. Delete and like go through empty hooks
 * that subclasses override. removeComment then updates either the parent's child list or the
 * adapter's data. Every handler reads listComment, adapter and itemPosition from the last bind
 * call.
 */
package com.duowan.bi.tool.comment.adapter.action;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.moment.grid.MomentGridClickListener;
import com.duowan.bi.moment.grid.MomentImageAdapter;
import com.duowan.bi.proto.request.OperateCommentProto;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.tool.comment.adapter.CommentAdapter;
import com.duowan.bi.tool.comment.adapter.callback.ItemLongClickListener;
import com.duowan.bi.tool.comment.adapter.callback.OnFavorCallback;
import com.duowan.bi.tool.view.MaterialEditListPersonalLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.FP;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.NumberFormatUtils;
import com.duowan.bi.utils.SpanUtils;
import com.duowan.bi.utils.TimeUtils;
import com.duowan.bi.view.BiMenuDialog;
import com.duowan.bi.view.StringHolder;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.OperateCommentRsp;
import com.duowan.gridwidget.NineGridView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ClipboardUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentHolder {
    public View rootView;
    public MaterialListComment listComment;
    /**
     * The last argument of bind. It is passed to report requests as the row position.
     */
    public int itemPosition;
    /**
     * The adapter position given to bind. It drives the divider choice and is reused when
     * removeComment rebinds the row.
     */
    public int adapterPosition = 0;
    public Context context;
    /**
     * Stays 0 until setSourceType is called; subclasses put it into their remove and like
     * requests.
     */
    public int sourceType;
    /**
     * Null until bind. Long-click binding, divider updates and top-level removal are skipped while
     * it is null.
     */
    public CommentAdapter adapter;
    protected OnFavorCallback favorCallback;

    public View replyArea;
    public MaterialEditListPersonalLayout personalLayout;
    public TextView commentText;
    public NineGridView<View, ContentItem> contentGrid;
    public LinearLayout replyOneLayout;
    public LinearLayout replyTwoLayout;
    public TextView replyOneText;
    public TextView replyTwoText;
    public TextView replyMoreText;
    public NineGridView<View, ContentItem> replyOneGrid;
    public NineGridView<View, ContentItem> replyTwoGrid;
    public View topDivider;
    public View bottomDivider;

    /**
     * Views are looked up only here; bind changes only their content, visibility and listeners, so
     * the item layout must contain every id used.
     */
    public CommentHolder(Context context, View itemView) {
        this.context = context;
        rootView = itemView;
        replyArea = itemView.findViewById(R.id.reply_area_rl);
        personalLayout = (MaterialEditListPersonalLayout) itemView.findViewById(R.id.personal_area);
        commentText = (TextView) itemView.findViewById(R.id.comment_tv);
        contentGrid = (NineGridView) itemView.findViewById(R.id.nine_grid_view);
        replyOneLayout = (LinearLayout) itemView.findViewById(R.id.reply_one_ll);
        replyTwoLayout = (LinearLayout) itemView.findViewById(R.id.reply_two_ll);
        replyOneText = (TextView) itemView.findViewById(R.id.reply_one_tv);
        replyTwoText = (TextView) itemView.findViewById(R.id.reply_second_tv);
        replyMoreText = (TextView) itemView.findViewById(R.id.reply_more_tv);
        replyOneGrid = (NineGridView<View, ContentItem>) itemView.findViewById(R.id.reply_one_nine_grid_view);
        replyTwoGrid = (NineGridView<View, ContentItem>) itemView.findViewById(R.id.reply_two_nine_grid_view);
        topDivider = itemView.findViewById(R.id.item_top_line);
        bottomDivider = itemView.findViewById(R.id.item_bottom_line);
    }


    /**
     * Only rows with itemType 2 and a non-null comment are shown; anything else hides the root
     * view and returns early. The fields are stored before that check, so the handlers always see
     * the latest bind.
     */
    public void bind(CommentAdapter adapter, MaterialListComment listComment, int adapterPosition, int position) {
        this.adapter = adapter;
        this.listComment = listComment;
        this.itemPosition = position;
        this.adapterPosition = adapterPosition;

        if (this.listComment == null || listComment.itemType != 2) {
            rootView.setVisibility(View.GONE);
            return;
        }
        final CommentEx comment = listComment.comment;
        if (comment == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // Long-click and dividers use adapterPosition, while the separate position argument is
        // kept as itemPosition.
        bindLongClick(adapterPosition);
        updateDividers(adapterPosition);

        //用户信息
        bindUserInfo(comment);
        //用户内容信息
        bindContent(comment);
        //图片信息
        bindImages(comment);
        //评论
        bindChildComments(comment);
    }


    private void bindUserInfo(final CommentEx comment) {
        personalLayout.setUserMember(comment.iUserType);
        personalLayout.setAvatarUrl(comment.sIconUrl);
        personalLayout.setNickname(comment.sNickname, comment.iIsHotComment == 1 ? R.drawable.hot_comment_icon : 0);
        // A count of zero or less shows a single space; other counts are formatted by
        // NumberFormatUtils.formatWan.
        personalLayout.setFavorCount(comment.iFavorNum <= 0 ? " " : NumberFormatUtils.formatWan(comment.iFavorNum));
        personalLayout.getFavorView().setFavor(comment.iOperate == 1);
        //时间
        personalLayout.setTime(TimeUtils.formatTime(comment.iPostTime * 1000L));
        personalLayout.setFavorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a login; a guest is sent to the login page and onFavorClick is not
                // called.
                if (UserModel.isLogined()) {
                    onFavorClick();
                } else {
                    ImageViewerLauncher.openLogin(context);
                }
            }
        });
        personalLayout.setAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String context_tag = ImageViewerLauncher.newTag();
                //跳转到个人信息页
                ImageViewerLauncher.openProfile(context, comment.lUid, context_tag);
            }
        });
    }

    private void bindContent(CommentEx comment) {
        // Different parent and reply-to ids mean this comment answers another reply, so the text
        // is built with a reply prefix and a highlighted target nickname. An empty nickname or
        // empty content is passed as null.
        if (comment.lParentComId != comment.lReplyToComId) {      //回复
            commentText.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannable = SpanUtils.buildSpan(
                    new SpanUtils.ColorText("回复 ", 0xff333333),
                    TextUtils.isEmpty(comment.sReplyToNickname) ? null :
                            new SpanUtils.ColorText(comment.sReplyToNickname, 0xffffca2b),
                    new SpanUtils.ColorText(" : ", 0xff333333),
                    TextUtils.isEmpty(comment.sContent) ? null :
                            new SpanUtils.ColorText(comment.sContent, 0xff333333));
            commentText.setText(spannable);
        } else if (!TextUtils.isEmpty(comment.sContent)) {
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(comment.sContent);
        } else {
            commentText.setVisibility(View.GONE);
        }
    }

    private void bindImages(CommentEx comment) {
        if (!FP.isEmpty(comment.vItem)) {
            contentGrid.setVisibility(View.VISIBLE);
            // A new MomentImageAdapter is created on every bind and passed as both arguments of
            // setAdapter.
            MomentImageAdapter adapter = new MomentImageAdapter(context,comment.vItem);
            contentGrid.setAdapter(adapter, adapter);
            contentGrid.setOnGridClickListener(new MomentGridClickListener(comment.vItem));
            contentGrid.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // listComment is read when the press happens, so the menu acts on whichever
                    // comment the holder was last bound to.
                    ItemLongClickAction action = new ItemLongClickAction(contentGrid, listComment.comment, false);
                    action.onLongClick(contentGrid, listComment);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            contentGrid.setVisibility(View.GONE);
        }
    }

    private void bindChildComments(CommentEx comment) {
        // At most the first two children are drawn inline. The "see all" line depends on
        // iChildComNum, not on the list size.
        if (!FP.isEmpty(comment.vChildComment)) {
            replyArea.setVisibility(View.VISIBLE);
            CommentEx oneChild = comment.vChildComment.get(0);
            CommentEx twoChild = null;
            boolean moreVisible = false;
            // A null entry hides the slot's text and grid instead of binding it.
            if (oneChild != null) {
                bindReply(replyOneLayout, replyOneText, replyOneGrid, oneChild);
            } else {
                hideReplyContent(replyOneText, replyOneGrid);
            }
            if (comment.vChildComment.size() > 1) {
                twoChild = comment.vChildComment.get(1);
                if (twoChild != null) {
                    bindReply(replyTwoLayout, replyTwoText, replyTwoGrid, twoChild);
                } else {
                    hideReplyContent(replyTwoText, replyTwoGrid);
                }
            } else {
                hideReplyContent(replyTwoText, replyTwoGrid);
            }

            // iChildComNum fills the %s in the text, so a count of 5 shows 5. A count of 2 or less
            // hides the line even if the list holds more entries.
            if (comment.iChildComNum > 2) {
                moreVisible = true;
                replyMoreText.setVisibility(View.VISIBLE);
                String moreTxt = String.format("点击查看全部%s条回复 >", comment.iChildComNum);
                SpannableStringBuilder spannable = SpanUtils.buildSpan(
                        new SpanUtils.ColorText(moreTxt, 0xffffca2b));
                replyMoreText.setText(spannable);
            } else {
                replyMoreText.setVisibility(View.GONE);
            }

            // The whole reply area is hidden when neither inline child passes hasContent and the
            // "see all" line is hidden. For example, two children without nicknames and a count of
            // 2 hide the area.
            if (!hasContent(oneChild) && !hasContent(twoChild) && !moreVisible) {
                replyArea.setVisibility(View.GONE);
            }
        } else {
            replyArea.setVisibility(View.GONE);
        }

    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Nothing is set when no adapter is bound, and the root view's long-click listener is left as
     * it was.
     */
    private void bindLongClick(final int adapterPosition) {
        if (adapter == null) {
            return;
        }
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The false flag reaches showActionMenu as isReply, so a delete chosen here takes
                // removeComment's top-level list path.
                ItemLongClickAction action = new ItemLongClickAction(rootView, listComment.comment, false);
                action.onLongClick(rootView, listComment);
                // Returning true consumes the long press on the row.
                return true;
            }
        });
    }

    /**
     * Fills one inline reply slot: the text with clickable nicknames, an optional image grid, and
     * long-press menus on the text, the grid and the slot. Every long press here passes isReply
     * true and wraps the child in a new MaterialListComment of type 2.
     */
    private void bindReply(final View replyRl, final TextView tv, NineGridView<View, ContentItem> nineGridView, final CommentEx comment) {

        final String name = comment.sNickname;

        // A child without a nickname, or with neither text nor images, hides its text view.
        if (!hasContent(comment)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            // LinkMovementMethod is needed so the UserNameSpan clicks inside the text are
            // delivered.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ItemLongClickAction action = new ItemLongClickAction(tv, comment,true);
                    action.onLongClick(tv, new MaterialListComment(2, "", comment));
                    return true;
                }
            });
            SpannableStringBuilder spannable;

            // Equal parent and reply-to ids mean the child answers the parent directly, shown as
            // the name, a colon and the content.
            if (comment.lParentComId == comment.lReplyToComId) {  //直接回复
                spannable = SpanUtils.buildSpan(
                        new SpanUtils.ColorText(name, 0xffffca2b),
                        new SpanUtils.ColorText(" : " + comment.sContent, 0xff999999));
                // The span starts at the first occurrence of the author name in the built text and
                // covers name.length() characters, so a two-character name found at 0 is clickable
                // over 0 to 2.
                int start = spannable.toString().indexOf(name);
                spannable.setSpan(new UserNameSpan(context, comment.lUid),
                        start, start + name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {        //回复二楼
                // Here the child answers another reply. When the target nickname is empty, both
                // the reply word and the nickname are passed as null.
                spannable = SpanUtils.buildSpan(
                        new SpanUtils.ColorText(name, 0xffffca2b),
                        TextUtils.isEmpty(comment.sReplyToNickname) ? null:
                                new SpanUtils.ColorText(" 回复 ", 0xff999999),
                        TextUtils.isEmpty(comment.sReplyToNickname) ? null:
                                new SpanUtils.ColorText(comment.sReplyToNickname, 0xffffca2b),
                        new SpanUtils.ColorText(":" + comment.sContent, 0xff999999));

                String spanStr = spannable.toString();
                int start1 = spanStr.indexOf(name);
                spannable.setSpan(new UserNameSpan(context, comment.lUid),
                        start1, start1+name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 被回复人昵称为空时不显示，也就不设置点击
                if (!TextUtils.isEmpty(comment.sReplyToNickname)) {
                    // The reply-to span is placed at the first occurrence of that nickname after the author's name.
                    int start2 = spanStr.indexOf(comment.sReplyToNickname, start1 + name.length());
                    spannable.setSpan(new UserNameSpan(context, comment.lReplyToUid),
                            start2, start2+comment.sReplyToNickname.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tv.setText(spannable);
        }

        // The reply's images use their own adapter, click listener and grid long-press menu, all
        // built from this child's vItem.
        if (!FP.isEmpty(comment.vItem)) {
            nineGridView.setVisibility(View.VISIBLE);
            final MomentImageAdapter adapter = new MomentImageAdapter(context, comment.vItem);
            nineGridView.setOnGridClickListener(new MomentGridClickListener(comment.vItem));
            nineGridView.setAdapter(adapter, adapter);
            nineGridView.setOnGridLongClickListener(new NineGridView.OnGridLongClickListener() {
                @Override
                public void onGridLongClick(View referenceView, Object object) {
                    ItemLongClickAction action = new ItemLongClickAction(referenceView, comment,true);
                    action.onLongClick(referenceView, new MaterialListComment(2, "", comment));
                }
            });
        } else {
            nineGridView.setVisibility(View.GONE);
        }
        // The slot gets a long-press listener only when its text or its grid is visible.
        if (nineGridView.getVisibility() == View.VISIBLE
                || tv.getVisibility() == View.VISIBLE) {
            replyRl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ItemLongClickAction action = new ItemLongClickAction(replyRl, comment, true);
                    action.onLongClick(replyRl, new MaterialListComment(2, "", comment));
                    return false;
                }
            });
        }
    }

    /**
     * Hides a slot's text and grid but not its layout.
     */
    private void hideReplyContent(TextView tv, NineGridView<View, ContentItem> gridView) {
        tv.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * Empty hook that subclasses override; the delete entry of the own-comment menu calls it.
     */
    protected void deleteComment(final CommentEx comment, final boolean isReply) {

    }

    /**
     * Empty hook that subclasses override; the like button calls it for logged-in users.
     */
    protected void onFavorClick() {

    }

    /**
     * A comment counts as displayable when it is non-null, has a nickname, and has either text or
     * at least one image item. For example, a nickname, empty text and one image give true, while
     * a missing nickname always gives false.
     */
    private boolean hasContent(CommentEx comment) {
        if (comment == null) {
            return false;
        }
        String name = comment.sNickname;
        String content = comment.sContent;
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            ArrayList<ContentItem> vItem = comment.vItem;
            if (vItem == null || vItem.size() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The top line is hidden for the first row and when the row above has a different itemType,
     * and shown when the types match. A null previous entry leaves the top line as it was. The
     * bottom line is always hidden.
     */
    private void updateDividers(int position) {
        if (adapter == null) {
            return;
        }
        //针对父评论处理分割线
        if (position == 0) { //第一个父评论处理
            topDivider.setVisibility(View.GONE);
        } else {
            int preIndex = position - 1;
            if (preIndex >= 0) {
                MaterialListComment preComment = adapter.getData().get(preIndex);
                if (preComment != null) {
                    if (preComment.itemType != listComment.itemType) { //前一个与当前的item内容不一样
                        topDivider.setVisibility(View.GONE);
                    } else {
                        topDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * The menu is chosen by comparing the logged-in uid with the comment author: the author gets
     * delete, everyone else gets report. A null comment opens nothing.
     */
    private void showActionMenu(View referenceView, CommentEx comment, boolean isReply, int position) {
        if (comment == null) {
            return;
        }
        long userId = UserModel.getUid();
        if (userId == comment.lUid) { //是自己
            showOwnCommentMenu(referenceView, comment, isReply);
        } else {
            showOthersMenu(referenceView, comment, isReply, position);
        }
    }

    //删除自己的评论
    private void showOwnCommentMenu(View referenceView, final CommentEx comment, final boolean isReply) {
        final BiMenuDialog biMenuDialog = new BiMenuDialog(AppContextHolder.getActivity(context));
        final String content = comment.sContent;
        // Copy is offered only when there is text, so an image-only comment shows the delete entry
        // alone.
        if (TextUtils.isEmpty(content)) {
            biMenuDialog.setMenuItems(new String[]{"删除"});
        } else {
            biMenuDialog.setMenuItems(new String[]{"复制", "删除"});
        }
        biMenuDialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        biMenuDialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog menuDialog, StringHolder stringHolder, Object selected) {
                // Entries are matched by their displayed text, so these labels must equal the ones
                // set above.
                if ("复制".equals(stringHolder.text)) {
                    ClipboardUtils.copy(context, content);
                    ToastUtil.showSuccess("复制成功~");
                } else if ("删除".equals(stringHolder.text)) {
                    deleteComment(comment, isReply);
                }
            }
        });
        biMenuDialog.show();
    }

    //举报
    private void showOthersMenu(View referenceView, final CommentEx comment, final boolean isReply, final int position) {
        final BiMenuDialog dialog = new BiMenuDialog(AppContextHolder.getActivity(context));

        final String content = comment.sContent;
        if (TextUtils.isEmpty(content)) {
            dialog.setMenuItems(new String[]{"举报"});
        } else {
            dialog.setMenuItems(new String[]{"复制", "举报"});
        }
        dialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog menuDialog, StringHolder stringHolder, Object selected) {
                if ("复制".equals(stringHolder.text)) {
                    ClipboardUtils.copy(context, content);
                    ToastUtil.showSuccess("复制成功~");
                } else if ("举报".equals(stringHolder.text)) {
                    // Reporting needs a login; copying does not.
                    if (UserModel.isLogined()) {
                        reportComment(comment, isReply, position);
                    } else {
                        ImageViewerLauncher.openLogin(context);
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * Sends operation type 2 with the moment id, the comment id and the row position. The outcome
     * is shown only as a toast, and no local data changes.
     */
    private void reportComment(final CommentEx comment, final boolean isReply, int position) {
        long momId = comment.lMomId;
        long comId = comment.lComId;
        int operateType = 2;
        OperateCommentProto request = new OperateCommentProto(momId, comId, operateType, position);
        WupMaster.create(context.hashCode(), request).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                int respIndex = response.getResultCode(OperateCommentProto.class);
                OperateCommentRsp result = response.getResponse(OperateCommentProto.class);
                // A null body or a result code of -1 or lower counts as failure.
                if (result == null || respIndex <= -1) {
                    ToastUtil.showError("举报失败");
                } else {
                    ToastUtil.showSuccess("举报成功");
                }
            }
        });
    }


    /**
     * 移除评论事件
     */
    protected void removeComment(CommentEx comment, boolean isReply) {
        // Reply path: the child is removed from the bound parent's vChildComment with
        // List.remove(Object), which removes the first equal element. The row is then rebound so
        // the inline replies and the "see all" line refresh.
        if (isReply) {
            if (comment != null && listComment.comment != null ) {
                CommentEx cc = listComment.comment;
                if(cc.vChildComment != null) {
                    cc.vChildComment.remove(comment);
                    bind(adapter, listComment, adapterPosition, itemPosition);
                }
            }
            // The reply path returns here, so the adapter list is never touched for replies.
            return;
        }
        if (adapter == null) {
            return;
        }
        // Top-level path: the first adapter entry holding this exact CommentEx instance, compared
        // by reference, is removed and the adapter is notified. Nothing happens if no entry
        // matches or the list is empty.
        List<MaterialListComment> data = adapter.getData();
        if (data.size() <= 0) {
            return;
        }
        Iterator<MaterialListComment> iterator = data.iterator();

        while (iterator.hasNext()) {
            MaterialListComment show = iterator.next();
            if (show != null && show.comment == comment) {

                // The entry is removed through the iterator from the list returned by getData,
                // then the loop stops after the first match.
                iterator.remove();
                adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    public void setFavorCallback(OnFavorCallback favorCallback) {
        this.favorCallback = favorCallback;
    }

    /**
     * Clickable nickname span that opens the profile of the uid it was created with.
     * updateDrawState sets the highlight colour and turns off the default link underline.
     */
    public static class UserNameSpan extends ClickableSpan {
        Context context;
        long userId;

        public UserNameSpan(Context context, long userId) {
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {
            String context_tag = ImageViewerLauncher.newTag();
            //跳转到个人信息页
            ImageViewerLauncher.openProfile(context, userId, context_tag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xffffca2b);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Holds the anchor view, the comment and the flag given at creation. onLongClick ignores its
     * own arguments and opens the menu for the stored comment, passing isSelf on as isReply
     * together with the holder's current itemPosition.
     */
    private class ItemLongClickAction implements ItemLongClickListener {

        View anchorView;
        CommentEx commentEx;
        boolean isSelf;

        public ItemLongClickAction(View anchorView, CommentEx commentEx, boolean isSelf) {
            this.anchorView = anchorView;
            this.commentEx = commentEx;
            this.isSelf = isSelf;
        }

        @Override
        public void onLongClick(View itemView, MaterialListComment item) {
            showActionMenu(anchorView, commentEx, isSelf, itemPosition);
        }
    }

}
