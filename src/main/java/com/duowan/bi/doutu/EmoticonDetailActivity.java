/*
 * Shows an emoticon package's detail screen: a header, the package's images laid out as list rows,
 * the package's comment thread, a bottom bar and a comment input fragment. Data arrives in two
 * streams. The package bean comes first from the launching intent and then from
 * EmoticonDetailRequest, and it fills imgList. Paged MomentDetailRequest responses fill
 * commentItems. Both streams normally end by sending message 0 to the handler, which rebuilds the
 * whole adapter content once needReload and netLoaded are both set. Packages whose id contains
 * "_mystoreloveemoticon" skip comments and show every image row with no fold control. The activity
 * also renames, deletes, reports and bulk-downloads the package, posts comments and replies, and
 * keeps counts in step through EventBus events.
 */
package com.duowan.bi.doutu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.CommentInputFragment;
import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.discovery.CommentDetailActivity;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.adapter.EmoticonDetailListAdapter;
import com.duowan.bi.doutu.view.CreateEmoticonLayout;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.doutu.view.EmoticonDetailBottomLayout;
import com.duowan.bi.doutu.view.EmoticonDetailHeaderLayout;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.ebevent.EmoticonAddedEvent;
import com.duowan.bi.ebevent.EmoticonCollectEvent;
import com.duowan.bi.ebevent.EmoticonCountChangedEvent;
import com.duowan.bi.ebevent.EmoticonDetailUpdatedEvent;
import com.duowan.bi.ebevent.EmoticonRenamedEvent;
import com.duowan.bi.ebevent.MomentDeleteEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.EmoPkgReportRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.me.phoneverification.PhoneVerifyHelper;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.EmoticonDetailRequest;
import com.duowan.bi.proto.EmoticonReportRequest;
import com.duowan.bi.proto.UpdateEmoticonRequest;
import com.duowan.bi.proto.request.MomentDetailRequest;
import com.duowan.bi.tool.MaterialEditListAdapter;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.BiEmptyView;
import com.duowan.bi.view.BiListContentLoadingView;
import com.duowan.bi.view.MenuPopupWindow;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.view.statuslayout.BiCommStatusLayout;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.MomentDetailRsp;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.SignUtil;
import com.dralavo.commonutil.util.ViewUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the adapter's callbacks (detail actions, fold toggle, emoticon taps), the file
 * loader's download listener and the comment input listener, so those components call straight
 * back into the methods below.
 */
