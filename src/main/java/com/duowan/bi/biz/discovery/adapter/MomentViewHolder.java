/*
 * Binds one feed moment (a MomComment with its Moment and hot comments) to a list row and reacts
 * to taps on the row's parts. The static helpers update like, share and comment counts in the
 * adapter's data. They change the matching visible row too, which they find by scanning the
 * adapter's exposed views and reading each view's tag as a MomentViewHolder. Liking is optimistic:
 * the local state flips first, then a network request runs, and a failed reply calls the same
 * update helper with the old state to undo it. bindViews must run before init and bindData,
 * because both use the view fields it fills. Most click handlers read the comment that bindData
 * stored.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.MomentShareDialog;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.biz.member.BiMemberCenterActivity;
import com.duowan.bi.ebevent.FavorChangeEvent;
import com.duowan.bi.ebevent.MomentDeleteEvent;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.moment.grid.MomentGridClickListener;
import com.duowan.bi.moment.grid.MomentImageAdapter;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.FavorCommentRequest;
import com.duowan.bi.proto.request.PostFavorReq;
import com.duowan.bi.proto.request.RemoveMomentReq;
import com.duowan.bi.proto.request.ShareReport;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.NumberFormatUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.BiMenuDialog;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.FixHeightSimpleDraweeView;
import com.duowan.bi.view.ShowMoreTextView;
import com.duowan.bi.view.StringHolder;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.VideoCoverDraweeView;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.MomComment;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.PostCommentExFavorRsp;
import com.duowan.bi.wup.ZB.PostFavorRsp;
import com.duowan.bi.wup.ZB.RemoveMomentRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.gridwidget.NineGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ClipboardUtils;
import com.video.yplayer.utils.NetworkUtils2;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Row holder for one moment. The adapter, position and context come in through the constructor,
 * and the bound MomComment is kept in the comment field so click handlers and static helpers can
 * reach the data behind the row.
 */
public class MomentViewHolder extends BaseMomentHolder implements View.OnClickListener {

    private View rootView;
    private View bottomDivider;
    private SimpleDraweeView avatar;
    private TextView nickname;
    private FixHeightSimpleDraweeView userTitle;
    private ShowMoreTextView content;
    private TextView tag;
    private TextView materialButton;
    private ViewGroup materialLayout;
    private VideoCoverDraweeView videoCover;
    private ImageView favorsAnim;
    private TextView favors;
    private TextView share;
    private TextView comments;
    private ViewGroup favorsLayout;
    private ViewGroup shareLayout;
    private ViewGroup commentsLayout;
    /**
     * Grid for the moment's own images. It is hidden for type-5 moments, which use materialLayout
     * instead.
     */
    private NineGridView<View, ContentItem> gridView;
    private LinearLayout userInfoLayout;
    private RelativeLayout userPhotoLayout;
    private ImageView memberPhotoFrame;
    private ImageView memberIcon;
    private ViewGroup topCommentLayout;
    private TextView topCommentContent;
    private TextView topCommentFavors;
    private ViewGroup topCommentFavorsLayout;
    private ImageView topCommentFavorsImg;
    /**
     * Grid for the images attached to the first hot comment.
     */
    private NineGridView<View, ContentItem> topCommentGridView;
    /**
     * Context kept by this class and passed to launchers, dialogs, toasts and image adapters.
     * AppContextHolder.getActivity turns it into an Activity for dialogs.
     */
    private Context context2;
    /**
     * Data bound by the last bindData call. It is null until then, or after binding a FeedItem
     * that has no comment.
     */
    private MomComment comment;
    /**
     * Set only by the constructor, so -2 stays only if a constructor that skips it is added. It is
     * passed to page launchers and sent as the label of statistics events.
     */
    private int position = -2;
    /**
     * Starts as FromType.NULL. It is passed when opening a topic, and openMoment checks it for the
     * recommended-moment event.
     */
    private FromType fromType = FromType.NULL;

    /**
     * Keeps the context and position in this class as well as handing the context and adapter to
     * BaseMomentHolder.
     */
    public MomentViewHolder(Context context, ExtendedMomentAdapter adapter, int position) {
        super(context, adapter);
        this.context2 = context;
        this.position = position;
    }

