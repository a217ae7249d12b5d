/*
 * Shows one moment with its paged comment list and lets the user favor it, follow its author,
 * comment or reply, delete it when they wrote it, or report it. initViews builds the list, its
 * footers and the status layout. initData reads the intent extras and then starts loadComments.
 * Comments are fetched page by page with MomentDetailReq, and nextBeginId is the cursor: 0 asks
 * for the first page, and -1 from the server means there are no more. bindMoment creates the
 * header view and the adapter on first use. EventBus handlers keep the list and the comment counts
 * in step with posted comments, favors and relation changes. CommentPostCallback reports post
 * results back through the package-private fields.
 */
package com.duowan.bi.biz.discovery;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.CommentInputFragment;
import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.ebevent.UserRelationChangeEvent;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.ebevent.FavorChangeEvent;
import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.ebevent.MomentDeleteEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.PostFavorReq;
import com.duowan.bi.proto.request.RemoveMomentReq;
import com.duowan.bi.proto.request.ModRelationCall;
import com.duowan.bi.proto.request.ComplainDraftProto;
import com.duowan.bi.proto.request.MomentDetailReq;
import com.duowan.bi.tool.MaterialEditListAdapter;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BiEmptyView;
import com.duowan.bi.view.BiListContentLoadingView;
import com.duowan.bi.view.MenuPopupWindow;
import com.duowan.bi.view.MomentDetailView;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.view.statuslayout.BiCommStatusLayout;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ModRelationRsp;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.duowan.bi.wup.ZB.PostFavorRsp;
import com.duowan.bi.wup.ZB.RemoveMomentRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.bi.me.phoneverification.PhoneVerifyHelper;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ViewUtil;
import com.video.yplayer.utils.NetworkUtils2;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MomentDetailActivity extends BaseActivity implements
        MomentDetailView.OnMomentDetailViewActionListener,
        CommentInputFragment.OnCommentInputListener {

    /**
     * The three footer views below are swapped by updateFooter: emptyView for type 0, loadingView
     * for type 1, footerView for type 2.
     */
    private BiListViewFooter footerView;

    private BiEmptyView emptyView;

    private BiBaseListView listView;

    private BiPtrFrameLayout refreshLayout;

    private MaterialEditListAdapter adapter;

    private MomentDetailView detailView;

    /**
     * Stays -2 until initData reads the extra, which defaults to -1; it is passed to the header
     * view, the post task and the statistics events.
     */
    private int listType = -2;

    /**
     * -1 means no id; when a Moment object comes with the intent, its lMomId replaces this value.
     */
    private long momentId = -1;
    private Moment moment;

    private MenuPopupWindow menuPopup;

    private View rootView;

    /**
     * Read from the intent with a default of -1; it is only compared with 0 in initData to decide
     * the first scroll.
     */
    private long commentId = 0;
    /**
     * Paging cursor sent with each MomentDetailReq. At 0, loadComments adds the title rows and
     * passes the first-page flag to the adapter; after each successful response it holds the
     * server's lNextBeginId.
     */
    private long nextBeginId = 0;

    private boolean needComment = false;

    /**
     * These four fields are package-private so CommentPostCallback can read and reset them.
     */
    CommentInputFragment commentInputFragment;
    CommentPostTask commentPostTask;
    boolean commenting = false;
    BiCommStatusLayout statusLayout;
    private BiListContentLoadingView loadingView;

    /**
     * Comment being replied to; null means the next post is a top-level comment.
     */
    private MaterialListComment replyTarget;

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public boolean initViews() {
        // Registered before any view exists and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.moment_detail_activity);
        refreshLayout = (BiPtrFrameLayout) findViewById(R.id.pull_to_refresh_framelayout);
        listView = (BiBaseListView) findViewById(R.id.listview);
        footerView = new BiListViewFooter(this);
        loadingView = new BiListContentLoadingView(this);
        loadingView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The loading and empty footers get a fixed 350dp height so they take up space below the
        // header while the list has no rows.
        loadingView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 350.0)));
        loadingView.setPadding(0, DensityUtil.dip2px(this, 20.0), 0, 0);

        emptyView = new BiEmptyView(this);
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 350.0)));
        emptyView.setMessage("空");

        // The loading footer stays until the first response replaces it.
        updateFooter(1);
        rootView = this.findViewById(R.id.act_root_view);
        statusLayout = (BiCommStatusLayout) findViewById(R.id.status_layout);
        statusLayout.setIconResource(R.drawable.loading_zzz_anim, true);
        statusLayout.setLayoutClickable(true);

        showRightImage(R.drawable.ic_title_bar_setting);
        setTitleText("详　情");

        // Taken from the layout; setting the listener routes cancelComment and
        // commentPostClickListener to this activity.
        commentInputFragment = (CommentInputFragment) getSupportFragmentManager().findFragmentById(R.id.comment_input_fragment);
        commentInputFragment.setCommentInputListener(this);

        return true;
    }

    @Override
    public void initData() {
        listType = getIntent().getIntExtra("extra_moment_list_type", -1);
        momentId = getIntent().getLongExtra("extra_moment_id", -1);
        moment = (Moment) getIntent().getSerializableExtra("extra_moment");
        needComment = getIntent().getBooleanExtra("extra_need_comment", false);
        commentId = getIntent().getLongExtra("extra_comment_id", -1);
        // With a full moment, the header is bound at once (bindMoment also creates the adapter).
        // With only an id, just the adapter is created, and the header appears once a response
        // carries tMoment.
        if (moment != null) {
            momentId = moment.lMomId;
            bindMoment(moment);
            loadComments();
            if (needComment) {
                // When opened for commenting, input focus is requested 400 ms later rather than at
                // once.
                TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentInputFragment.requestInputFocus();
                    }
                }, 400);
            }
        } else if (momentId == -1) {
            ToastUtil.showError("数据出错了~");
            return;
        } else {
            initAdapter();
            loadComments();
        }
        // The extra defaults to -1, so this runs only when 0 was passed explicitly; the selection
        // index equals the header count, which is the first adapter row.
        if (commentId == 0) {
            listView.setSelection(listView.getHeaderViewsCount());
        }
    }

    @Override
    public void bindListeners() {
        // Load-more and the footer's retry both reuse the current nextBeginId, so a failed page is
        // requested again.
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadComments();
            }
        });
        footerView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no network only a toast is shown; the load still runs, and its ERR_NET_NULL
                // branch handles the result.
                NetUtils.NetType type = NetUtils.getNetType();
                if (NetUtils.NetType.NULL.equals(type)) {
                    ToastUtil.showErrorRes(R.string.net_null);
                }
                // Resetting the cursor makes the next response count as the first page again.
                nextBeginId = 0;
                loadComments();
            }
        });

        // Every layout pass cancels the pending check and restarts a 400 ms timer. The check
        // therefore runs once, after layout has settled, and an empty draft is cancelled only if
        // the keyboard is hidden by then.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    Runnable cancelIfEmpty = new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            if (!ViewUtil.isKeyboardShown(rootView)) {
                                commentInputFragment.cancelCommentIfEmpty();
                            }
                        }
                    };

                    @Override
                    public void onGlobalLayout() {
                        rootView.removeCallbacks(cancelIfEmpty);
                        rootView.postDelayed(cancelIfEmpty, 400);
                    }
                });
    }


    /**
     * Action 0 toggles the favor, 1 focuses the comment input, and 2 follows the moment's author;
     * other values do nothing.
     */
    @Override
    public void onAction(Moment bean, int actionType) {
        switch (actionType) {
            // Optimistic toggle: with iOperate 0 the request sends 1 and the UI shows 1; any other
            // iOperate sends 2 and shows 0. The old iOperate is passed to favorMoment so it can
            // restore the state on failure.
            case 0:
                UserProfile currentUser = UserModel.getUserProfile();
                if (!UserModel.isLogined() || currentUser == null || currentUser.tId == null) {
                    ImageViewerLauncher.toLogin(this);
                    return;
                }

                // With no network the tap is dropped silently, with no toast.
                if (bean == null || !NetworkUtils2.isNetworkAvailable(this)) {
                    return;
                }
                final int operate = bean.iOperate == 0 ? 1 : 2;
                detailView.updateFavorState(bean.lMomId, bean.iOperate == 0 ? 1 : 0);
                EventBus.getDefault().post(new FavorChangeEvent(bean.lMomId, -1, bean.iOperate == 0 ? 1 : 0));
                favorMoment(bean.lMomId, bean.iOperate, operate);
                break;
            case 1:
                commentInputFragment.requestInputFocus();
                break;
            case 2:
                if (!UserModel.isLogined()) {
                    ImageViewerLauncher.toLogin(this);
                } else {
                    // Always opType 1, so the toasts in followUser carry no "取消" prefix.
                    followUser(1, bean.lUid);
                }
                break;
        }
    }


    /**
     * All three footers and the data-load displayer are removed first, so only the requested
     * footer stays; any type other than 0, 1 or 2 leaves none. Only type 2 lets the list drive
     * footerView for load-more and error states.
     */
    private void updateFooter(int type) {
        listView.removeFooterView(emptyView);
        listView.removeFooterView(footerView);
        listView.removeFooterView(loadingView);
        listView.setDataLoadDisplayer(null);
        switch (type) {
            case 0:
                listView.addFooterView(emptyView);
                break;
            case 1:
                listView.addFooterView(loadingView);
                break;
            case 2:
                listView.addFooterView(footerView);
                listView.setDataLoadDisplayer(footerView);
                break;
        }
    }

    /**
     * Idempotent, because both initData and bindMoment call it. The adapter is registered on
     * EventBus once here and unregistered in onDestroy.
     */
    private void initAdapter() {
        if (adapter != null) {
            return;
        }
        adapter = new MaterialEditListAdapter(this, 1);
        adapter.setSourceType(3);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new MaterialEditListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, MaterialListComment listComment) {
                // itemType 2 marks comment rows. A comment with child comments opens
                // CommentDetailActivity; one without becomes the reply target.
                if (listComment.itemType == 2) {
                    if (listComment.comment != null) {
                        if (listComment.comment.vChildComment != null && listComment.comment.vChildComment.size() > 0) {
                            CommentDetailActivity.start(MomentDetailActivity.this, listType, listComment.comment, 0, 3);
                        } else {
                            setReplyTarget(listComment);
                        }
                    }

                }
            }
        });
        EventBus.getDefault().register(adapter);
    }

    /**
     * Only successful events of type 0 update the adapter.
     */
    @Subscribe
    public void onEventMainThread(CommentFavorEvent event) {
        if (event.success && event.type == 0) {
            adapter.updateFavor(event.target);
        }
    }

    /**
     * Sends MomentDetailReq(momentId, nextBeginId) over the network only. A successful page is
     * built as follows: on the first page, a type 0 "评论" title with the hot comments under it,
     * then a type 1 "最新评论" title, then the normal comments. Later pages carry normal comments
     * only.
     */
    private void loadComments() {
        listView.showDataLoading();
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                refreshLayout.refreshComplete();
                // A null network shows the empty footer and leaves the cursor unchanged.
                if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                    ToastUtil.showError("网络不给力~");
                    updateFooter(0);
                    return;
                }
                final int resultCode = response.getResultCode(MomentDetailReq.class);
                MomentDetailRsp rsp = response.getResponse(MomentDetailReq.class);
                if (resultCode > -1 && rsp != null) {
                    List<MaterialListComment> list = new ArrayList<MaterialListComment>();
                    ArrayList<MaterialListComment> hot = MaterialListComment.fromComments(rsp.vHotComment, 1);
                    // Hot comments are added only on the first page; on later pages they are
                    // dropped.
                    if (hot != null && hot.size() > 0&&nextBeginId==0) {
                        MaterialListComment headTitle = new MaterialListComment(0, "评论", null);
                        if(rsp.tMoment!=null){
                            // The title row's level holds the moment's total comment count;
                            // onEventMainThread(CommentPostedEvent) increments it.
                            headTitle.setLevel(rsp.tMoment.iCommentNum);
                        }
                        list.add(headTitle);
                        list.addAll(hot);
                    }
                    ArrayList<MaterialListComment> normal = MaterialListComment.fromComments(rsp.vComment, 0);
                    if (normal != null && normal.size() > 0) {
                        if(nextBeginId==0){
                            list.add(new MaterialListComment(1, "最新评论", null));
                        }
                        list.addAll(normal);
                    }
                    // The second argument is true only when this is the first page.
                    adapter.addAll(list, nextBeginId != 0 ? false : true);
                    // An empty page switches to the empty footer, even on later pages.
                    if (list.size() > 0) {
                        updateFooter(2);
                    } else {
                        updateFooter(0);
                    }
                    // The cursor advances before the checks below. For example, a first page
                    // returning lNextBeginId -1 shows "no more"; a later page with rows and a
                    // positive id shows load-complete.
                    nextBeginId = rsp.lNextBeginId;
                    if (nextBeginId == -1) {
                        listView.showDataNoMore();
                    } else {
                        // An empty page that is not marked final is shown as a retryable error.
                        if (list.size() == 0) {
                            listView.showDataError("加载失败，点击重试");
                        } else {
                            listView.showDataLoadComplete();
                        }
                    }

                    // The header is rebound from every response; on the first one this also
                    // creates detailView.
                    if (rsp.tMoment != null) {
                        bindMoment(rsp.tMoment);
                    }
                    if (detailView != null) {
                        detailView.setFavorListData(rsp.vFavor);
                    }
                } else if (-600 == resultCode) {
                    EventBus.getDefault().post(new MomentDeleteEvent(momentId));
                    String msg = "帖子已被删除";
                    if (rsp != null && rsp.sMsg != null) {
                        msg = rsp.sMsg;
                    }
                    ToastUtil.showError(msg);
                    finish();
                } else if (nextBeginId == 0) {
                    ToastUtil.showError(rsp != null ? rsp.sMsg : "加载失败，点击重试");
                    listView.showDataError("加载失败，点击重试");
                } else {
                    listView.showDataError("加载失败，点击重试");
                }
            }
        }, CachePolicy.ONLY_NET, new WupRequest[]{new MomentDetailReq(momentId, nextBeginId)});
    }

    /**
     * Used by the item click, cancelComment and CommentPostCallback after a successful post. A
     * target with a comment sets a "回复 nickname" hint and focuses the input; null restores the
     * default hint.
     */
    void setReplyTarget(MaterialListComment target) {
        this.replyTarget = target;
        if (target != null && target.comment != null) {
            commentInputFragment.setInputHint("回复 " + target.comment.sNickname);
            commentInputFragment.requestInputFocus();
        } else {
            commentInputFragment.resetHint();
        }
    }

    @Override
    public void cancelComment() {
        setReplyTarget(null);
    }

    @Override
    protected void onBackClicked() {
        // Leaves only when confirmDiscard returns false.
        if (!commentInputFragment.confirmDiscard()) {
            super.onBackClicked();
        }
    }

    /**
     * Input is disabled and commenting set before the task starts, so onBackPressed can cancel it
     * while it runs.
     */
    @Override
    public void commentPostClickListener(String content, ArrayList<CommentMediaItem> mediaList) {
        commentInputFragment.disableInput();
        commenting = true;
        statusLayout.showMsg("正在发布评论～");

        long lComId = 0;
        long lUid = 0;
        long lParentComId = 0;

        // For a reply, the comment id and the parent id both take the target comment's id and lUid
        // takes its author; a top-level post sends 0 for all three.
        if (replyTarget != null && replyTarget.comment != null) {
            lComId = replyTarget.comment.lComId;
            lUid = replyTarget.comment.lUid;
            lParentComId = lComId;
        }

        // Each post replaces commentPostTask; CommentPostCallback compares its task with this
        // field to accept a success.
        commentPostTask = new CommentPostTask(listType, content, mediaList, momentId, lComId, lUid, lParentComId,
                new CommentPostCallback(this, mediaList));

        commentPostTask.start();
    }


    @Override
    public void onBackPressed() {
        // While posting, back cancels the task and restores the input instead of leaving the
        // screen; otherwise the input fragment gets the first chance to consume it.
        if (commenting) {
            if (commentPostTask != null) {
                commentPostTask.cancel();
            }
            statusLayout.hide();
            commentInputFragment.enableInput();
            commenting = false;
            ToastUtil.showInfo("已取消");
        } else if (!commentInputFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickRightImage(View v) {

        // A second tap on the title-bar button closes the open menu.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
            return;
        }
        String[] ts = null;
        int[] it = null;
        // Authors see only delete; everyone else sees only report.
        if (isMomentAuthor()) {
            ts = new String[]{"删　除"};
            it = new int[]{R.drawable.ic_menu_remove};
        } else {
            ts = new String[]{"举　报"};
            it = new int[]{R.drawable.ic_menu_report};
        }
        MenuPopupWindow.Builder menu = new MenuPopupWindow.Builder(this);
        menu.setItems(ts, it);
        menu.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, CharSequence item) {
                // Items are matched by label text, so these strings must stay equal to the ones
                // set above. Delete rechecks authorship at click time.
                if ("删　除".equals(item)) {
                    if (isMomentAuthor()) {
                        showDeleteDialog();
                    }
                } else if ("举　报".equals(item)) {
                    if (UserModel.isLogined()) {
                        showReportDialog();
                    } else {
                        ImageViewerLauncher.toLogin(MomentDetailActivity.this);
                    }
                }
            }
        });
        this.menuPopup = menu.build();
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(v);
    }

    /**
     * False when there is no profile or user id, or before any moment is bound (for example when
     * opened by id and no response has arrived yet).
     */
    private boolean isMomentAuthor() {
        UserProfile user = UserModel.getUserProfile();
        if (user != null && user.tId != null && moment != null && user.tId.lUid == moment.lUid) {
            return true;
        } else {
            return false;
        }
    }

    private void showDeleteDialog() {
        final ConfirmDialog2 dlg = new ConfirmDialog2(this);
        dlg.setTitleText("提示").setMessage("你确定要删除这条动态吗？")
                .setPositiveText("确定").setNegativeText("取消")
                .setNegativeTextColor(0xff999999)
                .setButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int userWhich = which;
                        // Only the right button deletes; any other button just dismisses the
                        // dialog.
                        if (userWhich == ConfirmDialog2.BUTTON_RIGHT) {
                            deleteMoment();
                        } else {
                            dlg.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Sends RemoveMomentReq over the network only. Success broadcasts MomentDeleteEvent and closes
     * the screen; a failure shows the server message when it is non-empty, else "删除失败".
     */
    private void deleteMoment() {
        showLoadingText("请等待……");

        RemoveMomentReq proto = new RemoveMomentReq(momentId);
        sendWupRequest(new ProtoCallback() {

            @Override
            public void onResponse(WupResponse response) {
                // A destroyed activity returns before dismissLoading.
                if (isDestroyed()) {
                    return;
                }
                int errCode = response.getResultCode(RemoveMomentReq.class);
                RemoveMomentRsp removeRsp = response
                        .getResponse(RemoveMomentReq.class);
                if (errCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showErrorRes(R.string.net_null);
                } else if (errCode > -1) {
                    EventBus.getDefault().post(new MomentDeleteEvent(momentId));
                    ToastUtil.showSuccess("删除成功");
                    finish();
                } else if (removeRsp == null || TextUtils.isEmpty(removeRsp.sMsg)) {
                    ToastUtil.showError("删除失败");
                } else {
                    ToastUtil.showError(removeRsp.sMsg);
                }
                dismissLoading();
            }

        }, CachePolicy.ONLY_NET, new WupRequest[]{proto});
    }

    /**
     * Unregisters both subscribers registered in initViews and initAdapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
        }
    }

    /**
     * Only events for this moment change the list.
     */
    @Subscribe
    public void onEventMainThread(CommentPostedEvent event) {
        boolean bInserted = false;
        if (event.comment.lMomId == momentId) {

            List<MaterialListComment> datas = adapter.getItems();

            // A reply goes under its parent comment; a top-level comment goes right below the "latest" title.
            if (event.comment.lParentComId != 0) {

                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).itemType == 2 && datas.get(i).comment != null && datas.get(i).comment.lComId == event.comment.lParentComId) {
                        if (datas.get(i).comment.vChildComment == null) {
                            datas.get(i).comment.vChildComment = new ArrayList<CommentEx>();
                        }
                        datas.get(i).comment.vChildComment.add(event.comment);
                        datas.get(i).comment.iChildComNum += 1;
                        adapter.notifyDataSetChanged();
                        bInserted = true;
                        break;
                    }
                }
            } else {

                // latestIndex is the position just after the type 1 title, so 0 can only mean the
                // title was not found. Example: rows [title0, hot, hot, title1, c] give 4.
                int latestIndex = 0;
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).itemType == 1) {
                        latestIndex = i + 1;
                        break;
                    }
                }

                // With no title, one is appended at the end and the comment goes right after it.
                // An empty adapter gives index 1; an adapter with 3 rows gives index 4.
                if (latestIndex == 0) {
                    if (adapter.getCount() == 0) {
                        latestIndex = 1;
                    } else {
                        latestIndex = adapter.getCount() + 1;
                    }
                    adapter.add(new MaterialListComment(1, "最新评论", null));
                }
                adapter.insert(new MaterialListComment(2, "", event.comment), latestIndex);
                listView.clearFocus();
                final int inserPos = latestIndex;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // List positions count the header view added in bindMoment, hence +1.
                        listView.smoothScrollToPosition(inserPos + 1);
                    }
                });
                bInserted = true;
            }
            // On insert, both the moment's iCommentNum and the level of the type 0 title row go up
            // by one, so the header and the "评论" title stay in step.
            if (bInserted) {
                moment.iCommentNum++;
                detailView.refreshCommentCount();
                for (MaterialListComment ment : datas) {
                    if (ment != null && ment.itemType == 0) {
                        ment.level++;
                        adapter.refreshItem(ment);
                        break;
                    }
                }
                PhoneVerifyHelper.onCommentPosted(this, event.comment);
            }
        }
        // Attaches the load-more footer on every event, including events for other moments.
        updateFooter(2);
    }

    @Subscribe
    public void onEventMainThread(EBCommentDetailChildComment event) {
        // For this moment the header's comment count goes down by one.
        if (event.comment.lMomId == momentId) {
            moment.iCommentNum--;
            detailView.refreshCommentCount();
        }
    }

    /**
     * Replaces the moment. The first call creates the header view, adds it to the list and creates
     * the adapter; later calls only rebind data. The input hint depends on iBarId.
     */
    private void bindMoment(Moment bean) {
        this.moment = bean;
        if (detailView == null) {
            detailView = new MomentDetailView(this);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            detailView.setLayoutParams(params);
            detailView.setOnMomentDetailActionListener(MomentDetailActivity.this);
            listView.addHeaderView(detailView);
            initAdapter();
        }
        detailView.setData(bean, this.listType);
        if (bean.iBarId == 11) {
            commentInputFragment.setHintText("套路成功没？晒个截图吧！");
        } else {
            commentInputFragment.setHintText("请输入评论");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * operate is the state before the tap and newOperate the one requested. Success needs errCode
     * ≥ 0, a response and an empty sMsg, and only sends statistics. Any other outcome shows sMsg
     * when present and restores the old state in the header and through a FavorChangeEvent. A null
     * response leaves the optimistic state as it is.
     */
    void favorMoment(final long momentId, final int operate, final int newOperate) {
        PostFavorReq proto = new PostFavorReq(momentId, newOperate);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse rsp) {
                if (rsp == null) {
                    return;
                }
                int errCode = rsp.getResultCode(PostFavorReq.class);
                PostFavorRsp sRsp = rsp.getResponse(PostFavorReq.class);
                if (errCode >= 0 && sRsp != null && TextUtils.isEmpty(sRsp.sMsg)) {
                    StatisticsUtil2.onEvent(MomentDetailActivity.this, "MomentDetailFavorBtnClick", listType + "");
                    StatisticsUtil2.onEvent(MomentDetailActivity.this, "MomentFavorBtnClick", listType + "");
                } else {
                    if (sRsp != null && !TextUtils.isEmpty(sRsp.sMsg)) {
                        ToastUtil.showInfo(sRsp.sMsg);
                    }
                    detailView.updateFavorState(momentId, operate);
                    EventBus.getDefault().post(new FavorChangeEvent(momentId, -1, operate));
                }
            }
        }, CachePolicy.ONLY_NET, new WupRequest[]{proto});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isMomentAuthor is true only once a moment is bound, and bindMoment creates detailView,
        // so detailView is set here.
        if (isMomentAuthor()) {
            detailView.refreshAuthorView();
        }
    }

    @Subscribe
    public void onEventMainThread(UserRelationChangeEvent event) {
        // A relation change for this moment's author updates iRelation and rebinds the header,
        // including the change broadcast by followUser.
        if (detailView != null && moment != null && event.uid == moment.lUid) {
            moment.iRelation = event.relation;
            detailView.setData(moment, listType);
        }
    }

    private void showReportDialog() {

        DialogUtil.showReportDialog(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int userWhich = which;
                // Only item 0 sends a report; success needs errCode ≥ 0 and a TRUE response.
                if (0 == userWhich) {
                    showLoadingText("请等待……");
                    ComplainDraftProto proto = new ComplainDraftProto(momentId);
                    sendWupRequest(new ProtoCallback() {
                        @Override
                        public void onResponse(WupResponse response) {
                            if (!isDestroyed()) {
                                int errCode = response.getResultCode(ComplainDraftProto.class);
                                Boolean isRefuse = response.getResponse(ComplainDraftProto.class);
                                if (errCode > -1 && Boolean.TRUE.equals(isRefuse)) {
                                    ToastUtil.showSuccess("举报成功");
                                } else {
                                    ToastUtil.showError("举报失败");
                                }
                            }
                            // Runs even when the activity is destroyed.
                            dismissLoading();
                        }
                    }, new WupRequest[]{proto});
                }
            }
        });
    }

    /**
     * Does nothing for opType below 0. opType 2 adds the "取消" prefix to the toasts. Success
     * broadcasts UserRelationChangeEvent with the server's relation value.
     */
    public void followUser(final int opType, final long uid) {
        if (opType > -1) {
            showLoadingText("请等待……");
            ModRelationCall proto = new ModRelationCall(opType, uid, 1);
            sendWupRequest(new ProtoCallback() {
                @Override
                public void onResponse(WupResponse response) {
                    String act = opType == 2 ? "取消" : "";
                    int errCode = response.getResultCode(ModRelationCall.class);
                    ModRelationRsp rsp = response.getResponse(ModRelationCall.class);
                    if (errCode > -1 && rsp != null) {
                        ToastUtil.showSuccess(act + "关注成功");
                        EventBus.getDefault().post(new UserRelationChangeEvent(rsp.iRelation, opType, uid));
                        StatisticsUtil2.onEvent(MomentDetailActivity.this, "MomentDetailFollowBtnClick", listType + "");
                    } else {
                        ToastUtil.showError(act + "关注失败");
                    }
                    dismissLoading();
                }
            }, CachePolicy.ONLY_NET, new WupRequest[]{proto});
        }

    }
}