public class EmoticonDetailActivity extends BaseActivity implements
        EmoticonDetailListAdapter
        .OnDetailActionListener, EmoticonDetailListAdapter.OnChangeUnfoldStateCallback,
        EmoticonDetailListAdapter.OnEmoticonItemClickListener, IDownloadListener,
        CommentInputFragment.OnCommentInputListener {
    /**
     * Set in onDetailLoaded when the package id contains "_mystoreloveemoticon". Once it is true,
     * comment loading, load-more, the error-footer retry and the fold layout are all skipped.
     */
    private boolean isMyStore;
    /**
     * Id of the comment thread. It stays -1 until the first successful MomentDetailRequest answer,
     * so posted-comment and child-comment events cannot match it before then.
     */
    private long momId = -1;
    /**
     * Set when a detail answer comes from the network or when imgList is replaced locally.
     * Together with needReload it gates the rebuild in the handler, which clears both flags after
     * rebuilding.
     */
    private boolean netLoaded = false;
    /**
     * Set by comment answers, the my-store path, events and local edits to ask the handler's
     * message 0 for a full rebuild.
     */
    private boolean needReload = false;
    private BiPtrFrameLayout refreshLayout;
    /**
     * Overwritten in initViews from the extra_moment_list_type extra, which defaults to -2. It is
     * passed on when a comment's detail page is opened.
     */
    private int momentListType = 10;
    private EmoticonDetailHeaderLayout headerLayout;
    private BiBaseListView listView;
    private BiListViewFooter footerView;
    private BiListContentLoadingView loadingFooter;
    private BiEmptyView emptyFooter;
    private EmoticonDetailListAdapter adapter;
    private MenuPopupWindow menuPopup;
    private String emoticonId;
    private EmoticonDetailBean emoticonDetail;
    private EmoticonDetailBottomLayout bottomLayout;
    /**
     * Paging cursor for comments. 0 asks for the first page, and -1 makes loadComments report that
     * no data is left. Any other value is the previous answer's lNextBeginId.
     */
    private long nextBeginId = 0;
    /**
     * Found in the layout in initViews, hidden straight away, and afterwards shown or hidden only
     * through fragment transactions.
     */
    CommentInputFragment commentInput;
    BiCommStatusLayout statusLayout;
    /**
     * True while a CommentPostTask runs; while it is set, onBackPressed cancels the task instead
     * of leaving.
     */
    boolean commenting = false;
    /**
     * The task currently posting. A result that arrives from any other task object is reported as
     * a failure.
     */
    CommentPostTask postTask;
    private CreateEmoticonLayout createLayout;
    /**
     * Images of the package, which the handler turns into rows and the popup pages through. When
     * it is assigned from a bean, it names the same list object as that bean's emoticonList.
     */
    private List<EmoticonImgBean> imgList;
    /**
     * Image rows without the fold rows, followed by commentItems after each rebuild. It is reused
     * as is when the fold flag goes back to true.
     */
    private ArrayList<MaterialListComment> mainItems = new ArrayList<>();
    /**
     * Extra image rows, inserted after the first three rows when the fold flag is false.
     */
    private ArrayList<MaterialListComment> foldItems = new ArrayList<>();
    /**
     * Comment-section rows gathered across every page loaded so far, in this order: the optional
     * hot title and hot comments, the latest-comments title, then each page's comments.
     */
    private ArrayList<MaterialListComment> commentItems = new ArrayList<>();
    /**
     * Row index handed to the adapter while foldItems are shown. It is recomputed in the handler,
     * and 2 is used while they are hidden.
     */
    private int unfoldRowIndex = 2;

    /**
     * While true, the list shows mainItems without foldItems; onChangeUnfoldState flips it.
     */
    private boolean unfolded = true;
    private View rootView;
    private View loadingView;
    private TextView emptyTextView;
    /**
     * Moment returned with the comments. Comment events adjust its iCommentNum, so those handlers
     * rely on an earlier successful comments answer.
     */
    private Moment moment;
    /**
     * Set when the network answered with success but no bean. It blocks the handler, load-more and
     * pull-to-refresh.
     */
    private boolean deleted;

    /**
     * Download counters. pendingCount is set to the image count before the loop and counts down
     * once per image; the other two tally results. Apart from the reset in downloadEmoticon, they
     * change only inside the synchronized onDownloadFinished.
     */
    private volatile int pendingCount = 0, successCount = 0, failCount = 0;
    /**
     * Image viewer popup, created on the first emoticon tap and released in onDestroy.
     */
    private DoutuImgPopupWindow imgPopup;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages run on the UI thread. Message 1 shows a quick preview from a cache bean;
     * message 0 rebuilds the full list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // dismissLoading is called for every message, even when nothing gets rebuilt.
            dismissLoading();
            if (deleted) return;

            // Message 1 appends only the rows from buildCommentRowsLimited(imgList, false).
            // onDetailLoaded sends it for a cache result.
            if (msg.what == 1) {
                if (imgList != null) {
                    adapter.addAll(adapter.buildCommentRowsLimited(imgList, false), true);
                }
            } else if (msg.what == 0 && imgList != null) {
                // A rebuild needs both a request and loaded data. Both flags are reset here, so
                // one request leads to one rebuild.
                if (needReload && netLoaded) {
                    needReload = false;
                    netLoaded = false;
                    adapter.clear();

                    // My-store packages get every image row, no fold control and no comment rows.
                    if (isMyStore) {
                        mainItems = EmoticonDetailListAdapter.buildCommentRows(imgList);
                        unfolded = true;
                        adapter.setUnfoldMode(View.GONE);
                        // The second argument is true only while nextBeginId is 0; the same rule
                        // is used in both branches below.
                        adapter.addAll(mainItems, nextBeginId != 0 ? false : true);
                    } else {
                        // Two slices of the image rows: mainItems are always shown, while
                        // foldItems appear only when the fold flag is false.
                        mainItems = adapter.buildCommentRowsLimited(imgList, false);
                        foldItems = adapter.buildCommentRowsLimited(imgList, true);
                        // The fold control appears only for more than nine images with rows left
                        // over to fold. Example: mainItems of 3 rows and foldItems of 4 rows give
                        // an unfoldRowIndex of 3 + 4 - 3 = 4.
                        if (imgList.size() > 9 && foldItems.size() > 0) {
                            adapter.setUnfoldMode(View.VISIBLE);
                            unfoldRowIndex = mainItems.size() + foldItems.size() - 3;
                        } else {
                            adapter.setUnfoldMode(View.GONE);
                        }
                        adapter.setTotalEmoticonCount(imgList.size());
                        // Comment rows follow the image rows. Because commentItems holds every
                        // page loaded so far, each rebuild replaces the list as a whole.
                        mainItems.addAll(commentItems);
                        if (unfolded) {
                            adapter.addAll(mainItems, nextBeginId != 0 ? false : true);
                        } else {
                            // The work is done on a clone, so mainItems itself never holds
                            // foldItems and can be reused when the fold is toggled.
                            ArrayList<MaterialListComment> tmp = (ArrayList<MaterialListComment>) mainItems.clone();
                            tmp.addAll(3, foldItems);
                            adapter.addAll(tmp, nextBeginId != 0 ? false : true);
                        }
                    }
                }
            }
        }
    };

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public boolean initViews() {
        StatisticsUtil2.onEvent("EmoticonDetailClick");
        // Registered before any request is sent, so events posted while answers are handled reach
        // this activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.emoticon_detail_activity);
        refreshLayout = findViewById(R.id.pull_to_refresh_framelayout);
        listView = findViewById(R.id.listview);
        headerLayout = new EmoticonDetailHeaderLayout(this);
        bottomLayout = findViewById(R.id.emoticon_detail_bottom_layout);
        createLayout = findViewById(R.id.create_emoticon_layout);
        emptyTextView = findViewById(R.id.emoticon_empty_view);
        footerView = new BiListViewFooter(this);
        loadingFooter = new BiListContentLoadingView(this);
        loadingFooter.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The loading footer and the empty footer are both 350 dp tall, with their content centred
        // at the top.
        AbsListView.LayoutParams llp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 350.0));
        loadingFooter.setLayoutParams(llp);
        loadingFooter.setPadding(0, DensityUtil.dpToPx(this, 20.0), 0, 0);
        emptyFooter = new BiEmptyView(this);
        emptyFooter.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        AbsListView.LayoutParams emptyLlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx
                (this, 350.0));
        emptyFooter.setLayoutParams(emptyLlp);
        emptyFooter.setMessage("空");
        // The loading footer stays until a comments answer or the my-store path picks another
        // state.
        updateFooterState(1);

        rootView = findViewById(R.id.act_root_view);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.setIconResource(R.drawable.loading_zzz_anim, true);
        statusLayout.setLayoutClickable(true);
        loadingView = findViewById(R.id.loading_pb);

        setTitleText("详情");
        commentInput = (CommentInputFragment) getSupportFragmentManager().findFragmentById(R.id
                .comment_input_fragment);
        commentInput.setCommentInputListener(this);
        hideCommentInput();

        // The caller's extras drive the page. A missing emoticon_id makes initViews return false,
        // and every other path returns true.
        momentListType = getIntent().getIntExtra("extra_moment_list_type", -2);
        emoticonId = getIntent().getStringExtra("emoticon_id");
        // Bean passed by the caller, which may be null. initData shows it as a cache result before
        // the network copy arrives.
        emoticonDetail = (EmoticonDetailBean) getIntent().getSerializableExtra("emoticon");
        getIntent().getBooleanExtra("ext_need_comment", false);

        if (TextUtils.isEmpty(emoticonId)) {
            ToastUtil.showError(R.string.param_error);
            return false;
        }
        return true;
    }

    public void showBlankLoadingHint() {
        showLoadingHint(null);
    }

    @Override
    public void bindListeners() {
        listView.setOnLoadMoreListener(new BiBaseListView
                .OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Further comment pages are loaded only for packages that are live and not in
                // my-store mode. loadComments turns a nextBeginId of -1 into the no-more state.
                if (!deleted && !isMyStore)
                    loadComments(nextBeginId);
            }
        });

        // The footer's error state retries the same page, except in my-store mode.
        footerView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMyStore) {
                    loadComments(nextBeginId);
                }
            }
        });

        // Pull-to-refresh reloads the bean from the network and restarts comment paging at the
        // first page.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A deleted package cannot be pulled to refresh.
                if (deleted) return false;
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a network, the refresh is closed at once and nothing is requested.
                if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
                    refreshLayout.refreshComplete();
                    ToastUtil.showNotice(R.string.net_null);
                    return;
                }
                requestDetail(UserModel.getUid(), emoticonId, CachePolicy.ONLY_NET);
                if (!isMyStore) {
                    nextBeginId = 0;
                    loadComments(0);
                }
            }
        });

        // Each layout pass, such as one caused by the keyboard opening or closing, reschedules
        // hideRunnable, so it runs only 500 ms after the last pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            Runnable hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // The input is left alone if the activity is gone, the keyboard is still up,
                    // the input is already hidden or its image resource panel is visible.
                    // Otherwise a closed keyboard hides the whole input.
                    if (isDestroyed() || ViewUtil.isKeyboardShown(rootView) || commentInput.isHidden
                            () || commentInput.isImageResVisible()) {
                        return;
                    }
                    hideCommentInput();
                }
            };

            @Override
            public void onGlobalLayout() {
                rootView.removeCallbacks(hideRunnable);
                rootView.postDelayed(hideRunnable, 500);
            }
        });

        // The bottom bar's comment button always starts a top-level comment with the default hint.
        bottomLayout.setOnCommentBtnClickListener(new EmoticonDetailBottomLayout.OnCommentBtnClickListener() {
            @Override
            public void onBottomCommentBtnClick(View view) {
                commentInput.resetHint();
                showCommentInput();
            }
        });

        // Receives the typed name and a source value. An unchanged name only closes the editor and
        // keyboard; any other name goes to renameEmoticon, which checks the source value itself.
        createLayout.setOnEmoticonCreateListener(new Method.Func2<String, Integer, Void>() {
            @Override
            public Void invoke(String name, Integer from) {
                if (emoticonDetail != null) {
                    if (name.equals(emoticonDetail.emoticonName)) {
                        createLayout.setVisibility(View.GONE);
                        ViewUtil.hideSoftInput(EmoticonDetailActivity.this, createLayout);
                    } else {
                        renameEmoticon(name, from);
                    }
                }
                return null;
            }
        });

        // Opens the name editor with the current name. The bean must already be set by the time
        // this is tapped.
        headerLayout.setOnModifyNameClickListener(new Method.Func<Void>() {
            @Override
            public Void invoke() {
                createLayout.showRightCloseBtn().show(1,
                        emoticonDetail.emoticonName);
                return null;
            }
        });
    }

    /**
     * Renames only when a bean is loaded, the name is not empty and type is 1. The spinner is
     * shown and the editor is set to state 0 while the request runs, and state 1 is restored on
     * any answer. On success the bean, the header and other screens (through EmoticonRenamedEvent)
     * get the new name.
     */
    private void renameEmoticon(String name, Integer type) {
        if (emoticonDetail != null && !TextUtils.isEmpty(name) && type == 1) {
            final String newName = name;
            ViewUtil.hideSoftInput(this, createLayout);
            loadingView.setVisibility(View.VISIBLE);
            createLayout.setState(0);
            UpdateEmoticonRequest.renameEmoticon(UserModel.getUserProfile().tId.lUid,
                    emoticonDetail.emoticonId, name, new ProtoCallback2() {
                        @Override
                        public void onResponse(ProtoResponse response) {
                            // An answer that arrives after the activity is gone is ignored.
                            if (isDestroyed()) return;
                            loadingView.setVisibility(View.GONE);
                            if (response.resultCode == ResponseCode2.SUCCESS) {
                                ToastUtil.showSuccess("修改名字成功！");
                                emoticonDetail.emoticonName = newName;
                                headerLayout.setEmoticonName(newName);
                                createLayout.setVisibility(View.GONE);
                                EventBus.getDefault().post(new EmoticonRenamedEvent(emoticonDetail, 0));
                            } else {
                                String error = response.message;
                                ToastUtil.showError(TextUtils.isEmpty(error) ? "修改名字失败！" : error);
                            }
                            createLayout.setState(1);
                        }
                    });
        }
    }

    @Override
    public void commentPostClickListener(final String content,
                                         final ArrayList<CommentMediaItem> items) {
        // Input stays disabled and commenting stays true until the task calls back, or until
        // onBackPressed cancels it.
        commentInput.disableInput();
        commenting = true;

        statusLayout.showMsg("正在发布评论～");
        // Top-level comments send zeros. A reply sends the target comment's id and author uid, and
        // uses the same comment id as its root.
        long replyObjComId = 0, replyObjId = 0, replyRootComId = 0;
        if (replyTarget != null && replyTarget.comment != null) {
            replyObjComId = replyTarget.comment.lComId;
            replyObjId = replyTarget.comment.lUid;
            replyRootComId = replyObjComId;
        }
        // The upload-progress and upload-complete callbacks are left empty; only the final post
        // result is handled.
        postTask = new CommentPostTask(10, content, items, momId,
                replyObjComId, replyObjId, replyRootComId, 4, new CommentPostTask.OnCommentPostListener() {
            @Override
            public void resUploadProg(long momId, String resId, int prog) {

            }

            @Override
            public void uploadComplete(long momId, boolean success) {

            }

            @Override
            public void commentPost(final boolean success, final CommentPostTask task, int errorcode,
                                    final String errorMsg, Hashtable<String, ContentItem> cover, Hashtable<String,
                    CommentMediaItem> resUrls) {
                // Nothing is touched once the activity is destroyed.
                if (!isDestroyed()) {
                    commenting = false;
                    commentInput.enableInput();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusLayout.hide();
                            // A result from any task other than the current postTask is shown as a
                            // failure. That happens, for example, when a newer post has replaced
                            // postTask.
                            if (!success || !task.equals(postTask)) {
                                ToastUtil.showError(TextUtils.isEmpty(errorMsg) ? "发布评论失败！" : errorMsg);
                            } else {
                                ToastUtil.showSuccess("发布评论成功！");
                                StatisticsUtil2.sendEvent(EmoticonDetailActivity.this,
                                        "CommentModuleImageCount", items == null ? "0" : Integer.toString
                                                (items.size()));
                                commentInput.resetInput();
                                // Clearing the reply target also resets the hint and shows the
                                // input again if it is hidden.
                                setReplyTarget(null);

                                DialogUtil.showDialog(EmoticonDetailActivity.this, getString(R.string
                                        .notification_tips_when_comment), false);
                            }
                        }
                    });
                }
            }
        });
        // The task is started only after postTask is assigned, so the comparison in the callback
        // sees this task.
        postTask.start();
    }

    @Override
    public void cancelComment() {
        // Dropping the reply target restores the default hint; setReplyTarget also shows the input
        // if it is hidden.
        setReplyTarget(null);
    }

    /**
     * Comment row being replied to, or null for a top-level comment. It is read when posting, and
     * setReplyTarget keeps the input hint in step with it.
     */
    MaterialListComment replyTarget;

    /**
     * The intent bean is handled first as a cache result: a quick preview, with no comment load
     * and no bottom-bar binding. Then the network copy is requested, and its answer loads the
     * comments and triggers the full rebuild.
     */
    @Override
    public void initData() {
        showLoading();
        onDetailLoaded(emoticonDetail, ResponseCode2.SUCCESS, true);
        requestDetail(UserModel.getUid(), emoticonId, CachePolicy.ONLY_NET);
    }

    @Override
    public void onAction(Moment moment, int action) {
        // Action 1 from the adapter opens the comment input with the default hint; other actions
        // do nothing here.
        if (action == 1) {
            commentInput.resetHint();
            showCommentInput();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // Request code 0 belongs to the manage screen started from the menu. Its returned bean is
        // broadcast and its image list replaces imgList, with a null list becoming an empty one.
        // Both rebuild flags are set, so message 0 redraws at once.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                EmoticonDetailBean emoticon = (EmoticonDetailBean) data.getSerializableExtra
                        ("emoticon");
                if (emoticon != null) {
                    EventBus.getDefault().post(new EmoticonDetailUpdatedEvent(emoticon));
                    imgList = emoticon.emoticonList != null ? emoticon.emoticonList : new ArrayList
                            <EmoticonImgBean>();
                    netLoaded = true;
                    needReload = true;
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (commenting) {
            if (postTask != null) postTask.cancel();
            statusLayout.hide();
            commentInput.enableInput();
            commenting = false;
            ToastUtil.showInfo("已取消");
        } else if (imgPopup != null && imgPopup.isShowing()) {
            imgPopup.dismissWithAnimation();
        } else if (createLayout.getVisibility() == View.VISIBLE) {
            ViewUtil.hideSoftInput(this, createLayout);
            createLayout.setVisibility(View.GONE);
        } else if (!commentInput.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onChangeUnfoldState() {
        unfolded = !unfolded;
        if (unfolded) {
            adapter.setUnfoldRowIndex(2);
            adapter.addAll(mainItems, true);
            listView.setSelection(0);
        } else {
            adapter.setUnfoldRowIndex(unfoldRowIndex);
            adapter.insertCommentRows(foldItems);
        }
    }

    @Override
    public void onClickRightImage(View v) {
        // A second tap on the title-bar icon closes the open menu instead of opening another.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
            return;
        }

        String[] menus;
        int[] menuRes;
        // Owners get delete, manage and add entries; everyone else gets report and download.
        if (isOwner()) {
            menus = new String[]{"删  除","整理表情包", "添加表情"};
            menuRes = new int[]{R.drawable.ic_menu_remove, R.drawable.pop_menu_manage_emo_pkg, R.drawable.pop_menu_add_emoticon};
        } else {
            menus = new String[]{"举  报", "下   载"};
            menuRes = new int[]{R.drawable.ic_menu_report, R.drawable.pop_menu_download_emoticon};
        }

        MenuPopupWindow.Builder builder = new MenuPopupWindow.Builder(this);
        builder.setItems(menus, menuRes);
        builder.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CharSequence possessedString) {
                // Items are matched by their label text, so each label here must match the arrays
                // above exactly, spaces included.
                if ("删  除".equals(possessedString)) {
                    confirmDelete();
                } else if ("整理表情包".equals(possessedString)) {
                    // Managing needs at least one image. The manage screen's result comes back to
                    // onActivityResult with request code 0.
                    if (emoticonDetail == null || emoticonDetail.emoticonList == null ||
                            emoticonDetail.emoticonList.size() <= 0) return;
                    if (isOwner()) {
                        EmoticonDetailManageActivity.start(EmoticonDetailActivity.this,
                                0, emoticonDetail, emoticonDetail.emoticonId);
                    }
                    StatisticsUtil2.onEvent("EmojiPackageDetailManageBtnClick");
                } else if ("添加表情".equals(possessedString)) {
                    AddEmoticonImgActivity.start(EmoticonDetailActivity.this, emoticonId);
                } else if ("下   载".equals(possessedString)) {
                    downloadEmoticon();
                } else if ("举  报".equals(possessedString)) {
                    reportEmoticon();
                }
            }
        });
        menuPopup = builder.build();
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registrations made in initViews and initAdapter, releases the popup
        // and calls markDetached on the bottom bar.
        EventBus.getDefault().unregister(this);
        if (imgPopup != null) {
            imgPopup.release();
        }
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
        }
        if (bottomLayout != null) {
            bottomLayout.markDetached();
        }
    }

    @Override
    public void onEmoticonClick(View view, MaterialListComment mlc, int index) {
        showEmoticonPopup(view, mlc, index);
    }

    @Subscribe
    public void onEventMainThread(CommentFavorEvent event) {
        // Only successful type 0 favor changes are applied to the adapter.
        if (event.success && event.type == 0) {
            adapter.updateFavor(event.favors);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, String filePath) {
        // The saved file is passed to FileUtils.scanFile first. It is then counted as a success,
        // unless the activity is already gone.
        File picturesPath = new File(filePath);
        FileUtils.scanFile(this, picturesPath);
        if (!isDestroyed()) {
            onDownloadFinished(0);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, String cacheFile) {
        // A failed image counts toward the download tally, unless the activity is already gone.
        if (!isDestroyed()) {
            onDownloadFinished(1);
        }
    }

    @Override
    public void onLoadingProgressUpdate(String imageUri, int percentDone) {

    }

    @Override
    public void onLoadingStarted(String imageUri) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the image popup when one exists.
        if (imgPopup != null) {
            imgPopup.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    // 0: empty view, 1: loading view, 2: load-more footer, anything else: no footer
    private void updateFooterState(int state) {
        // All three footers are removed and the load displayer is cleared first, so at most one
        // footer is attached afterwards. Callers pass 3 when they want no footer.
        listView.removeFooterView(emptyFooter);
        listView.removeFooterView(footerView);
        listView.removeFooterView(loadingFooter);
        listView.setDataLoadDisplayer(null);
        switch (state) {
            case 0:
                listView.addFooterView(emptyFooter);
                break;
            case 2:
                listView.addFooterView(footerView);
                listView.setDataLoadDisplayer(footerView);
                break;
            case 1:
                listView.addFooterView(loadingFooter);
                break;
        }
    }

    private void showEmptyText(String text) {
        // Shows the separate empty text view, which loadComments hides again on a successful
        // answer.
        emptyTextView.setText(text);
        emptyTextView.setVisibility(View.VISIBLE);
    }

    private void confirmDelete() {
        // Without a loaded bean there is nothing to delete. Only which == 0 sends the request, and
        // on success a MomentDeleteEvent goes out if the moment is known, then the activity
        // finishes.
        final String id = emoticonDetail != null ? emoticonDetail.emoticonId : null;
        if (id == null) return;
        DialogUtil.showDialog(this, "提示", "确定要删除该表情包吗？", "删除", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showLoadingHint(null);
                            UpdateEmoticonRequest.submitEmoticonId(UserModel.getUid
                                    (), id, new ProtoCallback2() {
                                @Override
                                public void onResponse(ProtoResponse data) {
                                    hideLoadingView();
                                    if (data.resultCode == ResponseCode2.SUCCESS) {
                                        ToastUtil.showSuccess("删除表情成功！");
                                        if (moment != null) {
                                            EventBus.getDefault().post(new MomentDeleteEvent(moment.lMomId));
                                        }
                                        finish();
                                    } else {
                                        ToastUtil.showError("删除表情失败！");
                                    }
                                }
                            });
                        }
                    }
                });
        // The menu is closed as soon as the dialog is shown, whatever the choice.
        menuPopup.dismiss();
        StatisticsUtil2.sendEvent(this, "ZBEmojiPkgDetailDelBtnClick");
    }

    private void downloadEmoticon() {
        // Nothing starts without storage permission, while an earlier batch is still counting
        // down, or without a network.
        if (PermissionUtils.requestStoragePermission(this, 1)) {
            if (isDownloading()) {
                ToastUtil.showInfo("正在下载中...");
            } else if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                ToastUtil.showError("无网络！");
            } else {
                if (emoticonDetail != null && emoticonDetail.emoticonList != null && emoticonDetail
                        .emoticonList.size() > 0) {
                    File parentDir = CommonUtils.getCacheFileDir(CommonUtils.CacheFileType.EMOTICON);
                    File emoticonDir = parentDir != null ? new File(parentDir, emoticonDetail.emoticonName) : null;
                    // The folder name comes from the package name. It is used only if its
                    // canonical path stays inside the cache dir, so a name whose "..", or
                    // separators lead elsewhere, is refused.
                    if (emoticonDir != null && !isInsideDir(parentDir, emoticonDir)) {
                        ToastUtil.showError("下载失败");
                    } else if (parentDir != null) {
                        emoticonDir.mkdirs();
                        // The counter holds the full count before any result arrives, so
                        // reportDownloadResult cannot finish early. Example: with 5 images, 2 of
                        // them already on disk, those 2 report at once and leave pendingCount at 3
                        // for the three downloads.
                        pendingCount = emoticonDetail.emoticonList.size();
                        successCount = failCount = 0;

                        showLoadingHint(null);
                        for (int i = 0; i < emoticonDetail.emoticonList.size(); i++) {
                            EmoticonImgBean eib = emoticonDetail.emoticonList.get(i);
                            // Files are named by the MD5 of the URL plus the URL's extension, so a
                            // repeated download finds the same file.
                            File imgFile = new File(emoticonDir, new StringBuilder(SignUtil.md5
                                    (eib.imgUrl)).append(UrlStringUtils.getFileExtension(eib
                                    .imgUrl)).toString());
                            if (imgFile.exists()) {
                                // An existing file reports result 2, which lowers pendingCount but
                                // changes neither tally.
                                onDownloadFinished(2);
                            } else {
                                String imgUrl = eib.imgUrl;
                                FileLoader.INSTANCE.downloadFile(imgFile.getAbsolutePath(), imgUrl, this);
                            }
                        }
                    }
                }
            }
        }
        // The statistic is sent on every tap, whether or not a download started.
        StatisticsUtil2.sendEvent(this, "EmojiPackageDetailDownloadBtnClick");
    }

    private void hideCommentInput() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(commentInput);
        // commitAllowingStateLoss avoids an exception if the state has already been saved, for
        // instance when the delayed layout callback fires late.
        trans.commitAllowingStateLoss();
    }

    @Subscribe
    public void onEventMainThread(CommentPostedEvent event) {
        // Puts a newly posted comment into the list without a reload. A reply is attached under
        // its parent row; a top-level comment goes right after the latest-comments title.
        if (event.comment.lMomId == momId) {
            List<MaterialListComment> items = adapter.getItems();
            int insertPosition = 0;
            boolean insertFlag = false;
            // For a reply, the top-level comment row (type 2) with the parent id gets the reply
            // appended and its child count raised. If no such row is shown, nothing is inserted.
            if (event.comment.lParentComId != 0) {
                for (int i = 0; i < items.size(); i++) {
                    MaterialListComment mlc = items.get(i);
                    if (mlc.itemType == 2 && mlc.comment != null && mlc
                            .comment.lComId == event.comment.lParentComId) {
                        if (mlc.comment.vChildComment == null)
                            mlc.comment.vChildComment = new ArrayList<CommentEx>();
                        mlc.comment.vChildComment.add(event.comment);
                        mlc.comment.iChildComNum++;
                        adapter.notifyDataSetChanged();
                        insertFlag = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    // The first type 1 row is the latest-comments title. i + 1 is never 0, so a
                    // value of 0 still means no title was found.
                    if (items.get(i).itemType == 1) {
                        insertPosition = i + 1;
                        break;
                    }
                }
                // Without a title, one is appended at the end and the comment goes after it.
                // Example: an adapter of 5 rows gets the title at 5 and the comment at 6; an empty
                // adapter gets them at 0 and 1.
                if (insertPosition == 0) {
                    if (adapter.getCount() == 0) {
                        insertPosition = 1;
                    } else {
                        insertPosition = adapter.getCount() + 1;
                    }
                    adapter.add(new MaterialListComment(1, "最新评论", null));
                }
                adapter.insert(new MaterialListComment(2, "",
                        event.comment), insertPosition);
                insertFlag = true;
                listView.clearFocus();

                final int currIndex = insertPosition;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One is added because headerLayout sits above the adapter rows as a list
                        // header view.
                        listView.smoothScrollToPosition(currIndex + 1);
                    }
                });
            }

            if (insertFlag) {
                // The moment's count and the level of the first type 0 row (the comment title,
                // whose level holds the count) each go up by one.
                moment.iCommentNum++;
                for (MaterialListComment mlc : items) {
                    if (mlc != null && mlc.itemType == 0) {
                        mlc.level++;
                        adapter.refreshItem(mlc);
                        break;
                    }
                }
                PhoneVerifyHelper.verifyPhone(this, event.comment);
            }
            // Once a comment exists, the load-more footer replaces any empty footer.
            if (!isMyStore) {
                updateFooterState(2);
            }
        }
    }

    private boolean isDownloading() {
        // True while any image of the current batch has not yet reported.
        return pendingCount != 0;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved. A target equal to base, or one
     * starting with base plus a separator, is inside. Example: base /c/emo and target /c/emo/../x
     * resolves to /c/x and is refused; /c/emoX also fails because of the separator. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isOwner() {
        // False before any bean is known; otherwise the bean's uId is compared with the signed-in
        // uid.
        return emoticonDetail != null && emoticonDetail.uId == UserModel.getUid();
    }

    /**
     * Builds the adapter once, and later calls return at once. The header view is added before
     * setAdapter, as older ListView versions require. The adapter is registered with EventBus here
     * and unregistered in onDestroy.
     */
    private void initAdapter() {
        if (adapter != null) return;
        adapter = new EmoticonDetailListAdapter(this);
        adapter.setCommentLimit(3);
        // In my-store mode the adapter is told to hide its operate bar.
        adapter.setHideOperateBar(isMyStore);
        adapter.setOnChangeUnfoldStateCallback(this);
        adapter.setOnDetailActionListener(this);
        adapter.setOnEmoticonItemClickListener(this);
        listView.addHeaderView(headerLayout);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new MaterialEditListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, MaterialListComment item) {
                // A comment with child replies opens its own detail page; one without replies
                // becomes the reply target.
                if (item.itemType == 2 && item.comment != null) {
                    if (item.comment.vChildComment != null && item
                            .comment.vChildComment.size() > 0) {
                        CommentDetailActivity.start(EmoticonDetailActivity.this, momentListType,
                                item.comment, 0, 5);
                    } else {
                        setReplyTarget(item);
                    }
                }
            }
        });

        EventBus.getDefault().register(adapter);
    }

    /**
     * Stores the target and switches the hint either to a reply to the author's nickname or back
     * to the default. Every call also makes the input visible.
     */
    private void setReplyTarget(MaterialListComment target) {
        this.replyTarget = target;
        if (target != null && target.comment != null) {
            commentInput.setInputHint("回复 " + target.comment.sNickname);
        } else {
            commentInput.resetHint();
        }
        showCommentInput();
    }

    private void showCommentInput() {
        // The input is shown and focused only when it is hidden, so repeated calls change nothing.
        if (commentInput.isHidden()) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.show(commentInput);
            trans.commitAllowingStateLoss();
            commentInput.requestInputFocus();
        }
    }

    private void reportEmoticon() {
        // Only which == 0 sends the report. The answer counts as success only when its code is
        // above zero.
        DialogUtil.showDialog(this, "确定举报该表情包", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    EmoticonReportRequest.load(emoticonDetail.emoticonId, new ProtoCallback2() {
                        @Override
                        public void onResponse(ProtoResponse response) {
                            EmoPkgReportRsp rsp = response
                                    .getResponse(EmoticonReportRequest.class);
                            if (rsp != null && rsp.code > 0) {
                                ToastUtil.showSuccess("举报成功");
                            } else {
                                ToastUtil.showError("举报失败");
                            }
                        }
                    });
                }
            }
        });
        menuPopup.dismiss();
    }

    private void reportDownloadResult() {
        // Runs after each result but reports only once pendingCount reaches 0. Only successes, or
        // neither successes nor failures (every file already present), give the completed toast;
        // only failures give the failed toast; a mix gives the partial one. Example: 3 successes
        // and 1 failure reach the last branch.
        if (!isDownloading()) {
            hideLoadingView();
            if ((successCount == 0 && failCount == 0) || (successCount > 0 && failCount == 0)) {
                ToastUtil.showSuccess("下载完成\n已保存到相册");
            } else if (successCount == 0 && failCount > 0) {
                ToastUtil.showSuccess("下载失败");
            } else if (successCount > 0 && failCount > 0) {
                ToastUtil.showSuccess("下载完成\n已保存到相册，部分下载失败");
            }
        }
    }

    /**
     * Synchronized so that the decrement and the tally are applied together for each result.
     * Result 0 means success, 1 means failure and 2 means the file already existed.
     */
    private synchronized void onDownloadFinished(int result) {
        pendingCount--;
        if (result == 0) {
            successCount++;
        } else if (result == 1) {
            failCount++;
        }
        reportDownloadResult();
    }

    /**
     * Delegates to DouTuUtils; onDetailLoaded uses it to hide the title-bar icon for an owner.
     */
    private boolean isSpecialEmoticon(String emoticonId) {
        return DouTuUtils.isStoreEmoticon(emoticonId);
    }

    /**
     * Fetches the bean with the given cache policy and hands it to onDetailLoaded as a non-cache
     * result, so comments load and the bottom bar binds. Network answers set netLoaded, hide the
     * spinner and close pull-to-refresh. The trailing message 0 rebuilds only if needReload is
     * also set.
     */
    private void requestDetail(long uid, String emoticonId, final CachePolicy cachePolicy) {
        EmoticonDetailRequest.request(uid, emoticonId, cachePolicy, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse data) {
                if (!isDestroyed()) {
                    EmoticonDetailBean detail = (data.getResponse
                            (EmoticonDetailRequest.class));
                    // The collect event carries the id of the bean held before onDetailLoaded
                    // replaces it with this answer.
                    if (detail != null && data.resultCode > 0 && emoticonDetail != null) {
                        EventBus.getDefault().post(new EmoticonCollectEvent(emoticonDetail.emoticonId));
                    }
                    onDetailLoaded(detail, data.resultCode, false);
                    if (data.dataFrom == DataFrom.Net) {
                        netLoaded = true;
                    }
                    if (data.dataFrom == DataFrom.Cache) {
                        if (imgList != null && imgList.size() > 0) {
                            hideLoadingView();
                        }
                    } else if (data.dataFrom == DataFrom.Net) {
                        hideLoadingView();
                        refreshLayout.refreshComplete();
                    }

                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Requests one page of comments starting at beginId. 0 is the first page, while -1 means no
     * pages are left and returns without a request.
     */
    private void loadComments(long beginId) {
        if (beginId == 0) {
            listView.showDataLoadComplete();
        } else if (beginId == -1) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }

        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Every answer closes pull-to-refresh first.
                refreshLayout.refreshComplete();
                // Without a network the empty footer is shown and no rebuild is requested.
                if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                    ToastUtil.showError("网络不给力~");
                    updateFooterState(0);
                    return;
                }
                int code = response.getResultCode(MomentDetailRequest.class);
                MomentDetailRsp data = response
                        .getResponse(MomentDetailRequest.class);
                if (code > -1 && data != null) {
                    // beginId == 0 marks a first-page response. Only then are the cached
                    // comment rows reset and the section headers added.
                    if (beginId == 0) {
                        commentItems.clear();
                    }
                    // Makes sure the adapter exists even if this answer arrives before any bean
                    // did.
                    initAdapter();
                    adapter.setMoment(moment = data.tMoment);
                    adapter.setFavors(data.vFavor);
                    // momId is learned here, and comment events are matched against it.
                    momId = data.tMoment.lMomId;
                    ArrayList<MaterialListComment> hotItems = MaterialListComment
                            .fromComments(data.vHotComment, 1);
                    if (hotItems != null && hotItems.size() > 0) {
                        if (beginId == 0) {
                            MaterialListComment title = new MaterialListComment(0,
                                    "评论", null);
                            if (data.tMoment != null) {
                                // The title's level carries the total comment count, which later
                                // comment events adjust.
                                title.setLevel(data.tMoment.iCommentNum);
                            }
                            commentItems.add(title);
                            commentItems.addAll(hotItems);
                        }
                    }
                    if (beginId == 0) {
                        MaterialListComment latestTitle = new MaterialListComment(1, "最新评论", null);
                        commentItems.add(latestTitle);
                    }
                    ArrayList<MaterialListComment> items = MaterialListComment
                            .fromComments(data.vComment, 0);
                    if (items != null && items.size() > 0) {
                        commentItems.addAll(items);
                    }

                    // More than one row means something beyond the bare latest-comments title.
                    // Example: a first page with no hot and no plain comments leaves only that
                    // title, size 1, so the empty footer is shown.
                    if (commentItems.size() > 1) {
                        updateFooterState(2);
                    } else {
                        updateFooterState(0);
                    }
                    emptyTextView.setVisibility(View.GONE);
                    nextBeginId = data.lNextBeginId;
                    if (nextBeginId > 0) {
                        if (commentItems.size() == 0) {
                            listView.showDataError("加载失败，点击重试");
                        } else {
                            listView.showDataLoadComplete();
                        }
                    }
                } else if (-600 == code) {
                    EventBus.getDefault().post(new MomentDeleteEvent(momId));
                    String error = data != null && data.sMsg != null ? data.sMsg : "表情包被删除";
                    ToastUtil.showError(error);
                } else {
                    // On the first page the error appears as a toast plus the empty footer; on
                    // later pages it appears as a retry text in the footer.
                    if (nextBeginId == 0) {
                        ToastUtil.showError(data != null && !TextUtils.isEmpty(data.sMsg) ? data.sMsg : "加载失败");
                        updateFooterState(0);
                    } else {
                        listView.showDataError("加载失败，点击重试");
                    }
                }
                // Every answer other than the no-network one asks for a rebuild; the handler still
                // waits for netLoaded.
                needReload = true;
                handler.sendEmptyMessage(0);
            }
        }, CachePolicy.ONLY_NET, new MomentDetailRequest(emoticonId, beginId));
    }

    private void showEmoticonPopup(View anchor, MaterialListComment mlc, int index) {
        // The viewer is built once on first use and reused for later taps.
        if (imgPopup == null) {
            imgPopup = new DoutuImgPopupWindow(this, 0);
            imgPopup.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                @Override
                public void finalShareFile(File img) {
                }
            });
            imgPopup.setUncollectListener(new DoutuImgPopupWindow.OnUncollectListener() {
                @Override
                public void uncollectEmoticon(DouTuHotImg img) {
                    // Un-collecting is reflected here only on the package whose id is the uid
                    // followed by "_mystoreloveemoticon".
                    String id = UserModel.getUid() + "_mystoreloveemoticon";
                    if (id.equals(emoticonId)) {
                        List<EmoticonImgBean> imgList = emoticonDetail.emoticonList;
                        if (imgList != null) {
                            int index = -1;
                            for (int i = 0; i < imgList.size(); i++) {
                                // The image whose id matches is removed from the bean's list. When
                                // imgList was taken from this bean, it is the same list, so the
                                // rebuild sees the removal.
                                if (imgList.get(i).imgId.equals(img.listid)) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index == -1) return;

                            emoticonDetail.emoticonList.remove(index);
                            // With images left, the list is rebuilt; with none, the adapter is
                            // emptied and the empty text shown.
                            if (emoticonDetail.emoticonList.size() > 0) {
                                needReload = true;
                                netLoaded = true;
                                handler.sendEmptyMessage(0);
                            } else {
                                adapter.clear();
                                showEmptyText("你还没喜欢过任何表情~");
                            }
                        }
                    }
                }
            });
        }

        // The popup pages through all of imgList, starting at index.
        imgPopup.setImagesAt(DouTuUtils.convertToDouTuImgs(imgList), index);
        imgPopup.setFocusable(false);
        imgPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Subscribe
    public void onEventMainThread(EBCommentDetailChildComment event) {
        // A child-comment event for this moment lowers the moment's comment count and redraws the
        // list.
        if (event.comment.lMomId == momId) {
            moment.iCommentNum--;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a bean to the screen. cacheResult is true only for the intent bean in initData, in
     * which case comments are not loaded, the bottom bar is not bound, and images show at once
     * through message 1. A non-cache result without a bean ends in the deleted or offline state.
     */
    private void onDetailLoaded(EmoticonDetailBean detail, int code,
                                boolean cacheResult) {
        if (detail != null) {
            emoticonDetail = detail;
            // The id marker switches to my-store mode, with no footer and a rebuild request. The
            // bottom bar is hidden only for the owner, and then the list's bottom margin is
            // removed so it reaches the screen bottom.
            if (detail.emoticonId != null && detail.emoticonId.contains("_mystoreloveemoticon")) {
                isMyStore = true;
                needReload = true;
                updateFooterState(3);
                if (isOwner()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
                    lp.bottomMargin = 0;
                    refreshLayout.setLayoutParams(lp);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Comment paging restarts from the first page on each non-cache bean.
                if (!cacheResult) {
                    loadComments(0);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }
            // The settings icon is hidden only for an owner whose package
            // DouTuUtils.isStoreEmoticon accepts.
            if (isOwner() && isSpecialEmoticon(emoticonDetail.emoticonId)) {
                getRightImageView().setVisibility(View.GONE);
            } else {
                showRightImage(R.drawable.ic_title_bar_setting);
            }

            if (!cacheResult) {
                bottomLayout.bindData(this, detail);
                // Phone verification runs unless the caller passes ext_to_verification_phone as
                // false.
                if (getIntent().getBooleanExtra("ext_to_verification_phone", true)) {
                    PhoneVerifyHelper.verifyPhone(this);
                }
            }
            headerLayout.bindData(this, detail);
            initAdapter();

            // imgList follows the bean. A missing or empty image list becomes a new empty list,
            // which still lets the handler's rebuild run.
            if (detail.emoticonList != null && detail.emoticonList.size() > 0) {
                imgList = detail.emoticonList;
                if (cacheResult) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                imgList = new ArrayList<EmoticonImgBean>();
            }
        }

        // Only a non-cache answer without a bean acts here. SUCCESS means the package no longer
        // exists and sets deleted; NETWORK_UNAVAILABLE shows the offline hint. Either way the list
        // is cleared, the bottom bar hidden and no footer shown.
        if (code == ResponseCode2.SUCCESS || code == ResponseCode2.NETWORK_UNAVAILABLE) {
            if (detail == null && !cacheResult) {
                dismissLoading();
                if (adapter != null) {
                    adapter.clear();
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
                lp.bottomMargin = 0;
                refreshLayout.setLayoutParams(lp);
                updateFooterState(3);
                bottomLayout.setVisibility(View.GONE);
                if (code == ResponseCode2.SUCCESS) {
                    ToastUtil.showError("表情包被删除了");
                    showEmptyText("表情包被删除了");
                    deleted = true;
                } else if (code == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showNotice(R.string.net_null);
                    showEmptyText("请检查网络连接");
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonAddedEvent event) {
        if (event != null) {
            // A new image in this package triggers a network reload with a rebuild.
            // CollectChangedEvent(1) is posted for any non-null event, whichever package it names.
            if (event.emoticonId.equals(emoticonId)) {
                needReload = true;
                requestDetail(UserModel.getUid(), emoticonId, CachePolicy.ONLY_NET);
            }
            EventBus.getDefault().post(new CollectChangedEvent(1));
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonCountChangedEvent event) {
        // Keeps the header's picture count in step with counts changed on other screens.
        if (event != null && headerLayout != null) {
            headerLayout.updatePicCount(event.count);
        }
    }

    public void showLoadingHint(String text) {
        // Shows the loading spinner over the page.
        loadingView.setVisibility(View.VISIBLE);
        TextUtils.isEmpty(text);
    }

    public void hideLoadingView() {
        // Hides the spinner shown by showLoadingHint or renameEmoticon.
        loadingView.setVisibility(View.GONE);
    }
}