    /**
     * Linear scan of the adapter data for the first item whose moment id matches. Items without a
     * comment or moment are skipped. For data [A(7), B(9)] and momId 9 it returns 1; with no match
     * it returns -1.
     */
    static int indexOfMoment(long momId, ExtendedMomentAdapter adapter) {
        int position = -1;
        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomComment comment = adapter.getData().get(i).getComment();
            if (comment != null && comment.tMoment != null && comment.tMoment.lMomId == momId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Same scan as indexOfMoment, but returns the matching MomComment itself, or null when nothing
     * matches.
     */
    static MomComment findCommentByMomId(long momId, ExtendedMomentAdapter adapter) {
        for (FeedItem feedItem : adapter.getData()) {
            MomComment comment = feedItem.getComment();
            if (comment != null && comment.tMoment != null) {
                if (comment.tMoment.lMomId == momId) {
                    return comment;
                }
            }
        }
        return null;
    }

    /**
     * Adds one to the share count. If a row showing the moment is on screen, its bound comment is
     * changed and its share text is refreshed. Otherwise the comment is looked up in the adapter
     * data, so a row bound later shows the new count. Unlike bindData, the refreshed text always
     * shows the formatted number, never the fixed share label.
     */
    public static void increaseShareCount(long momId, ExtendedMomentAdapter adapter) {
        MomentViewHolder holder = MomentViewHolder.findHolderByMomId(momId, adapter.getExposedViews());
        MomComment comment = (holder == null) ? findCommentByMomId(momId, adapter) : holder.comment;
        if (comment != null && comment.tMoment != null) {
            comment.tMoment.iShareNum++;
            if (holder != null) {
                holder.share.setText(String.format("%s", NumberFormatUtils.formatWan(comment.tMoment.iShareNum)));
            }
        }
    }

    /**
     * Sets the like state of a moment. It is synchronized on the class, so concurrent calls run
     * one at a time. An operate equal to the current iOperate does nothing. Operate 1 adds a like;
     * any other value removes one, but only while the count stays at zero or above. Example:
     * iOperate 0 and iFavorNum 9 with operate 1 gives iOperate 1 and 9 + 1 = 10. FavorChangeEvent
     * is posted only when a visible holder was found.
     */
    public static synchronized void updateFavor(long momId, int operate, ExtendedMomentAdapter adapter) {
        MomentViewHolder holder = MomentViewHolder.findHolderByMomId(momId, adapter.getExposedViews());
        MomComment comment = (holder == null) ? findCommentByMomId(momId, adapter) : holder.comment;
        if (comment != null && comment.tMoment != null) {
            if (comment.tMoment.iOperate != operate) {
                if (operate == 1) {
                    comment.tMoment.iOperate = operate;
                    comment.tMoment.iFavorNum += 1;
                    if (holder != null) {
                        holder.favors.setActivated(true);
                        holder.favors.setText(String.format("%s", NumberFormatUtils.formatWan(comment.tMoment.iFavorNum)));
                        holder.favorsAnim.setImageResource(R.drawable.anim_favor);
                        // The anim_favor resource is expected to load as an AnimationDrawable. If
                        // it does not, no animation plays and the icon stays as set.
                        Drawable drawable = holder.favorsAnim.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                            holder.favorsAnim.setVisibility(View.VISIBLE);
                            // The delay is the length of frame 0 multiplied by the number of
                            // frames, which matches the whole animation only when all frames last
                            // equally long. For example, 8 frames of 50 ms give 400 ms. When it
                            // fires, the static checked icon replaces the animation only if the
                            // row is still activated with a positive count, so an unlike during
                            // the animation keeps the unchecked icon.
                            holder.favorsAnim.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (comment.tMoment.iFavorNum > 0 && holder.favors.isActivated()) {
                                        holder.favorsAnim.setImageResource(R.drawable.ic_favor_checked);
                                    }
                                }
                            }, animationDrawable.getDuration(0) * animationDrawable.getNumberOfFrames());
                            animationDrawable.start();
                        }
                        // The event carries the moment id, -1L in the comment-id slot and 1 for
                        // liked. The unlike branch sends 0.
                        EventBus.getDefault().post(new FavorChangeEvent(comment.tMoment.lMomId, -1L, 1));
                    }
                } else if (comment.tMoment.iFavorNum - 1 >= 0) {
                    comment.tMoment.iOperate = operate;
                    comment.tMoment.iFavorNum -= 1;
                    if (holder != null) {
                        holder.favors.setActivated(false);
                        holder.favorsAnim.setImageResource(R.drawable.ic_favor_uncheck);
                        // A count of zero shows the fixed like label instead of the number, as
                        // bindData does.
                        holder.favors.setText(String.format("%s", comment.tMoment.iFavorNum == 0 ? "赞" : NumberFormatUtils.formatWan(comment.tMoment.iFavorNum)));
                        EventBus.getDefault().post(new FavorChangeEvent(comment.tMoment.lMomId, -1L, 0));
                    }
                }
            }
        }
    }

    /**
     * Toggles the like on a moment's top comment. Only the first entry of vHotComment is changed;
     * comId is not consulted when picking it. Operate 1 adds a like. Any other differing operate
     * removes one while the count stays at zero or above. The count is shown as a raw number, so
     * zero displays as 0.
     */
    static void updateCommentFavor(long momId, long comId, int operate, boolean needAnim, Context context, ExtendedMomentAdapter adapter) {
        MomentViewHolder holder = MomentViewHolder.findHolderByMomId(momId, adapter.getExposedViews());
        MomComment comment = (holder == null) ? findCommentByMomId(momId, adapter) : holder.comment;
        if (comment != null && comment.vHotComment != null && comment.vHotComment.size() > 0) {
            CommentEx commentEx = comment.vHotComment.get(0);
            if (commentEx.iOperate != operate && operate == 1) {
                commentEx.iOperate = operate;
                commentEx.iFavorNum++;
                if (holder != null) {
                    holder.topCommentFavors.setActivated(true);
                    holder.topCommentFavors.setText(String.format("%s", commentEx.iFavorNum));
                    holder.topCommentFavorsImg.setActivated(true);
                    // needAnim is true when the user taps and false when postCommentFavor undoes a
                    // failed request, so only the tap plays the zoom animation.
                    if (needAnim) {
                        holder.topCommentFavorsImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_zoom_100_150_100));
                    }
                }
            } else if (commentEx.iOperate != operate && commentEx.iFavorNum - 1 >= 0) {
                commentEx.iOperate = operate;
                commentEx.iFavorNum--;
                if (holder != null) {
                    holder.topCommentFavors.setActivated(false);
                    holder.topCommentFavors.setText(String.format("%s", commentEx.iFavorNum));
                    holder.topCommentFavorsImg.setActivated(false);
                    if (needAnim) {
                        holder.topCommentFavorsImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_zoom_100_150_100));
                    }
                }
            }
        }
    }

    /**
     * Applies a signed change to the comment count and clamps the result at zero. Example: 2 plus
     * a delta of -3 gives -1, which becomes 0, and a visible row then shows the comment label.
     */
    public static void updateCommentCount(long momId, int delta, ExtendedMomentAdapter adapter) {
        MomentViewHolder holder = MomentViewHolder.findHolderByMomId(momId, adapter.getExposedViews());
        MomComment comment = (holder == null) ? findCommentByMomId(momId, adapter) : holder.comment;
        if (comment != null && comment.tMoment != null) {
            comment.tMoment.iCommentNum += delta;

            if (comment.tMoment != null && comment.tMoment.iCommentNum <= 0) {
                comment.tMoment.iCommentNum = 0;
            }

            if (holder != null) {
                holder.comments.setText(String.format("%s", comment.tMoment.iCommentNum == 0 ? "评论" : NumberFormatUtils.formatWan(comment.tMoment.iCommentNum)));
            }
        }
    }

    /**
     * Sets iRelation on every moment in the adapter data whose author uid matches. No view is
     * refreshed here, so the change appears only through data read later.
     */
    public static void updateRelation(long uid, int isFriend, ExtendedMomentAdapter adapter) {

        for (FeedItem feedItem : adapter.getData()) {
            MomComment comment = feedItem.getComment();
            if (comment != null && comment.tMoment != null) {
                if (comment.tMoment.lUid == uid) {
                    comment.tMoment.iRelation = isFriend;
                }
            }
        }
    }

    /**
     * Sends each tap to its handler by view id. Most branches read comment.tMoment, so a tap
     * before bindData has set a comment with a moment would throw.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_item_layout:
                openMoment(comment);
                break;
            case R.id.moment_top_comment_layout:
                openDetail(comment);
                break;
            case R.id.moment_comments_layout:
                openComments(comment);
                break;
            case R.id.moment_tag:
                // Opens the topic page for the moment's bar, passing fromType, and logs the bar
                // name as the event label.
                ImageViewerLauncher.openTopic(context2, comment.tMoment.iBarId, comment.tMoment.sBarName, fromType);
                StatisticsUtil2.logEvent(context2, "CommunityMomentTopicTagClick", comment.tMoment.sBarName);
                break;
            case R.id.moment_avatar:
            case R.id.moment_nickname:
                // Avatar and nickname both open the author's profile with a new session id.
                String sessionKey = ImageViewerLauncher.createSessionId();
                ImageViewerLauncher.openUserProfile(context2, comment.tMoment.lUid, sessionKey);
                break;
            case R.id.moment_favors_layout:
                favor(comment.tMoment);
                break;
            case R.id.moment_share_layout:
                share(comment.tMoment);
                break;
            case R.id.moment_top_comment_favors_layout:
                favorTopComment(comment);
                break;
            case R.id.moment_btn_material:
                ImageViewerLauncher.openMaterial(context2, comment.tMoment.sUrl);
                break;
            // Opens the first material item through the grid click handler. Any exception, such as
            // a null or empty vItem, is caught and printed, so the tap then does nothing.
            case R.id.moment_material_layout:
                try {
                    MomentGridClickListener momentGridClickListener = new MomentGridClickListener(comment.tMoment.vItem);
                    momentGridClickListener.onGridClick(materialLayout, comment.tMoment.vItem.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Opens the logged-in user's own profile (UserModel.getUserProfile().tId), not the
            // author's. Without a login it opens the login page.
            case R.id.moment_user_title:
                if (UserModel.isLogined() && UserModel.getUserProfile() != null) {
                    ImageViewerLauncher.openProfile(context2,  UserModel.getUserProfile().tId);
                } else {
                    ImageViewerLauncher.openLogin(context2);
                }
                break;
            case R.id.member_icon:
                // memberIcon may be missing from the layout, so init registers it only when
                // present. context2 is checked before starting the member center.
                if (context2 != null) {
                    BiMemberCenterActivity.start(context2);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Likes or unlikes the moment. Without a logged-in user and profile id it warns and opens
     * login. Without a network it silently does nothing. iOperate is read before updateFavor
     * changes the shared moment, so the old value can be passed on to undo a failure. Example:
     * iOperate 0 gives a local state of 1 and a request type of 1. iOperate 1 gives a local state
     * of 0 and a request type of 2.
     */
    private void favor(Moment moment) {
        UserProfile userProfile = UserModel.getUserProfile();
        if (!UserModel.isLogined() || userProfile == null || userProfile.tId == null) {
            ToastUtil.showWarning("请先登录~~");
            ImageViewerLauncher.openLogin(context2);
            return;
        }
        if (moment != null && NetworkUtils2.isNetworkAvailable(context2)) {
            int iOperate = moment.iOperate;
            int operateType = (iOperate == 0) ? 1 : 2;
            updateFavor(moment.lMomId, (iOperate != 0) ? 0 : 1, adapter);
            postFavor(moment, iOperate, operateType);
        }
    }

    /**
     * Same optimistic pattern as favor, for the first hot comment, but with no network check. The
     * local update is keyed by the moment's id, while the request uses the id stored in the
     * comment itself. The old iOperate is passed on for undoing.
     */
    private void favorTopComment(MomComment comment) {
        UserProfile userProfile = UserModel.getUserProfile();
        if (!UserModel.isLogined() || userProfile == null || userProfile.tId == null) {
            ToastUtil.showWarning("请先登录~~");
            ImageViewerLauncher.openLogin(context2);
            return;
        }
        if (comment.tMoment != null && comment.vHotComment != null && comment.vHotComment.size() > 0) {
            CommentEx commentEx = comment.vHotComment.get(0);
            int iOperate = commentEx.iOperate;
            int operateType = (iOperate == 0) ? 1 : 2;
            int toOperate = (iOperate == 0) ? 1 : 0;
            updateCommentFavor(comment.tMoment.lMomId, commentEx.lComId, toOperate, true, context2, adapter);
            postCommentFavor(commentEx.lMomId, commentEx.lComId, iOperate, operateType, getFavorType(comment.tMoment));
        }

    }

    /**
     * Maps the moment type to the favor type sent to the server. Type 4 gives 4, and every other
     * type, or a null moment, gives 0. For example, a type-5 moment gets 0.
     */
    private int getFavorType(Moment moment) {
        if (moment != null) {
            if (moment.iType == 0) {
                return 0;
            } else if (moment.iType == 4) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Long-press menu for the moment text.
     */
    private void showMenu(final String content) {
        Activity activity = AppContextHolder.getActivity(context2);
        if (activity == null) return;
        BiMenuDialog menuDialog = new BiMenuDialog(activity);
        String[] items;
        // Delete is offered only when UserModel.isLogined() holds and UserModel.getUid() equals the author's
        // uid.
        if (UserModel.isLogined() && comment != null && comment.tMoment != null && UserModel.getUid() == comment.tMoment.lUid) {
            // Delete is offered only when UserModel.isLogined() holds and UserModel.getUid()
            // equals the moment author's uid.
            items = new String[]{"复制", "删除"};
        } else {
            items = new String[]{"复制"};
        }
        menuDialog.setItems(items);
        menuDialog.setGravity(Gravity.CENTER);
        menuDialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog dialog, StringHolder item, Object extra) {
                // The chosen entry is matched by its displayed text, so these strings must equal
                // the ones in the items arrays above.
                if ("复制".equals(item.text)) {
                    ClipboardUtils.copy(context2, content);
                    ToastUtil.showSuccess("复制成功~");
                } else if ("删除".equals(item.text)) {
                    confirmDelete();
                }
            }
        });
        menuDialog.show();
    }

    /**
     * Asks for confirmation before deleting. It returns without a dialog when the context gives no
     * Activity.
     */
    private void confirmDelete() {
        Activity activity = AppContextHolder.getActivity(context2);
        if (activity == null) return;
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setTitle("提示")
                .setMessage("你确定要删除这条动态吗？")
                .setPositiveText("确定")
                .setNegativeText("取消")
                .setNegativeColor(0xFF999999)
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The right (确定) button starts the delete. Any other value only dismisses the
                        // dialog.
                        if (which == ConfirmDialog2.BUTTON_RIGHT) {
                            deleteMoment();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Sends the remove request for the bound moment. The reply is dropped once the activity is
     * destroyed. A network-unavailable code shows the no-network toast. Any code above -1, 0
     * included, counts as success and posts MomentDeleteEvent with the id; this holder does not
     * remove the row itself. Other codes show the server message, or a generic failure toast when
     * it is empty.
     */
    private void deleteMoment() {
        Activity activity = AppContextHolder.getActivity(context2);
        if (activity == null) return;
        if (comment != null && comment.tMoment != null) {
            final long momId = comment.tMoment.lMomId;
            RemoveMomentReq removeMomentReq = new RemoveMomentReq(momId);
            sendRequest(new ProtoCallback() {
                @Override
                public void onResponse(WupResponse wupResponse) {
                    if (activity.isDestroyed()) return;
                    int code = wupResponse.getResultCode(RemoveMomentReq.class);
                    RemoveMomentRsp response = wupResponse.getResponse(RemoveMomentReq.class);
                    if (code == ResponseCode2.NETWORK_UNAVAILABLE) {
                        ToastUtil.showToast(R.string.net_null);
                    } else if (code > -1) {
                        EventBus.getDefault().post(new MomentDeleteEvent(momId));
                        ToastUtil.showSuccess("删除成功");
                    } else {
                        if (response != null && !TextUtils.isEmpty(response.sMsg)) {
                            ToastUtil.showError(response.sMsg);
                        } else {
                            ToastUtil.showError("删除失败");
                        }
                    }
                }
            }, removeMomentReq);
        }
    }

    /**
     * Opens the share dialog for the moment. It returns silently when there is no network type or
     * no Activity.
     */
    private void share(Moment moment) {
        Activity activity = AppContextHolder.getActivity(context2);

        if (NetUtils.getNetType() == NetUtils.NetType.NULL || activity ==null) {
            return;
        }

        MomentShareDialog dialog = new MomentShareDialog(activity);
        dialog.shareMoment(moment);
        dialog.setSuccessListener(new MomentShareDialog.OnShareMomentSuccessListener() {
            @Override
            public void onSuccess(Dialog d, ShareEntity shareEntity, Moment moment) {
                // Turns the share entity's platform and scene into the report code, with 2 as the
                // default. Example: platform 2 with wxScene 1 gives 4, and platform 2 with wxScene
                // 0 gives 5. Platform 1 with qqScene 1 gives 3, and qqScene 2 keeps 2. Any other
                // combination stays 2.
                int platform = 2;
                if (shareEntity.getPlatform() == 2 && shareEntity.getWxScene() == 1) {
                    platform = 4;
                } else if (shareEntity.getPlatform() == 2 && shareEntity.getWxScene() == 0) {
                    platform = 5;
                } else if (shareEntity.getPlatform() == 1 && shareEntity.getQqScene() == 1) {
                    platform = 3;
                } else if (shareEntity.getPlatform() == 1 && shareEntity.getQqScene() == 2) {
                    platform = 2;
                }
                // The local share count rises only after the dialog reports success, and there is
                // no undo if the report request fails.
                increaseShareCount(moment.lMomId, adapter);
                ShareReport.report(moment.lMomId, platform, 0);
                StatisticsUtil2.logEvent("MomentListShareBtnClick", position + "");
                StatisticsUtil2.logEvent("MomentShareBtnClick", position + "");
                d.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the like request. Its operate is the type (1 or 2) and its favor type comes from
     * getFavorType. The request is keyed by this holder's hashCode and skips the cache. A negative
     * code, a missing response or any non-empty sMsg counts as failure, even with a non-negative
     * code. The message is shown if present, and updateFavor restores fromOperate. Only success
     * logs the two statistics events.
     */
    private void postFavor(final Moment moment, final int fromOperate, int toOperate) {
        PostFavorReq req = new PostFavorReq(moment.lMomId, toOperate, getFavorType(moment));
        WupMaster.create(hashCode(), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                if (wupResponse == null) return;
                int code = wupResponse.getResultCode(PostFavorReq.class);
                PostFavorRsp rsp = wupResponse.getResponse(PostFavorReq.class);
                if (code < 0 || rsp == null || !TextUtils.isEmpty(rsp.sMsg)) {
                    if (rsp != null && !TextUtils.isEmpty(rsp.sMsg)) {
                        ToastUtil.showWarning(rsp.sMsg);
                    }
                    updateFavor(moment.lMomId, fromOperate, adapter);
                } else {
                    StatisticsUtil2.logEvent("MomentListFavorBtnClick", position + "");
                    StatisticsUtil2.logEvent("MomentFavorBtnClick", position + "");
                }
            }
        });
    }

    /**
     * Comment-like counterpart of postFavor. A result code of -117 is ignored completely: no
     * warning, no undo and no event. Any other failure undoes the change with updateCommentFavor,
     * with needAnim set to false.
     */
    private void postCommentFavor(long momId, final long commentId, final int fromOperate, int toOperate, int operateType) {
        FavorCommentRequest favorCommentRequest = new FavorCommentRequest(momId, commentId, toOperate, operateType);
        WupMaster.create(hashCode(), favorCommentRequest).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                if (wupResponse == null) return;
                int code = wupResponse.getResultCode(FavorCommentRequest.class);
                if (code != -117) {
                    PostCommentExFavorRsp response = wupResponse.getResponse(FavorCommentRequest.class);
                    if (code < 0 || response == null || !TextUtils.isEmpty(response.sMsg)) {
                        if (response != null && !TextUtils.isEmpty(response.sMsg)) {
                            ToastUtil.showWarning(response.sMsg);
                        }
                        updateCommentFavor(momId, commentId, fromOperate, false, context2, adapter);
                    } else {
                        StatisticsUtil2.logEvent("FavorFromDiscoverList", position + "");
                    }
                }
            }
        });
    }

    /**
     * Type-4 moments open the emoticon page, but only when both the detail conversion and the id
     * taken from sUrl are non-null; otherwise the tap opens nothing. All other types open the
     * moment page with this holder's position. The recommended-moment event is logged in either
     * case when fromType matches.
     */
    private void openMoment(MomComment comment) {
        Moment moment = comment.tMoment;
        if (moment.iType == 4) {
            EmoticonDetailBean emoticonDetailBean = FeedItem.toEmoticonDetail(moment);
            String emoId = FeedItem.extractEmoticonId(comment.tMoment.sUrl);
            if (emoticonDetailBean != null && emoId != null) {
                emoticonDetailBean.emoticonId = emoId;
                ImageViewerLauncher.openEmoticon(context2, emoticonDetailBean, emoId, false);
            }
        } else {
            ImageViewerLauncher.openMomentPage(context2, position, moment);
        }

        if (fromType == FromType.MATERIAL_PAGE_RECOMMENDED_MOMENT) {
            StatisticsUtil2.onEvent("RecommendedMomentClick");
        }
    }

    /**
     * Opens the comment view. For emoticons, the last flag is true when the comment count is zero
     * or less and false otherwise. For other moments, a zero count passes -1L and true, and a
     * positive count passes 0L and false. Every launch is skipped when context2 is null.
     */
    private void openComments(MomComment comment) {
        Moment moment = comment.tMoment;
        if (moment.iType == 4) {
            EmoticonDetailBean emoticonDetailBean = FeedItem.toEmoticonDetail(moment);
            String emoId = FeedItem.extractEmoticonId(comment.tMoment.sUrl);
            if (emoticonDetailBean != null && emoId != null) {
                emoticonDetailBean.emoticonId = emoId;
                if (comment.tMoment.iCommentNum <= 0 && context2 != null) {
                    ImageViewerLauncher.openEmoticon(context2, emoticonDetailBean, emoId, true);
                } else if (context2 != null) {
                    ImageViewerLauncher.openEmoticon(context2, emoticonDetailBean, emoId, false);
                }
            }
        } else {
            if (moment.iCommentNum <= 0 && context2 != null) {
                ImageViewerLauncher.openMomentDetail(context2, position, moment, moment.lMomId, -1L, true);
            } else if (context2 != null) {
                ImageViewerLauncher.openMomentDetail(context2, position, comment.tMoment, comment.tMoment.lMomId, 0L, false);
            }
        }
    }


    /**
     * Tap on the top comment. Type 0 opens the moment detail and type 4 opens the emoticon page
     * under the same non-null checks as openMoment. Any other type does nothing.
     */
    private void openDetail(MomComment comment) {
        Moment moment = comment.tMoment;
        if (moment.iType == 0) {
            ImageViewerLauncher.openMomentDetail(context2, position, moment, moment.lMomId, 0L,
                    false);
        } else if (moment.iType == 4) {
            EmoticonDetailBean emoticonDetailBean = FeedItem.toEmoticonDetail(moment);
            String emoId = FeedItem.extractEmoticonId(comment.tMoment.sUrl);
            if (emoticonDetailBean != null && emoId != null) {
                emoticonDetailBean.emoticonId = emoId;
                ImageViewerLauncher.openEmoticon(context2, emoticonDetailBean, emoId, false);
            }
        }
    }


    /**
     * Takes effect on the next tap. It is not part of bindData.
     */
    public void setFromType(FromType fromType) {
        this.fromType = fromType;
    }

    /**
     * Used by deleteMoment. It runs the given requests under this holder's hashCode, network only,
     * with one callback.
     */
    protected void sendRequest(ProtoCallback callback, WupRequest... requests) {
        WupMaster.create(hashCode(), requests).execute(CachePolicy.ONLY_NET, callback);
    }

    /**
     * Looks up every child view by id from the row layout and keeps it for init and bindData. The
     * grid cast is unchecked, so the element types are taken on trust from the layout.
     */
    public void bindViews(View itemView) {
        rootView = itemView;
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.moment_avatar);
        nickname = (TextView) itemView.findViewById(R.id.moment_nickname);
        userTitle = (FixHeightSimpleDraweeView) itemView.findViewById(R.id.moment_user_title);
        content = (ShowMoreTextView) itemView.findViewById(R.id.moment_content);
        tag = (TextView) itemView.findViewById(R.id.moment_tag);
        materialButton = (TextView) itemView.findViewById(R.id.moment_btn_material);
        videoCover = (VideoCoverDraweeView) itemView.findViewById(R.id.moment_drawee_view);
        materialLayout = (ViewGroup)itemView.findViewById(R.id.moment_material_layout);
        favors = (TextView) itemView.findViewById(R.id.moment_favors);
        share = (TextView) itemView.findViewById(R.id.moment_share);
        comments = (TextView) itemView.findViewById(R.id.moment_comments);
        favorsLayout = (ViewGroup)itemView.findViewById(R.id.moment_favors_layout);
        shareLayout = (ViewGroup)itemView.findViewById(R.id.moment_share_layout);
        commentsLayout = (ViewGroup)itemView.findViewById(R.id.moment_comments_layout);
        favorsAnim = (ImageView) itemView.findViewById(R.id.moment_favors_anim);
        gridView = (NineGridView<View, ContentItem>) itemView.findViewById(R.id.moment_gridview);
        userInfoLayout = itemView.findViewById(R.id.user_info_layout);
        userPhotoLayout = itemView.findViewById(R.id.user_photo_layout);
        memberPhotoFrame = itemView.findViewById(R.id.member_photo_frame);
        memberIcon = itemView.findViewById(R.id.member_icon);
        topCommentLayout = itemView.findViewById(R.id.moment_top_comment_layout);
        topCommentContent = itemView.findViewById(R.id.moment_top_comment_content);
        topCommentFavors = itemView.findViewById(R.id.moment_top_comment_favors);
        topCommentFavorsImg = itemView.findViewById(R.id.moment_top_comment_favors_img);
        topCommentFavorsLayout = itemView.findViewById(R.id.moment_top_comment_favors_layout);
        topCommentGridView = itemView.findViewById(R.id.moment_top_comment_gridview);
    }

    /**
     * Makes this holder the click listener for each clickable part. memberIcon is checked for null
     * because the other member views are treated as optional in applyMemberLayout as well. The
     * long-click handler returns true even when no comment is bound, so a long press never also
     * fires a click.
     */
    @Override
    public void init() {
        rootView.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nickname.setOnClickListener(this);
        tag.setOnClickListener(this);
        userTitle.setOnClickListener(this);
        materialButton.setOnClickListener(this);
        favorsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        topCommentLayout.setOnClickListener(this);
        topCommentFavorsLayout.setOnClickListener(this);
        materialLayout.setOnClickListener(this);
        if (memberIcon != null) {
            memberIcon.setOnClickListener(this);
        }
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (comment != null && comment.tMoment != null) {
                    showMenu(comment.tMoment.sContent);
                }
                return true;
            }
        });
    }

    /**
     * Fills the row from the item's comment. A null comment returns at once, leaving the views as
     * the previous bind set them. The moment and its tUserInfo are dereferenced without checks, so
     * both must be present. The position argument is not stored.
     */
    public void bindData(FeedItem item, int position) {
        comment = item.getComment();
        if (comment == null) {
            return;
        }

        Moment moment = comment.tMoment;
        bottomDivider.setVisibility(item.isDividerVisible() ? View.VISIBLE : View.GONE);
        avatar.setImageURI(moment.tUserInfo.sIcon);
        nickname.setText(moment.tUserInfo.sNickname);
        content.setText(moment.sContent);
        content.setVisibility(TextUtils.isEmpty(moment.sContent) ? View.GONE : View.VISIBLE);
        tag.setText(moment.sBarName);
        tag.setVisibility(TextUtils.isEmpty(moment.sBarName) ? View.GONE : View.VISIBLE);
        // The static checked or unchecked icon is set directly, so a recycled row never replays
        // the like animation.
        favorsAnim.setImageResource((moment.iOperate == 1) ? R.drawable.ic_favor_checked : R.drawable.ic_favor_uncheck);
        favors.setActivated(moment.iOperate == 1);
        favors.setText(String.format("%s", moment.iFavorNum == 0 ? "赞" : NumberFormatUtils.formatWan(moment.iFavorNum)));
        share.setText(String.format("%s", moment.iShareNum == 0 ? "分享" : NumberFormatUtils.formatWan(moment.iShareNum)));
        comments.setText(String.format("%s", moment.iCommentNum == 0 ? "评论" : NumberFormatUtils.formatWan(moment.iCommentNum)));

        // An empty title URL sets a null Uri, so a recycled row does not keep an earlier user's
        // title image.
        if (!TextUtils.isEmpty(moment.tUserInfo.sTitleUrl)) {
            userTitle.setImageURI(Uri.parse(moment.tUserInfo.sTitleUrl));
        } else {
            userTitle.setImageURI((Uri) null);
        }

        applyMemberLayout(moment);

        // Type 5 shows one material preview built from the first item instead of the grid. Content
        // type 2 shows the video cover with a play overlay, and the cover image loads only when
        // tVideo exists. Content type 1 shows the picture with no overlay. Other content types
        // leave videoCover as it was.
        if (moment.iType == 5) {
            gridView.setVisibility(View.GONE);
            if (moment.vItem != null && moment.vItem.size() >= 1) {
                materialLayout.setVisibility(View.VISIBLE);
                ContentItem item0 = moment.vItem.get(0);
                if (item0.iContentType == 2) {
                    videoCover.setShowCoverImage(true);
                    videoCover.setCoverDrawable(ContextCompat.getDrawable(context2, R.drawable.ic_media_player_100));
                    if (item0.tVideo != null) {
                        String videoCoverUrl = UrlStringUtils.buildImageUrl(item0.tVideo.sCoverUrl, UrlStringUtils.EImgUrlSize.SIZE_300_300);
                        videoCover.setImageURI(videoCoverUrl);
                    }
                } else if (item0.iContentType == 1) {
                    videoCover.setShowCoverImage(false);
                    String picUrl = item0.sPicUrl;
                    MomentImageAdapter.loadImage(videoCover, picUrl);
                }
            } else {
                materialLayout.setVisibility(View.GONE);
            }
            
        } else {
            materialLayout.setVisibility(View.GONE);
            if (moment.vItem != null && moment.vItem.size() > 0) {
                // A new image adapter is built on every bind, with the moment type and iNum, and
                // serves both roles that setAdapter asks for.
                MomentImageAdapter momentImageAdapter = new MomentImageAdapter(context2, moment.vItem, moment.iType, moment.iNum);
                gridView.setAdapter(momentImageAdapter, momentImageAdapter);
                gridView.setVisibility(View.VISIBLE);
                MomentGridClickListener gridClickListener = new MomentGridClickListener(moment);
                gridView.setOnGridClickListener(gridClickListener);
            } else {
                gridView.setVisibility(View.GONE);
            }
        }

        // Only the first hot comment is displayed, which is also the only one updateCommentFavor
        // changes.
        List<CommentEx> hotComments = comment.vHotComment;
        if (hotComments != null && hotComments.size() > 0) {
            CommentEx commentEx = hotComments.get(0);
            topCommentLayout.setVisibility(View.VISIBLE);
            // Newlines are removed so the comment shows as one run of text. Visibility follows the
            // original content, so a comment made only of newlines stays visible but empty.
            topCommentContent.setText(commentEx.sContent != null ? commentEx.sContent.replace("\n", "") : "");
            topCommentContent.setVisibility(TextUtils.isEmpty(commentEx.sContent) ? View.GONE : View.VISIBLE);
            topCommentFavors.setActivated(commentEx.iOperate == 1);
            topCommentFavorsImg.setActivated(commentEx.iOperate == 1);
            topCommentFavors.setText(String.format("%s", commentEx.iFavorNum));
            if (commentEx.vItem != null && commentEx.vItem.size() > 0) {
                MomentImageAdapter momentImageAdapter = new MomentImageAdapter(context2, commentEx.vItem);
                topCommentGridView.setAdapter(momentImageAdapter, momentImageAdapter);
                topCommentGridView.setVisibility(View.VISIBLE);
                MomentGridClickListener gridClickListener = new MomentGridClickListener(commentEx.vItem);
                topCommentGridView.setOnGridClickListener(gridClickListener);
                // With no comment text, a negative top margin of -6 dp pulls the image grid up
                // toward the row above. With text, the grid gets a 10 dp gap.
                if (topCommentContent.getVisibility() == View.GONE) {
                    ((LinearLayout.LayoutParams)topCommentGridView.getLayoutParams())
                            .topMargin = DensityUtil2.dp2px(-6f);
                } else {
                    ((LinearLayout.LayoutParams)topCommentGridView.getLayoutParams())
                            .topMargin = DensityUtil2.dp2px(10f);
                }
            } else {
                topCommentGridView.setVisibility(View.GONE);
            }
        } else {
            topCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between member and regular header spacing. It returns with no change when any
     * member view or layout param is missing, so layouts without these views still bind.
     */
    private void applyMemberLayout(Moment moment) {
        if (moment == null || userInfoLayout == null || userPhotoLayout == null
        || memberPhotoFrame == null || memberIcon == null) {
            return;
        }
        LinearLayout.LayoutParams userInfoLayoutParams = (LinearLayout.LayoutParams) userInfoLayout.getLayoutParams();
        LinearLayout.LayoutParams userPhotoLayoutParams = (LinearLayout.LayoutParams) userPhotoLayout.getLayoutParams();
        if (userInfoLayoutParams == null || userPhotoLayoutParams == null) {
            return;
        }
        // iUserType 1 selects the member look: top margin 5 dp, no bottom or right margins, frame
        // and icon shown. Any other type, or missing user info, gives 10 dp margins and hides
        // both.
        if (moment.tUserInfo != null && moment.tUserInfo.iUserType == 1) {
            // 会员用户
            userInfoLayoutParams.topMargin = ScreenUtil.dp2px(5f);
            userInfoLayoutParams.bottomMargin = 0;
            userPhotoLayoutParams.rightMargin = 0;
            memberPhotoFrame.setVisibility(View.VISIBLE);
            memberIcon.setVisibility(View.VISIBLE);
        } else {
            // 普通用户
            userInfoLayoutParams.topMargin = ScreenUtil.dp2px(10f);
            userInfoLayoutParams.bottomMargin = ScreenUtil.dp2px(10f);
            userPhotoLayoutParams.rightMargin = ScreenUtil.dp2px(10f);
            memberPhotoFrame.setVisibility(View.GONE);
            memberIcon.setVisibility(View.GONE);
        }
        userInfoLayout.setLayoutParams(userInfoLayoutParams);
        userPhotoLayout.setLayoutParams(userPhotoLayoutParams);
    }

    /**
     * Returns the first exposed row whose bound moment has this id, or null. Each non-null view's
     * tag is cast to MomentViewHolder, so every view in the set must carry such a tag or null.
     * Rows with no bound comment are skipped.
     */
    public static MomentViewHolder findHolderByMomId(long momId, Set<View> views) {
        for (View view : views) {
            MomentViewHolder holder = view == null ? null : (MomentViewHolder) view.getTag();
            if (holder == null || holder.comment == null) continue;
            if (holder.comment.tMoment != null && holder.comment.tMoment.lMomId == momId) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Copies the like state and count from an updated comment into the matching hot comment of the
     * matching moment. Unlike updateCommentFavor, it searches every hot comment, not just the
     * first. It stops at the first match and calls notifyDataSetChanged so visible rows rebind.
     * With no match, nothing is refreshed.
     */
    public static void syncTopComment(CommentEx commentEx, ExtendedMomentAdapter adapter) {
        for (FeedItem feedItem : adapter.getData()) {
            MomComment comment = feedItem.getComment();
            if (comment == null) {continue;}
            Moment moment = comment.tMoment;
            if (moment == null) {continue;}
            if (moment.lMomId == commentEx.lMomId) {
                List<CommentEx> hotComments = comment.vHotComment;
                if (hotComments != null && hotComments.size() > 0) {
                    for (int i = 0; i < comment.vHotComment.size(); i++) {
                        CommentEx current = comment.vHotComment.get(i);
                        if (current.lComId == commentEx.lComId) {
                            current.iOperate = commentEx.iOperate;
                            current.iFavorNum = commentEx.iFavorNum;
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }
}
