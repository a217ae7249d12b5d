/*
 * Shows the comments of one material item in a RecyclerView and lets the user post top-level
 * comments or replies through a child CommentInputFragment. createView builds the views, adapter
 * and status view and registers with EventBus; initViews wires the click and keyboard listeners;
 * initData reads the MaterialItem argument and loads the first page. loadComments pages through
 * the moment detail with the nextBeginId cursor and stores the returned Moment, which later posts
 * and events depend on. A successful post does not change the list here; new comments are inserted
 * when a matching CommentPostedEvent arrives. Hosts are told about counts, refreshes and tabs only
 * if they implement the matching interfaces.
 */
package com.duowan.bi.tool;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.CommentInputFragment;
import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.biz.comment.MomentCommentPostTask;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.discovery.CommentDetailActivity;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.me.phoneverification.PhoneVerifyHelper;
import com.duowan.bi.proto.request.MomentDetailRequest;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.tool.callback.IFullExpand;
import com.duowan.bi.tool.callback.IRefreshCompleted;
import com.duowan.bi.tool.callback.IUpdateCommentCount;
import com.duowan.bi.tool.callback.IWatchActivityScroll;
import com.duowan.bi.tool.comment.adapter.CommentAdapter;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ViewUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * 素材制作评论列表。
 *
 */

public class MaterialEditCommentFragment extends BaseFragment implements CommentInputFragment.OnCommentInputListener, IWatchActivityScroll {
    private RecyclerView recyclerView;
    private MultiStatusView statusView;

    private CommentAdapter commentAdapter;

    /**
     * Paging cursor for loadComments: 0 requests the first page, later values come from the
     * response's lNextBeginId, and a value of -1 or less shows the no-more footer.
     */
    private long nextBeginId;

    private CommentInputFragment inputFragment;

    private RelativeLayout rootView2;

    /**
     * Set when a post starts and cleared by the post callback or by onBackPressed.
     */
    private boolean posting;
    /**
     * Kept so the post callback can tell whether it belongs to the latest request, and so a back
     * press can cancel it.
     */
    private MomentCommentPostTask postRequest;

    /**
     * Comment being replied to; null means the next post is a top-level comment.
     */
    private MaterialListComment replyTarget;

    private MaterialItem materialItem;

    /**
     * Null until a comment page loads with a tMoment; while it is null, posting sends nothing and
     * comment events are ignored.
     */
    private Moment moment;

