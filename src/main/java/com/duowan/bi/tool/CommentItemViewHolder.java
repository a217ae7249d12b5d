/*
 * Binds one top-level comment row of a material list: the author header, the text, an image grid,
 * up to two inline replies and a link to all replies, plus long-press menus for copy, delete and
 * report. bind is the entry point and stores the adapter, item, position and page index in fields.
 * The listeners read those fields when they fire, so a listener set during an earlier bind acts on
 * the current item. Every long press goes through CommentLongClickListener to showMenu, which
 * opens a copy/delete menu for the user's own comment and a copy/report menu otherwise.
 * onFavorClick and onDeleteComment are empty hooks, and removeComment updates the local data after
 * a deletion.
 */
package com.duowan.bi.tool;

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

public class CommentItemViewHolder {

    /**
     * Adapter position from the latest bind; removeComment reuses it when it rebinds.
     */
    protected int position = 0;
    /**
     * Set only through setSelectedIndex.
     */
    protected int replyIndex;
    /**
     * The list item from the latest bind; its comment field is the CommentEx on screen.
     */
    protected MaterialListComment comment;
    protected MaterialEditListAdapter adapter;
    protected Context context;
    protected View itemView;
    protected View replyAreaLayout;
    protected MaterialEditListPersonalLayout personalLayout;
    protected TextView commentText;
    protected NineGridView<View, ContentItem> imageGrid;
    protected LinearLayout replyOneLayout;
    protected LinearLayout replyTwoLayout;
    protected TextView replyOneText;
    protected TextView replySecondText;
    protected TextView replyMoreText;
    protected NineGridView<View, ContentItem> replyOneImageGrid;
    protected NineGridView<View, ContentItem> replyTwoImageGrid;
    /**
     * Page index from the latest bind; showOtherMenu sends it as the report type.
     */
    protected int pageIndex;
    protected MaterialEditListAdapter.OnFavorCallback favorCallback;
    protected View topLine;
    protected View bottomLine;

    /**
     * Looks up all child views once. Any id missing from the layout leaves its field null, and the
     * bind methods would then fail on it.
     */
    public CommentItemViewHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
        replyAreaLayout = itemView.findViewById(R.id.reply_area_rl);
        personalLayout = itemView.findViewById(R.id.personal_area);
        commentText = itemView.findViewById(R.id.comment_tv);
        imageGrid = itemView.findViewById(R.id.nine_grid_view);

