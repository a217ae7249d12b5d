/*
 * Loads a paged list of comments for one news item and lets the user post a comment or a reply,
 * with pictures when the input holds any. initData reads the intent extras and starts the first
 * load. Each load sends a CommentListRequest through loadComments, and nextBeginId carries the
 * paging cursor from one response to the next request. Posting runs postComment →
 * compressAndUpload → uploadPictures → submitComment when pictures are attached, and postComment →
 * submitComment otherwise. A successful post reloads the first page and posts events on EventBus.
 * The reply target lives in replyToId/replyToUid: replyTo sets it, and resetInput or a keyboard
 * closing over empty input clears it.
 */
package com.duowan.bi.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.common.view.CommentInputEditLayout;
import com.duowan.bi.ebevent.CommentListLoadedEvent;
import com.duowan.bi.ebevent.CommentPostedEvent2;
import com.duowan.bi.entity.ImageUploadResult;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.CommentListRequest;
import com.duowan.bi.proto.request.PostCommentRequest;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.uploader.MultiPicUploadTask;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.DraftDetailRsp;
import com.duowan.bi.wup.ZB.PostCommentRsp;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.BiOnScrollListener;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewsCommentActivity extends BaseActivity implements View.OnClickListener {
    private BiPtrFrameLayout ptrFrameLayout;
    private BiContentErrorRefreshView errorRefreshView;
    private View listLayout;
    private BiBaseListView listView;
    private CommentAdapter2 commentAdapter = null;
    /**
     * One-shot flag that loadComments reads and clears at once; when set, a first-page load skips
     * the full-screen loading indicator.
     */
    private boolean loadingMore = false;
    /**
     * Created lazily by getUploadTask, reused across posts and cancelled in onDestroy.
     */
    private MultiPicUploadTask uploadTask;// 图片上传工具类
    private boolean showCommentInput = false;
    private TextView emptyView;
    private CommentInputEditLayout commentInputLayout;
    /**
     * Sent with every list request; when it is 1, a first-page result scrolls to commentId.
     * Pull-to-refresh resets it to 0.
     */
    private int commentListReqType = 0;
    private long commentId = 0;
    /**
     * Paging cursor: 0 requests the first page, -1 makes loadComments show "no more" without a
     * request, and any other value comes from the last rsp.lNextBeginId.
     */
    private long nextBeginId = 0;
    private long newsId = 0;
    /**
     * A value of 0 here and in replyToUid means a plain comment rather than a reply.
     */
    private long replyToId = 0;
    private long replyToUid = 0;
    private View bottomDivider;
    private RelativeLayout mainLayout;

    private void hideKeyboard() {
        if (ViewUtil.isKeyboardShown(mainLayout)) {
            ViewUtil.hideSoftInput(this, commentInputLayout);
        }
    }

    // 定位到指定的评论
    private void scrollToComment() {
        // Positions of 0 or less are ignored, so a comment at the first row causes no jump. The
        // selection is posted with a delay instead of being set inside the response handler.
        final int position = commentAdapter.indexOfComment(commentId);
        if (position > 0) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            }, 200);
        }
    }

    /**
     * The three state methods toggle the same five views. The list and empty states keep the list
     * layout and input visible, so pull-to-refresh and posting still work.
     */
    private void showListState() {
        emptyView.setVisibility(View.GONE);
        errorRefreshView.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        commentInputLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        errorRefreshView.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        commentInputLayout.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list and the input so that only the refresh view remains; tapping it restarts
     * loading in onClick.
     */
    private void showErrorState() {
        emptyView.setVisibility(View.GONE);
        errorRefreshView.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        commentInputLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        setTitleText("评论");
        commentInputLayout.setPictureLimit(1, 450);

        // Missing extras fall back to 0/false, so without "ext_news_comment_list_req_type" no jump
        // to a comment happens.
        Intent intent = getIntent();
        if (intent != null) {
            newsId = intent.getLongExtra("ext_news_id", 0);
            commentListReqType = intent.getIntExtra("ext_news_comment_list_req_type", 0);
            commentId = intent.getLongExtra("ext_news_comment_id", 0);
            showCommentInput = intent.getBooleanExtra("comment", false);
            int from = intent.getIntExtra("ext_from", 0);
            if (from == 1) {
                setRightText("回上车列表");
            }
        }
        // The adapter must exist before the first load, because the response callback writes into
        // commentAdapter.
        listView.setAdapter(commentAdapter = new CommentAdapter2(this));
        // nextBeginId is still 0 here and loadingMore is false, so this is a first-page load with
        // the full-screen loading indicator and a cache-then-network policy.
        loadComments(nextBeginId);
        if (showCommentInput) {
            // Opens the keyboard after a 600 ms delay when the "comment" extra asked for the input
            // on entry.
            ptrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showSoftInput(NewsCommentActivity.this, commentInputLayout);
                    commentInputLayout.hideInputCover();
                }
            }, 600);
        }
    }

    @Override
    public void onRightTextClick() {// 回到主页面
        NewsMainActivity.start(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result for the picture selector under request code 3889; the selected paths replace
            // the input's picture list, and a null or empty result leaves the pictures as they
            // were.
            case 3889: {
                ArrayList<LocalResource> resourceList = ResourceSelectorAPI.parseResult(resultCode, data);
                if (resourceList != null && resourceList.size() > 0) {
                    ArrayList<String> picList = new ArrayList<String>();
                    for (int i = 0; i < resourceList.size(); ++i) {
                        picList.add(resourceList.get(i).path);
                    }
                    commentInputLayout.setPictureList(picList);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The input layout gets the back key first; the activity closes only when handleBack
        // returns false.
        if (!commentInputLayout.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == errorRefreshView) {
            // Restarts from the first page; loadingMore is false here, so the full-screen loading
            // indicator appears.
            nextBeginId = 0;
            loadComments(nextBeginId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    private MultiPicUploadTask getUploadTask() {
        // The same task instance is reused for later uploads, so onDestroy can cancel whichever
        // upload is running.
        if (uploadTask == null) {
            uploadTask = new MultiPicUploadTask(MultiPicUploadTask.PicServer.CDN);
        }
        return uploadTask;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        errorRefreshView.setOnClickListener(this);
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // loadingMore changes behaviour only when the cursor is still 0: the call then
                // reloads the first page without the full-screen indicator. loadComments clears
                // the flag on entry.
                loadingMore = true;
                loadComments(nextBeginId);
            }
        });
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is shown and scrolled fully to the
                // top, meaning the first child's top is 0 and position 0 is first visible, and the
                // library's default check agrees.
                if (listView.getVisibility() == View.GONE) {
                    return false;
                }
                return listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);


            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets both the cursor and the request type, so a refreshed list no longer jumps
                // to commentId. loadingMore keeps the pull header as the only indicator until
                // refreshComplete runs in the response.
                nextBeginId = 0;
                commentListReqType = 0;
                loadingMore = true;
                loadComments(nextBeginId);
            }
        });
        listView.setBiOnScrollListener(new BiOnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Runs on every layout pass. When the keyboard is hidden and nothing is typed, the reply
        // target is dropped, so a reply abandoned by closing the keyboard becomes a plain comment
        // next time. Typed text keeps the target.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!ViewUtil.isKeyboardShown(mainLayout)) {
                    if (TextUtils.isEmpty(commentInputLayout.getCurrInput())) {
                        LogUtil.log((Object) "keyboard closed with empty input: reply target dropped");
                        commentInputLayout.setHint("发评论");
                        replyToId = 0;
                        replyToUid = 0;
                    }
                }
            }
        });
        commentInputLayout.setCommentPostListener(new Method.Func1<String, Void>() {
            @Override
            public Void invoke(String param1) {
                // Reads the reply fields at the moment of posting, not when the listener was set.
                postComment(param1, replyToId, replyToUid);
                return null;
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.news_comment_activity);
        listLayout = findViewById(R.id.list_layout_ll);
        listView = (BiBaseListView) findViewById(R.id.news_comment_lv);
        ptrFrameLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        bottomDivider = findViewById(R.id.bottom_divider_v);
        emptyView = (TextView) findViewById(R.id.empty_view);
        commentInputLayout = (CommentInputEditLayout) findViewById(R.id.comment_input_edit_layout);
        errorRefreshView = (BiContentErrorRefreshView) findViewById(R.id.net_null_refresh);
        // The footer is also the list's load-state displayer, switched by showDataLoading,
        // showDataNoMore and showDataLoadComplete in loadComments.
        BiListViewFooter footLoader = new BiListViewFooter(this);
        listView.addFooterView(footLoader);
        listView.setDataLoadDisplayer(footLoader);
        return true;
    }

    /**
     * With force set, the typed text and the reply target are cleared even when text is present;
     * without it they are cleared only when the input is empty. The keyboard and the add-picture
     * panel are hidden either way. submitComment is the only caller, and it passes true.
     */
    private void resetInput(boolean force) {
        boolean hasInput = !TextUtils.isEmpty(commentInputLayout.getCurrInput()); //输完信息
        if (force || !hasInput) {
            commentInputLayout.setHint("发评论");
            commentInputLayout.setCurrInput("");
            replyToId = 0;
            replyToUid = 0;
        }
        hideKeyboard();
        commentInputLayout.hideAddPicture();
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Handles request code 3009. When granted, the pictures in the input are cleared; when
        // denied, the reaction depends on the time since the add-picture button was tapped.
        if (requestCode == 3009) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                commentInputLayout.clearPictures();
            } else {
                // If the result arrives more than 1000 ms after the tap, only a toast is shown.
                // For example, a result 400 ms after the tap opens the settings dialog instead.
                if (System.currentTimeMillis() - commentInputLayout.getAddPicBtnClickTime() > 1000L) {
                    ToastUtil.showWarning("下次允许我们访问相册好吗？\n否则发不了图耶！");
                } else {
                    ConfirmDialog2 dialog = new ConfirmDialog2(this);
                    dialog.setMessage("您关闭了访问相册的权限！去手机设置中修改吧~").setPositiveButtonText("去设置").setNegativeButtonText("取消");
                    dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only button value 1 opens the permission settings; any other button
                            // just closes the dialog.
                            if (which == 1) {
                                XiaomiPermissionUtil.openPermissionSettings(NewsCommentActivity.this);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onBackClicked() {
        // The keyboard is hidden before the discard check. super.onBackPressed is called directly,
        // so this path skips handleBack in this class's onBackPressed.
        hideKeyboard();
        if (!commentInputLayout.confirmDiscard()) {
            super.onBackPressed();
        }
    }

    @Override
    public int getPageId() {
        return 3;
    }

    /**
     * beginId 0 loads the first page, -1 stops with the footer's "no more" state and sends no
     * request, and any other value loads a further page with the footer spinner. First-page loads
     * (beginId ≤ 0) use CACHE_NET and may answer twice, from cache and then from network. Other
     * pages use ONLY_NET.
     */
    private void loadComments(final long beginId) {
        // The flag is copied and cleared together, so it affects only this one call.
        boolean skipLoading = loadingMore;
        loadingMore = false;
        if (beginId == 0) {
            if (!skipLoading) {
                this.showLoading();
            }
        } else if (beginId == -1) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }

        CachePolicy cachePolicy = CachePolicy.ONLY_NET;
        if (beginId <= 0) {
            cachePolicy = CachePolicy.CACHE_NET;
        }
        CommentListRequest req = new CommentListRequest(newsId, beginId, commentListReqType, commentId);
        this.sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Responses arriving after the activity is destroyed are dropped, because they
                // would touch released views.
                if (!isDestroyed()) {
                    DataFrom dataFrom = response.getDataFrom();
                    int code = response.getResultCode(CommentListRequest.class);
                    DraftDetailRsp rsp = response.getResponse(CommentListRequest.class);
                    if (code >= 0 && rsp != null && rsp.vComment != null) {
                        // The second argument is true only for first-page loads; further pages
                        // pass false.
                        commentAdapter.refreshComments(rsp.vComment, beginId <= 0 ? true : false);
                        // Runs for both the cache and the network answer of the first page in jump
                        // mode.
                        if (commentListReqType == 1 && beginId == 0) {
                            scrollToComment();
                        }
                        showListState();
                    }
                    // Only the network answer ends loading, chooses between empty and error
                    // states, and moves the cursor, so a cache hit alone never does these.
                    if (dataFrom == DataFrom.Net) {
                        dismissLoading();
                        // With no rows, a valid response with an empty vComment shows the empty
                        // state, while a failed or bodiless response shows the error state. A
                        // cache hit followed by a network failure keeps the cached rows, because
                        // the count is then above 0.
                        if (commentAdapter.getCount() == 0) {
                            if (code > -1 && rsp != null && rsp.vComment != null) {
                                showEmptyState();
                            } else {
                                showErrorState();
                                ToastUtil.showError(R.string.net_null);
                            }
                        } else if (commentAdapter.getCount() > 0 && rsp != null) {
                            if (beginId == 0) {
                                // After a first-page load, at most two leading comments are
                                // broadcast together with newsId.
                                EventBus.getDefault().post(new CommentListLoadedEvent(newsId, trimComments(commentAdapter.getComments())));
                            }
                            // The server's cursor is stored for the next load-more call; a value
                            // of -1 ends paging there.
                            nextBeginId = rsp.lNextBeginId;
                        } else if (code > -1 && rsp != null && rsp.vComment != null) {
                            // 用code来判断的
                        } else {
                            // Reached when rows are already shown but the network response had no
                            // body: the rows stay and only a toast reports the failure.
                            ToastUtil.showError(R.string.net_null);
                        }
                        // The first page jumps to the top and ends any pull refresh; further pages
                        // only reset the footer.
                        if (beginId == 0) {
                            listView.setSelection(0);
                            ptrFrameLayout.refreshComplete();
                        } else {
                            listView.showDataLoadComplete();
                        }
                    }
                }
            }
        }, cachePolicy, req);
    }

    /**
     * Copies at most the first two comments; a shorter list gives all of its items, and an empty
     * list gives an empty result.
     */
    private ArrayList<Comment> trimComments(List<Comment> allComments) {
        ArrayList<Comment> trimedComments = new ArrayList<Comment>();
        for (int i = 0; i < allComments.size() && i < 2; i++) {
            trimedComments.add(allComments.get(i));
        }
        return trimedComments;
    }

    private void postComment(String content, long replyToId, long replyUid) {
        // Input stays disabled until one of the callbacks below enables it again, so a second post
        // cannot start meanwhile.
        showLoading();
        this.commentInputLayout.disableInput();
        ArrayList<String> paths = this.commentInputLayout.getPictures();
        if (paths.size() > 0) {
            compressAndUpload(content, replyToId, replyUid, paths);
        } else {
            submitComment(content, null, replyToId, replyUid);
        }
    }

    private void compressAndUpload(final String content, final long replyToId, final long replyUid,
                                   ArrayList<String> pictures) {
        ImageSelectorUtil.compressPictures(pictures, new ImageSelectorUtil.OnCompressPicListener() {
            @Override
            public void onCompressPath(ArrayList<String> path) {
                // An empty result list means nothing could be compressed, so the post stops and
                // the input is enabled again. onGiftPathError ends it the same way, with a size
                // warning.
                if (path.size() == 0) {
                    dismissLoading();
                    ToastUtil.showWarning("请检查SD卡");
                    commentInputLayout.enableInput();
                } else { //上传图片
                    uploadPictures(path, content, replyToId, replyUid);
                }
            }

            @Override
            public void onGiftPathError(String origianlPath, String closestPath) {
                dismissLoading();
                ToastUtil.showWarning("Gift图片太大");
                commentInputLayout.enableInput();
            }
        });
    }

    private void uploadPictures(ArrayList<String> paths, final String content, final long replyToId,
                                final long replyUid) {
        // 创建上传工具和回调函数
        uploadTask = getUploadTask();
        // Overwrites the shared task's paths, so only one picture post at a time is expected.
        uploadTask.setPicPaths(paths);
        uploadTask.upload(new MultiPicUploadTask.MultiUICallBack<ImageUploadResult>() {

            @Override
            public void onError(final ImageUploadResult result) {
                if (!isDestroyed()) {
                    commentInputLayout.enableInput();
                    dismissLoading();
                    // The error toast appears only when result.res is false, showing the server
                    // message or a default text when that message is empty.
                    if (!result.res) {
                        String errorMsg = result.msg;
                        ToastUtil.showError(TextUtils.isEmpty(errorMsg) ? "上传图片失败" : errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess(final HashMap<String, String> result) {
                if (!isDestroyed()) {
                    // Uploaded URLs are the map's values, in the HashMap's iteration order.
                    submitComment(content, new ArrayList<String>(result.values()), replyToId, replyUid);
                }
            }
        });
    }

    private void submitComment(final String content, ArrayList<String> urls, long replyToId, long replyToUid) {
        // A fresh list, so a null or empty urls argument becomes an empty picture list in the
        // request and in the broadcast comment.
        final ArrayList<String> commentPics = new ArrayList<String>();
        if (urls != null && urls.size() > 0) {
            commentPics.addAll(urls);
        }
        PostCommentRequest req = new PostCommentRequest(newsId, content, commentPics, replyToId, replyToUid);
        this.sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                if (!isDestroyed()) {
                    dismissLoading();
                    int code = response.getResultCode(PostCommentRequest.class);
                    PostCommentRsp rsp = response.getResponse(PostCommentRequest.class);
                    // A CACHE result code counts as a network failure. A null body shows the code
                    // in a warning, and a negative code with a body shows the server's sMsg.
                    if (code == ResponseCode2.CACHE) {
                        ToastUtil.showError(R.string.net_null);
                    } else if (rsp == null) {
                        ToastUtil.showWarning("评论失败" + code);
                    } else if (code > -1) {
                        // On success the list reloads from the first page with the full-screen
                        // indicator, since loadingMore is false.
                        nextBeginId = 0;
                        loadComments(nextBeginId);
                        ToastUtil.showSuccess("评论成功");
                        resetInput(true);
                        // The local copy of the new comment is broadcast only when the profile,
                        // its tId and its tBase are all present; otherwise the post still counts
                        // as successful but no event is sent.
                        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null && UserModel.getUserProfile().tBase != null) {
                            Comment tempComment = CommentPostedEvent2.buildComment(UserModel.getUserProfile().tId.lUid, content, commentPics, UserModel.getUserProfile().tBase.sIcon, UserModel.getUserProfile().tBase.sNickname);
                            EventBus.getDefault().post(new CommentPostedEvent2(newsId, tempComment));
                        }
                        commentInputLayout.clearInput();
                    } else {
                        ToastUtil.showWarning(rsp.sMsg);
                    }
                    // Reached on every branch, so the input is never left disabled after a
                    // response while the activity is alive.
                    commentInputLayout.enableInput();
                    dismissLoading();
                }
            }
        }, CachePolicy.ONLY_NET, req);
    }

    /**
     * Stores the reply target until resetInput or the keyboard listener clears it. Replies cannot
     * add pictures, so the add-picture panel is hidden, and the keyboard opens only if it is not
     * shown yet.
     */
    public void replyTo(long commentId, long userId, String nick) {
        this.replyToId = commentId;
        this.replyToUid = userId;
        commentInputLayout.setHint("回复 " + nick);
        commentInputLayout.hideAddPicture();
        if (!ViewUtil.isKeyboardShown(mainLayout)) {
            ViewUtil.showSoftInput(NewsCommentActivity.this, commentInputLayout);
        }
    }
}