    /**
     * When a post is running, the request is cancelled and the input is restored; both branches
     * return false.
     */
    @Override
    public boolean onBackPressed() {
        if (isPosting()) {
            if (null != postRequest) {
                postRequest.cancel();
            }
            dismissLoading();
            inputFragment.enableInput();
            posting = false;
            ToastUtil.showInfoToast("已取消");
            return false;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscribers registered in createView are unregistered, so events stop reaching a
        // destroyed fragment or its adapter.
        EventBus.getDefault().unregister(this);
        if(commentAdapter != null){
            EventBus.getDefault().unregister(commentAdapter);
        }
    }

    @Subscribe
    public void onEventMainThread(CommentPostedEvent commentPostedEvent) {
        // Only events for the moment loaded here are handled; events for other moments are
        // dropped.
        if (commentPostedEvent != null && moment != null && commentPostedEvent.comment.lMomId == moment.lMomId) {

            List<MaterialListComment> momentCommentExes = commentAdapter.getData();
            // A parent id of 0 marks a top-level comment; anything else is a reply to an existing
            // list item.
            if (commentPostedEvent.comment.lParentComId == 0) {

                int startIdx = 0;
                // 发布评论成功后，添加到最新评论顶部
                int newIdx = -1;
                // The new comment goes right after the first header item (itemType 1). With [hot,
                // hot, header, c1], the header sits at index 2, so newIdx is 3 and the comment is
                // inserted before c1.
                for (int idx = 0; idx < momentCommentExes.size(); ++idx) {
                    if (momentCommentExes.get(idx).itemType == 1) {
                        newIdx = idx + 1;
                        break;
                    }
                }

                // With no header, newIdx stays -1 and the comment is inserted at index 0.
                if (newIdx > startIdx) {
                    startIdx = newIdx;
                }

                commentAdapter.addData(startIdx, new MaterialListComment(2, "", commentPostedEvent.comment));
                ++moment.iCommentNum;
                final int scrollPosition = startIdx;
                // Scrolling and the count update are posted to the UI thread so they run after the
                // adapter insert.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(scrollPosition);
                        updateCommentCount(moment.iCommentNum);
                    }
                });
            } else {
                // A reply is added to the child list of its parent item and increases that
                // parent's child count; the moment's total comment count is not changed for
                // replies.
                for (int idx = 0; idx < momentCommentExes.size(); ++idx) {
                    MaterialListComment itemData = momentCommentExes.get(idx);
                    if (itemData.itemType == 2 && itemData.comment != null && itemData.comment.lComId == commentPostedEvent.comment.lParentComId) {
                        itemData.comment.vChildComment.add(commentPostedEvent.comment);
                        ++itemData.comment.iChildComNum;
                        commentAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            PhoneVerifyHelper.verifyPhone(getActivity(), commentPostedEvent.comment);
        }
    }

    @Override
    public void cancelComment() {
        setReplyTarget(null);
    }

    @Override
    public void commentPostClickListener(String commentText, ArrayList<CommentMediaItem> mediaItems) {
        inputFragment.disableInput();
        posting = true;
        showLoadingText("正在发布评论~");

        long materlId = 0;
        try {
            // A uid that is not numeric is logged, and 0 is sent as the material id.
            materlId = Long.valueOf(materialItem.uid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        long lListLastId = 0;
        long lParentComId = 0;
        long lReplyComId = 0;

        // For a reply, the parent comment id doubles as the list-last id, and the reply target is
        // taken from the parent comment's lUid.
        if (null != replyTarget && null != replyTarget.comment) {
            lParentComId = replyTarget.comment.lComId;
            lReplyComId = replyTarget.comment.lUid;
            lListLastId = lParentComId;
        }

        if (null != moment) {
            postRequest = new MomentCommentPostTask(commentText, mediaItems, moment.lMomId, lParentComId, lReplyComId, lListLastId, materlId,
                    new CommentPostTask.OnCommentPostListener() {
                        @Override
                        public void commentPost(final boolean success, final CommentPostTask commentPostTask, final int resCode, final String resDesc,
                                                Hashtable<String, ContentItem> resExtraData, Hashtable<String, CommentMediaItem> localData) {
                            // Callbacks that arrive after the fragment is no longer valid are
                            // ignored, so no view is touched.
                            if (!isStateInvalid()) {
                                posting = false;
                                TaskExecutor.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputFragment.enableInput();
                                        dismissLoading();

                                        // Success counts only when the callback comes from the
                                        // current postRequest; any other callback, even a
                                        // successful one, shows the error toast.
                                        if (success && commentPostTask.equals(postRequest)) {
                                            ToastUtil.showSuccessToast("发布评论成功！");

                                            inputFragment.resetInput();
                                            setReplyTarget(null);

                                            String notificationCommentTips = getResources().getString(R.string.notification_tips_when_comment);
                                            DialogUtil.showTipsDialog((BaseActivity) getActivity(), notificationCommentTips, false);

                                        } else {
                                            ToastUtil.showErrorToast(TextUtils.isEmpty(resDesc) ? "发布评论失败！" : resDesc);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void uploadComplete(long localId, boolean success) {

                        }

                        @Override
                        public void resUploadProg(long localId, String localPath, int progress) {

                        }
                    });
            postRequest.startUpload();
        } else {
            // Without a loaded moment there is nothing to post to, so the input is restored and
            // cleared without sending a request.
            try {
                inputFragment.enableInput();
                inputFragment.resetInput();
                dismissLoading();

                setReplyTarget(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        // Without arguments or a MaterialItem, no comments are loaded and the status view keeps
        // the loading state set in createView.
        Bundle arguments = getArguments();
        if(arguments != null) {
            materialItem = (MaterialItem) arguments.getSerializable(ARGS_MATERIAL_ITEM);
            if(materialItem != null) {
                nextBeginId = 0;
                loadComments(nextBeginId, materialItem);
            }
        }
    }

    @Override
    protected void initViews() {
        inputFragment.setCommentInputListener(this);

        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 is the state loadComments sets on failure, so a tap retries from the
                // first page; status 0 is set after any response, and there a tap opens the input
                // instead.
                if (statusView.getStatus() == 2 && materialItem != null) {
                    nextBeginId = 0;
                    loadComments(nextBeginId, materialItem);
                } else if (statusView.getStatus() == 0) {
                    if(getActivity() instanceof IFullExpand) {
                        ((IFullExpand) getActivity()).shouldFullExpandFragment();
                    }
                    showInputFragment();
                    inputFragment.requestInputFocus();
                }
            }
        });
        commentAdapter.setItemClickListener(new CommentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, MaterialListComment item) {
                // Only comment items (itemType 2) react to taps; header items are ignored.
                if(item.itemType == 2 && item.comment != null) {
                    if((item.comment.vChildComment == null || item.comment.vChildComment.size() <= 0)) {
                        // 无回复，单层级结构，可直接回复
                        setReplyTarget(item);
                    } else {
                        // 此条评论下有回复，存在层级结构，不允许直接回复，走评论详情页面回复
                        CommentDetailActivity.start(getContext(), -1, item.comment,  0, 1);
                    }
                }
            }
        });

        // Each layout pass cancels the pending check and schedules a new one 200 ms later, so the
        // keyboard test runs only once layout has settled.
        rootView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            Runnable layoutCheck = new Runnable() {
                @Override
                public void run() {
                    // The delayed check can run after the fragment is gone, so it exits early
                    // instead of touching the input fragment.
                    if (isStateInvalid()) {
                        return;
                    }

                    // Once the keyboard is hidden, an empty input drops its pending comment, which
                    // also clears the reply target through cancelComment.
                    if (!ViewUtil.isKeyboardShown(rootView2)) {
                        inputFragment.cancelCommentIfEmpty();
                    }
                }
            };

            @Override
            public void onGlobalLayout() {
                rootView2.removeCallbacks(layoutCheck);
                rootView2.postDelayed(layoutCheck, 200);
            }
        });
    }

    public boolean isPosting() {
        return posting;
    }

    // 显示输入框
    public void showInputFragment() {
        Fragment fragment = inputFragment; // 具体fragment对象
        // A transaction is committed only when the input fragment is hidden;
        // commitAllowingStateLoss lets it run even after state has been saved.
        if (null != fragment && fragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Registration happens here, so the event handlers can run as soon as the view exists,
        // before any comments have loaded.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.material_edit_comment_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rootView2 = (RelativeLayout) view.findViewById(R.id.act_root_view);

        // The status view is built in code and used as the adapter's empty view; it starts in
        // status 1 while the first load runs.
        statusView = new MultiStatusView(getContext());
        statusView.setStatus(1);
        statusView.setEmptyText("还没人发作品？！赶紧抢沙发");

        // The input fragment comes from the inflated layout's child fragment; the later steps in
        // this method and initViews rely on it being present.
        inputFragment = (CommentInputFragment) getChildFragmentManager().findFragmentById(R.id.comment_input_fragment);
        inputFragment.setCommentInputListener(this);
        inputFragment.setHintText("这个素材怎么玩？亮出你的套路！");
        inputFragment.resetHint();
        inputFragment.setCurrentTab(0);

        commentAdapter = new CommentAdapter(getContext(), 2);
        commentAdapter.setEmptyView(statusView);
        commentAdapter.setMode(1);

        // The adapter is registered separately so that it receives EventBus events itself;
        // onDestroy unregisters it.
        EventBus.getDefault().register(commentAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(commentAdapter);
        return view;
    }

    /********************** 传递参数 *************************/

    private static final String ARGS_MATERIAL_ITEM = "args_material_item";

    /**
     * The item travels in the arguments Bundle, so initData reads it back from there.
     */
    public static MaterialEditCommentFragment newInstance(MaterialItem materialItem) {
        MaterialEditCommentFragment materialEditCommentFragment = new MaterialEditCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MATERIAL_ITEM, materialItem);
        materialEditCommentFragment.setArguments(bundle);
        return materialEditCommentFragment;
    }

    /********************** 回去评论 *************************/

    // 是否显示回去评论的逻辑
    boolean buttonShown = false;

    /**
     * 是否可视区的逻辑有点复杂啊
     */
    private void trackCommentButtonShow() {
        Rect rect = new Rect();
        // 回去输入框是否超过可视区域
        if (inputFragment.getView() != null) {
            inputFragment.getView().getLocalVisibleRect(rect);
            // A visible rect that starts at the view's top-left corner and has a non-zero right
            // edge counts as the input being on screen.
            if (rect.left == 0 && rect.top == 0 && rect.right != 0) {
                StatisticsUtil2.trackEvent(getContext(), "MaterialCommentButtonShow");
                buttonShown = true;
            }
        }
    }

    public void loadComments(final long beginId, final MaterialItem materialItem) {
        // Without a bi_id no request is sent, and the status view and adapter stay as they are.
        if (materialItem == null || TextUtils.isEmpty(materialItem.bi_id)) {
            return;
        }

        statusView.setStatus(1);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse resp) {
                if (isStateInvalid()) {
                    return;
                }

                statusView.setStatus(0);
                if(getActivity() instanceof IRefreshCompleted) {
                    ((IRefreshCompleted)getActivity()).onRefreshCompleted();
                }
                // On a network failure, only later pages report a load-more failure; a failed
                // first page keeps the existing list and leaves status 0.
                if (ResponseCode.ERR_NET_NULL == resp.getResponseCode()) {
                    if (beginId > 0) {
                        commentAdapter.loadMoreFail();
                    }
                    return;
                }

                int index = resp.getResultCode(MomentDetailRequest.class);

                MomentDetailRsp momData = resp.getResponse(MomentDetailRequest.class);
                if (index > -1 && momData != null) {
                    if (null != momData.tMoment) {
                        moment = momData.tMoment;
                    }

                    List<MaterialListComment> allComments = new ArrayList<>();

                    // Hot comments come first. The "最新评论" header is added only on the first page,
                    // and only when hot comments are present. Two hot and three new comments give
                    // [h, h, header, n, n, n]; with no hot comments there is no header, and new
                    // posts are later inserted at index 0.
                    ArrayList<MaterialListComment> commentExes = MaterialListComment.fromComments(momData.vHotComment, 1);
                    if (commentExes != null && commentExes.size() > 0) {
                        allComments.addAll(commentExes);
                    }
                    commentExes = MaterialListComment.fromComments(momData.vComment, 0);
                    if (commentExes != null && commentExes.size() > 0) {
                        if (beginId == 0 && null != allComments && allComments.size() > 0) {
                            allComments.add(new MaterialListComment(1, "最新评论", null));
                        }
                        allComments.addAll(commentExes);
                    }

                    if(beginId == 0) {
                        // The first page replaces the current list, so a reload never duplicates
                        // items.
                        commentAdapter.getData().clear();
                    }

                    // An empty first page ends paging and sends tab type 1 to the host; any
                    // non-empty page sends tab type 0 and is appended.
                    if (beginId == 0 && allComments.size() == 0) {
                        nextBeginId = momData.lNextBeginId;
                        commentAdapter.loadMoreEnd();
                        notifyHostActivity(1);
                    } else if (beginId == 0 && allComments.size() > 0 || beginId > 0 && allComments.size() > 0) {
                        notifyHostActivity(0);
                        commentAdapter.addData(allComments);
                        if(beginId > 0) {
                            commentAdapter.loadMoreComplete();
                        }
                        nextBeginId = momData.lNextBeginId;
                        // The server reports the last page with a begin id of -1 or less; the
                        // standard footer is then swapped for a no-more footer.
                        if(nextBeginId <= -1) {
                            BiListViewFooter footer = new BiListViewFooter(getContext());
                            footer.showDataNoMore();
                            commentAdapter.loadMoreEnd();
                            commentAdapter.removeAllFooterView();
                            commentAdapter.addFooterView(footer);
                        }

                    } else {
                        // This branch is reached only when a later page comes back empty.
                        commentAdapter.loadMoreFail();
                        statusView.setStatus(2);
                    }

                    if (momData.tMoment != null) {
                        updateCommentCount(momData.tMoment.iCommentNum);
                    }
                } else {
                    // A missing result or an error code marks the load as failed and sends tab
                    // type 1, as an empty first page does.
                    commentAdapter.loadMoreFail();
                    statusView.setStatus(2);

                    notifyHostActivity(1);
                }

                FragmentActivity fragmentActivity = getActivity();
                // Runs for every response that reaches this point, including failures, so the
                // result activity can stop its refresh indicator.
                if(fragmentActivity instanceof MaterialEditResultActivity) {
                    ((MaterialEditResultActivity) fragmentActivity).refreshComplete();
                }
            }
        }, CachePolicy.ONLY_NET, new MomentDetailRequest(materialItem.bi_id, beginId));
    }