        replyOneLayout = itemView.findViewById(R.id.reply_one_ll);
        replyTwoLayout = itemView.findViewById(R.id.reply_two_ll);
        replyOneText = itemView.findViewById(R.id.reply_one_tv);
        replySecondText = itemView.findViewById(R.id.reply_second_tv);
        replyMoreText = itemView.findViewById(R.id.reply_more_tv);
        replyOneImageGrid = itemView.findViewById(R.id.reply_one_nine_grid_view);
        replyTwoImageGrid = itemView.findViewById(R.id.reply_two_nine_grid_view);
        topLine = itemView.findViewById(R.id.item_top_line);
        bottomLine = itemView.findViewById(R.id.item_bottom_line);
    }

    /**
     * Captures the anchor, the comment and the reply flag when it is created. onLongClick ignores
     * its own arguments and opens the menu with the holder's pageIndex as it is at click time.
     */
    private class CommentLongClickListener implements MaterialEditListAdapter.ItemLongClickListener{
        View anchorView;
        CommentEx comment;
        boolean isReply;

        public CommentLongClickListener(View anchorView, CommentEx comment, boolean isReply) {
            this.anchorView = anchorView;
            this.comment = comment;
            this.isReply = isReply;
        }

        @Override
        public void onLongClick(View v, MaterialListComment item) {
            showMenu(anchorView, comment, isReply, pageIndex);
        }
    }

    /**
     * The listener is installed only when the adapter has an item long-click listener, yet it
     * never calls that listener. It builds a menu for the row's current comment as a non-reply and
     * returns true, so the press is consumed.
     */
    private void setItemLongClick(final int pos) {
        if(adapter != null && adapter.getItemLongClickListener() != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommentLongClickListener commentLongClickListener = new CommentLongClickListener(itemView, comment.comment, false);
                    commentLongClickListener.onLongClick(itemView, comment);
                    return true;
                }
            });
        }
    }

    /**
     * The top line is hidden on the first row and whenever the previous item has a different
     * itemType. For example, items at positions 3 and 4 that are both type 2 show the line on row
     * 4. If the previous item is null, the line is left as it was. The bottom line is always
     * hidden here.
     */
    private void updateDividers(int pos) {
        if(adapter != null) {
            if(pos == 0) {
                topLine.setVisibility(View.GONE);
            } else {
                int preIndex = pos - 1;
                if(preIndex >= 0) {
                    MaterialListComment preItem = adapter.getItems().get(preIndex);
                    if(preItem != null) {
                        // Both rows must have the same type for the divider to show.
                        if(preItem.itemType == comment.itemType) {
                            topLine.setVisibility(View.VISIBLE);
                        } else {
                            topLine.setVisibility(View.GONE);
                        }
                    }
                }
            }

            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header. A hot comment (iIsHotComment 1) gets an icon beside the nickname, and
     * iOperate 1 shows the favor as active.
     */
    private void bindUser(final CommentEx comment) {
        personalLayout.setUserMember(comment.iUserType);
        personalLayout.setAvatarUrl(comment.sIconUrl);
        int resId = 0;
        if(comment.iIsHotComment == 1) {
            resId = R.drawable.hot_comment_icon;
        }
        personalLayout.setNickname(comment.sNickname, resId);
        // Counts above zero go through formatWan; zero or a negative count shows a single space.
        personalLayout.setFavorCount(comment.iFavorNum > 0? NumberFormatUtils.formatWan(comment.iFavorNum) : " ");
        personalLayout.getFavorView().setFavor(comment.iOperate == 1);
        // iPostTime is in seconds. The 1000L makes the multiplication run in long, so a value such
        // as 1,700,000,000 seconds does not overflow int.
        personalLayout.setTime(TimeUtils.formatTime(comment.iPostTime * 1000L));
        personalLayout.setFavorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favoring requires login; otherwise the login screen opens.
                if (UserModel.isLogined()) {
                    onFavorClick();
                } else {
                    ImageViewerLauncher.startLogin(context);
                }
            }
        });
        personalLayout.setAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pn = ImageViewerLauncher.getPageName();
                // Opens the author's page, passing the current page name.
                ImageViewerLauncher.openUserPage(context, comment.lUid, pn);
            }
        });
    }

    /**
     * Called by the favor button only after the login check passes.
     */
    protected void onFavorClick() {

    }

    /**
     * The grid shows only when vItem is non-empty, and one MomentImageAdapter instance fills both
     * adapter roles.
     */
    private void bindImages(final CommentEx comment) {
        if (!FP.isEmpty(comment.vItem)) {
            imageGrid.setVisibility(View.VISIBLE);
            MomentImageAdapter adapter = new MomentImageAdapter(context, comment.vItem);
            imageGrid.setAdapter(adapter, adapter);
            imageGrid.setOnGridClickListener(new MomentGridClickListener(comment.vItem));
            imageGrid.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reads the holder's current comment field, not the parameter. The listener
                    // returns false, so the press is not consumed.
                    CommentLongClickListener commentLongClickListener = new CommentLongClickListener(imageGrid, CommentItemViewHolder.this.comment.comment, false);
                    commentLongClickListener.onLongClick(imageGrid, CommentItemViewHolder.this.comment);
                    return false;
                }
            });
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * When the parent id differs from the reply-to id, the comment answers a nested reply. It is
     * then shown as the reply prefix, the highlighted target nickname, " : " and the content, and
     * the view stays visible even when the content is empty.
     */
    private void bindContent(CommentEx comment) {
        if (comment.lParentComId != comment.lReplyToComId) {  //回复楼中楼
            commentText.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableStringBuilder = SpanUtils.build (new SpanUtils.ColorText("回复 ", 0xff333333)
                    , TextUtils.isEmpty(comment.sReplyToNickname) ? null : new SpanUtils.ColorText(comment.sReplyToNickname, 0xffffca2b)
                    , new SpanUtils.ColorText(" : ", 0xff333333)
                    , TextUtils.isEmpty(comment.sContent) ? null : new SpanUtils.ColorText(comment.sContent, 0xff333333));
            commentText.setText(spannableStringBuilder);
        } else {
            // For a direct comment, the text view shows only when there is content.
            if(!TextUtils.isEmpty(comment.sContent)) {
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(comment.sContent);
            } else {
                commentText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null comment opens no menu. The own-comment menu is chosen when the logged-in uid equals
     * the author uid.
     */
    private void showMenu(View anchorView, CommentEx comment, boolean isReply, int pageIndex) {
        if(comment != null) {
            if(UserModel.getUid() == comment.lUid) {
                showOwnMenu(anchorView, comment, isReply);
            } else {
                showOtherMenu(anchorView, comment, isReply, pageIndex);
            }
        }
    }

    /**
     * Copy is offered only when the content is non-empty. Items are matched by label text, so the
     * labels in setMenuItems and onSelect must stay identical.
     */
    private void showOwnMenu(View anchorView, final CommentEx comment, final boolean isReply) {
        BiMenuDialog menuDialog = new BiMenuDialog(AppContextHolder.getActivity(context));
        final String content = comment.sContent;
        if(TextUtils.isEmpty(content)) {
            menuDialog.setMenuItems(new String[]{"删除"});
        } else {
            menuDialog.setMenuItems(new String[]{"复制", "删除"});
        }
        menuDialog.setGravity(Gravity.CENTER);
        menuDialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog menuDialog, StringHolder holder, Object object) {
                if("复制".equals(holder.text)) {
                    ClipboardUtils.copy(context, content);
                    ToastUtil.showSuccess("复制成功~");
                } else if("删除".equals(holder.text)) {
                    onDeleteComment(comment, isReply);
                }
            }
        });
        menuDialog.show();
    }

    /**
     * reportType is the pageIndex that showMenu passes in. Reporting requires login; otherwise the
     * login screen opens.
     */
    private void showOtherMenu(View anchorView, final CommentEx comment, final boolean isReply, final int reportType) {
        BiMenuDialog menuDialog = new BiMenuDialog(AppContextHolder.getActivity(context));
        final String content = comment.sContent;
        if(TextUtils.isEmpty(content)) {
            menuDialog.setMenuItems(new String[]{"举报"});
        } else {
            menuDialog.setMenuItems(new String[]{"复制", "举报"});
        }
        menuDialog.setGravity(Gravity.CENTER);
        menuDialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog menuDialog, StringHolder holder, Object object) {
                if("复制".equals(holder.text)) {
                    ClipboardUtils.copy(context, content);
                    ToastUtil.showSuccess("复制成功~");
                } else if("举报".equals(holder.text)) {
                    if(UserModel.isLogined()) {
                        reportComment(comment, isReply, reportType);
                    } else {
                        ImageViewerLauncher.startLogin(context);
                    }
                }
            }
        });
        menuDialog.show();
    }

    /**
     * Empty here; the own-comment menu's delete item calls it with the comment and reply flag.
     */
    protected void onDeleteComment(CommentEx comment, boolean isReply) {

    }

    private void reportComment(CommentEx comment, boolean isReply, int reportType) {
        // Sends the moment and comment ids, the operation code 2 and the report type.
        OperateCommentProto operateCommentProto = new OperateCommentProto(comment.lMomId, comment.lComId, 2, reportType);
        WupMaster.create(this.context.hashCode(), operateCommentProto).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                int index = response.getResultCode(OperateCommentProto.class);
                OperateCommentRsp rsp = response.getResponse(OperateCommentProto.class);
                // Success needs a parsed response and a result code of at least 0.
                if(rsp != null && index > -1) {
                    ToastUtil.showSuccess("举报成功");
                } else {
                    ToastUtil.showError("举报失败");
                }
            }
        });
    }

    /**
     * For a reply, removes it from the current item's vChildComment with ArrayList.remove, which
     * matches by equals, and rebinds the same item so the reply area redraws. Otherwise, scans the
     * adapter items for the entry that holds this exact instance, removes only the first match
     * through the iterator and refreshes the adapter.
     */
    protected void removeComment(CommentEx comment, boolean isReply) {
        if(isReply) {
            if(comment != null && this.comment.comment != null) {
                ArrayList<CommentEx> vComment = this.comment.comment.vChildComment;
                if(vComment != null) {
                    vComment.remove(comment);
                    bind(adapter, this.comment, position, pageIndex);
                }
            }
        } else {
            if(adapter != null) {
                List comments = adapter.getItems();
                if(comments.size() > 0) {
                    for(Iterator it = comments.iterator(); it.hasNext();) {
                        MaterialListComment value = (MaterialListComment) it.next();
                        // The match uses ==, so only the same object is removed, not an equal
                        // copy.
                        if(value != null && value.comment == comment) {
                            it.remove();
                            adapter.notifyDataSetChanged();
                            // Stops at the first match, so the iterator is not used after the list
                            // changes.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds one inline reply into its text view and grid, and gives the reply row a long-press
     * menu that treats the comment as a reply.
     */
    private void bindReply(final View anchorView, final TextView replyText, NineGridView gridView, final CommentEx comment) {
        String nickname = comment.sNickname;
        // A reply passes only with a non-empty nickname, so the nickname used below is never
        // empty.
        if (!hasContent(comment)) {
            replyText.setVisibility(View.GONE);
        } else {
            replyText.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets the UserNameSpan clicks reach the spans.
            replyText.setMovementMethod(LinkMovementMethod.getInstance());
            replyText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommentLongClickListener commentLongClickListener = new CommentLongClickListener(replyText, comment, true);
                    // The wrapping MaterialListComment is only passed along, because
                    // CommentLongClickListener.onLongClick ignores its item.
                    commentLongClickListener.onLongClick(replyText, new MaterialListComment(2, "", comment));
                    return true;
                }
            });
            SpannableStringBuilder sb;
            // A direct reply reads "nickname : content". For nickname "Ann" and content "hi", the
            // text is "Ann : hi", and the clickable span covers 0 to 3.
            if(comment.lParentComId == comment.lReplyToComId) {
                sb = SpanUtils.build(new SpanUtils.ColorText(nickname, 0xffffca2b),
                        new SpanUtils.ColorText(" : " + comment.sContent, 0xff999999));
                int index = sb.toString().indexOf(nickname);
                sb.setSpan(new UserNameSpan(context, comment.lUid), index, index + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                SpanUtils.ColorText ct1 = new SpanUtils.ColorText(nickname, 0xffffca2b);
                SpanUtils.ColorText ct2 = TextUtils.isEmpty(comment.sReplyToNickname) ? null : new SpanUtils.ColorText(" 回复 ", 0xff999999);
                SpanUtils.ColorText ct3 = TextUtils.isEmpty(comment.sReplyToNickname) ? null : new SpanUtils.ColorText(comment.sReplyToNickname, 0xffffca2b);
                SpanUtils.ColorText ct4 = new SpanUtils.ColorText(":" + comment.sContent, 0xff999999);
                sb = SpanUtils.build(ct1, ct2, ct3, ct4);
                String text = sb.toString();
                int index1 = text.indexOf(nickname);
                sb.setSpan(new UserNameSpan(context, comment.lUid), index1, index1 + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(comment.sReplyToNickname)) {
                    // The search starts after the author's nickname so that the same name is not
                    // matched twice. For author "Bo" and target "Bo", index1 is 0 and the search
                    // starts at 2. The four characters " 回复 " come first, so index2 is 6.
                    int index2 = text.indexOf(comment.sReplyToNickname, index1 + nickname.length());
                    sb.setSpan(new UserNameSpan(context, comment.lReplyToUid), index2, index2 + comment.sReplyToNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            replyText.setText(sb);
        }

        // The grid is shown only when the reply has images, and a long press on the grid opens the
        // reply menu.
        if (!FP.isEmpty(comment.vItem)) {
            gridView.setVisibility(View.VISIBLE);
            MomentImageAdapter adapter = new MomentImageAdapter(context, comment.vItem);
            gridView.setOnGridClickListener(new MomentGridClickListener(comment.vItem));
            gridView.setAdapter(adapter, adapter);
            gridView.setOnGridLongClickListener(new NineGridView.OnGridLongClickListener() {
                @Override
                public void onGridLongClick(View v, Object mediaBeans) {
                    CommentLongClickListener commentLongClickListener = new CommentLongClickListener(v, comment, true);
                    commentLongClickListener.onLongClick(v, new MaterialListComment(2, "", comment));
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }

        // The whole reply row gets a long-press menu only when its text or grid is visible. The
        // listener returns false, so the press is not consumed.
        if(gridView.getVisibility() == View.VISIBLE || replyText.getVisibility() == View.VISIBLE) {
            anchorView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommentLongClickListener commentLongClickListener = new CommentLongClickListener(anchorView, comment, true);
                    commentLongClickListener.onLongClick(anchorView, new MaterialListComment(2, "", comment));
                    return false;
                }
            });
        }
    }

    private void hideReplyViews(TextView replyText, NineGridView imageGrid) {
        replyText.setVisibility(View.GONE);
        imageGrid.setVisibility(View.GONE);
    }

    /**
     * Shows at most the first two child comments. The link to all replies depends on the server's
     * iChildComNum, not on the list size.
     */
    private void bindChildComments(CommentEx comment) {
        if(!FP.isEmpty(comment.vChildComment)) {
            replyAreaLayout.setVisibility(View.VISIBLE);
            CommentEx reply = comment.vChildComment.get(0);
            boolean hasReply1 = false;
            boolean hasReply2 = false;
            boolean hasMore = false;
            if(reply != null) {
                bindReply(replyOneLayout, replyOneText, replyOneImageGrid, reply);
                // A reply counts toward keeping the area visible only if hasContent passes. A null
                // entry leaves it false.
                hasReply1 = hasContent(reply);
            } else {
                hideReplyViews(replyOneText, replyOneImageGrid);
            }
            if (comment.vChildComment.size() > 1) {
                reply = comment.vChildComment.get(1);
                if (reply != null) {
                    bindReply(replyTwoLayout, replySecondText, replyTwoImageGrid, reply);
                    hasReply2 = hasContent(reply);
                } else {
                    hideReplyViews(replySecondText, replyTwoImageGrid);
                }
            } else {
                hideReplyViews(replySecondText, replyTwoImageGrid);
            }
            // With iChildComNum 5, the link reads with the count 5 filled into the format. With 2
            // or fewer, it is hidden.
            if(comment.iChildComNum > 2) {
                replyMoreText.setVisibility(View.VISIBLE);
                String replyCountStr = String.format("点击查看全部%s条回复 >", comment.iChildComNum);
                SpannableStringBuilder  builder = SpanUtils.build(
                        new SpanUtils.ColorText(replyCountStr, 0xffffca2b));
                replyMoreText.setText(builder);
                hasMore = true;
            } else {
                replyMoreText.setVisibility(View.GONE);
            }

            // The area is hidden when neither shown reply has content and there is no link. For
            // example, a single child with a nickname but no text and no images hides it.
            boolean isAllBlank1 = hasReply1 || hasReply2 || hasMore;
            if(!isAllBlank1) {
                replyAreaLayout.setVisibility(View.GONE);
            }
        } else {
            replyAreaLayout.setVisibility(View.GONE);
        }
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public View getTopLine() {
        return topLine;
    }

    /**
     * The fields are assigned before any check so that listeners and removeComment see this item.
     * Only itemType 2 with a non-null CommentEx is drawn; every other case hides the whole row.
     */
    public void bind(MaterialEditListAdapter adapter, MaterialListComment comment, final int pos, int pageIndex) {
        this.adapter = adapter;
        this.comment = comment;
        this.pageIndex = pageIndex;
        this.position = pos;
        if(comment != null) {
            if (comment.itemType == 2) {
                final CommentEx commentEx = comment.comment;
                if (commentEx != null) {
                    itemView.setVisibility(View.VISIBLE);
                    // Runs the long-click setup, dividers, header, text, images and replies, in
                    // that order, for the visible case.
                    setItemLongClick(pos);
                    updateDividers(pos);
                    bindUser(commentEx);
                    bindContent(commentEx);
                    bindImages(commentEx);
                    bindChildComments(commentEx);
                } else {
                    itemView.setVisibility(View.GONE);
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public void setFavorCallback(MaterialEditListAdapter.OnFavorCallback favorCallback) {
        this.favorCallback = favorCallback;
    }

    public void setSelectedIndex(int selected) {
        this.replyIndex = selected;
    }

    /**
     * Returns true when the nickname is non-empty and the comment has text or at least one image.
     * For example, nickname "A" with empty text and an empty vItem returns false, and so does a
     * null comment.
     */
    private boolean hasContent(CommentEx comment) {
        if(comment == null) {
            return false;
        }
        String nickname = comment.sNickname;
        String content = comment.sContent;
        if(!TextUtils.isEmpty(nickname)) {
            if(TextUtils.isEmpty(content)) {  //判断是否有图片
                ArrayList<ContentItem> vcontents = comment.vItem;
                if (vcontents == null || vcontents.size() == 0) {  //没有内容或者图片就不显示
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A clickable name inside reply text that opens the user page for uid.
     */
    public static class UserNameSpan extends ClickableSpan {

        Context context;
        long uid;
        public UserNameSpan(Context context, long uid) {
            this.context = context;
            this.uid = uid;
        }

        @Override
        public void onClick(View widget) {
            String pn = ImageViewerLauncher.getPageName();
            ImageViewerLauncher.openUserPage(context, uid, pn);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xffffca2b);
            ds.setUnderlineText(false);
        }
    }
}