    private void notifyHostActivity(int tabType) {
        FragmentActivity fragmentActivity = getActivity();
        // The tab type is passed to one of two host activity types; any other host ignores it.
        if(fragmentActivity instanceof MaterialEditActivity) {
            ((MaterialEditActivity) fragmentActivity).setupTabs(tabType);
        } else if(fragmentActivity instanceof MaterialEditResultActivity) {
            ((MaterialEditResultActivity) fragmentActivity).selectTab(tabType);
        }
    }

    private void setReplyTarget(MaterialListComment comment) {
        replyTarget = comment;
        // A target without a comment resets the hint just as null does; a real target puts the
        // nickname into the hint and focuses the input.
        if (null != comment && null != comment.comment) {
            String msg = "回复 " + comment.comment.sNickname;
            inputFragment.setInputHint(msg);
            inputFragment.requestInputFocus();
        } else {
            inputFragment.resetHint();
        }
    }

    @Override
    public void onScroll(int scrolledY) {
        // The visibility check runs on each scroll until the button has been tracked once.
        if(!buttonShown) {
            trackCommentButtonShow();
        }
    }

    @Subscribe
    public void onEventMainThread(EBCommentDetailChildComment commentDetailChildComment) {
        if(commentDetailChildComment.type == 1) {
            // 回复数减一
            if(moment != null && commentDetailChildComment.commentEx.lMomId == moment.lMomId) {
                moment.iCommentNum--;
                updateCommentCount(moment.iCommentNum);
            }
        }
    }

    private void updateCommentCount(int commentCount) {
        // Hosts that do not implement IUpdateCommentCount never receive the count.
        if(getActivity() instanceof IUpdateCommentCount) {
            ((IUpdateCommentCount)getActivity()).onUpdateCommentCount(commentCount);
        }
    }

}
