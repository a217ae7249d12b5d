/*
 * Shows one comment with its replies, loads the replies from the server a page at a time, and lets
 * the user reply to, favor, delete or report the comment. The Intent extras are read in initData,
 * and fromType picks the source: 1–2 moment list, 3–4 moment, 5–6 material. That source then
 * chooses the header holder, the adapter modes and which request classes are used. loadComments
 * follows a cursor (nextBeginId) that pull-to-refresh resets to 0, and it rebinds the header from
 * each response. Posting starts a CommentPostTask whose CommentPostListener and
 * CommentPostRunnable read and reset isPosting, postTask, inputFragment and statusLayout here.
 * Replies posted elsewhere arrive through EventBus, which is registered in initViews and
 * unregistered in onDestroy.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.CommentInputFragment;
import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.biz.comment.CommentUploadTask;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.ebevent.CommentPostedEvent;
import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.me.phoneverification.PhoneVerifyHelper;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.MaterialCommentDetailProto;
import com.duowan.bi.proto.request.MomentCommentDetailProto;
import com.duowan.bi.proto.request.OperateCommentProto;
import com.duowan.bi.proto.request.RemoveCommentRequest;
import com.duowan.bi.tool.BaseCommentViewHolder;
import com.duowan.bi.tool.ChildCommentViewHolder;
import com.duowan.bi.tool.CommentItemViewHolder;
import com.duowan.bi.tool.MaterialEditListAdapter;
import com.duowan.bi.tool.MomentCommentViewHolder;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.MenuPopupWindow;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.view.statuslayout.BiCommStatusLayout;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.CommentExDetailRsp;
import com.duowan.bi.wup.ZB.EServerErrorCode;
import com.duowan.bi.wup.ZB.OperateCommentRsp;
import com.duowan.bi.wup.ZB.RemoveCommentExRsp;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ViewUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives post and cancel callbacks from the embedded CommentInputFragment.
 */
public class CommentDetailActivity extends BaseActivity implements CommentInputFragment.OnCommentInputListener {

    /**
     * Intent extra keys written by start and read back in initData; both sides must use the same
     * constants.
     */
    private static final String EXT_COMMENT = "ext_comment";
    private static final String EXT_COMMENT_LOCATION_COMID = "ext_comment_location_comid";
    private static final String EXT_MOMENT_LIST_TYPE = "ext_moment_list_type";
    private static final String EXT_FROM = "ext_from";

    /**
     * Source-only marker for fromType arguments, whose codes 1–6 are grouped by isMomentListFrom,
     * isMomentFrom and isMaterialFrom.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtFrom {
    }

    /**
     * @param listType      当前列表类型
     * @param locationComId 需要自动定位的评论ID
     * @param fromType      来源类型
     */
    public static void start(Context context, int listType, CommentEx comment, long locationComId, @ExtFrom int fromType) {
        // The comment travels as a Serializable extra; if it arrives null, initData finishes the
        // page straight away.
        context.startActivity(new Intent(context, CommentDetailActivity.class)
                .putExtra(EXT_COMMENT, comment)
                .putExtra(EXT_COMMENT_LOCATION_COMID, locationComId)
                .putExtra(EXT_MOMENT_LIST_TYPE, listType)
                .putExtra(EXT_FROM, fromType));
    }

    /**
     * These four fields are package-private because CommentPostListener and CommentPostRunnable
     * read and reset them when a post finishes.
     */
    CommentInputFragment inputFragment;
    BiCommStatusLayout statusLayout;
    CommentUploadTask postTask;
    /**
     * True from commentPostClickListener until the post callback clears it; while it is set,
     * onBackPressed cancels the post instead of leaving.
     */
    boolean isPosting = false;
    private View rootView;

    private BiPtrFrameLayout ptrLayout;
    private BiBaseListView listView;
    private BiListViewFooter footerView;
    private LinearLayout headerView;
    private TextView titleView2;

    private CommentEx comment;
    /**
     * Reply to scroll to after the first page loads; 0 means no target.
     */
    private long locationComId;
    /**
     * Paging cursor: 0 asks for the first page and makes the adapter replace its rows, and -1 from
     * the server means no more pages.
     */
    private long nextBeginId;
    private int listType = -2;
    // 来源：1、2 社区评论列表；3、4 社区详情；5、6 素材
    private @ExtFrom
    int fromType;
    /**
     * Reply chosen by tapping a row; null means a new reply goes to the header comment.
     */
    private MaterialListComment replyTarget;
    /**
     * Set from the source by getDisplayModeForSource, then sent in detail, delete and post
     * requests and used as the header's selected index.
     */
    private int displayMode = 0;

    /**
     * Holder that draws the main comment inside headerView; its class depends on fromType.
     */
    private CommentItemViewHolder bottomBar;
    private MaterialEditListAdapter adapter;

    @Override
    public int getPageId() {
        return 2;
    }

    /**
     * Adds a fixed label row under the main comment in the list header; the text size is given in
     * px because it is already converted from dp.
     */
    private void addAllCommentsLabel() {

        titleView2 = new TextView(this);
        titleView2.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams titleLayoutParams2 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dip2px(30.0f));

        titleView2.setText("所有评论");
        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil2.dip2px(12f));
        titleView2.setTextColor(Color.parseColor("#CCCCCC"));
        titleView2.setPadding(DensityUtil2.dip2px(6.7f), 0, 0, 0);
        titleView2.setLayoutParams(titleLayoutParams2);

        headerView.addView(titleView2);
    }

    /**
     * Source code for the report request and header binding: 1 moment, 2 moment list, 3 material,
     * 0 otherwise. These numbers differ from displayMode's.
     */
    private int getSourceCode() {
        if (isMomentFrom()) {
            return 1;
        } else if (isMomentListFrom()) {
            return 2;
        } else if (isMaterialFrom()) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * For example, fromType 6 gives 4, fromType 2 gives 3, and fromType 3 gives 0.
     */
    private int getDisplayModeForSource() {
        if (isMaterialFrom()) return 4;
        else if (isMomentListFrom()) return 3;
        else return 0;
    }

    @Override
    public void initData() {
        // Missing extras fall back to -1, or to 0 for the location id; a fromType of -1 matches no
        // source group.
        listType = getIntent().getIntExtra(EXT_MOMENT_LIST_TYPE, -1);
        comment = (CommentEx) getIntent().getSerializableExtra(EXT_COMMENT);
        locationComId = getIntent().getLongExtra(EXT_COMMENT_LOCATION_COMID, 0L);
        fromType = getIntent().getIntExtra(EXT_FROM, -1);

        displayMode = getDisplayModeForSource();

        // Adapter mode is 1 for moment, 2 for moment list, and 0 for material or anything else.
        adapter = new MaterialEditListAdapter(this, isMomentFrom() ? 1 : isMomentListFrom() ? 2 : 0);
        adapter.setDisplayMode(displayMode);
        listView.setAdapter(adapter);

        // fromType 3 and 5 get a BaseCommentViewHolder, 4 and 6 a ChildCommentViewHolder, 1 and 2
        // a MomentCommentViewHolder. The comment type is 4 for moment, 2 for moment list and 6 for
        // material.
        if (fromType == 3) {
            adapter.setCommentType(4);
            bottomBar = new BaseCommentViewHolder(this, headerView);
        } else if (fromType == 4) {
            adapter.setCommentType(4);
            bottomBar = new ChildCommentViewHolder(this, headerView);
        } else if (fromType == 1) {
            adapter.setCommentType(2);
            bottomBar = new MomentCommentViewHolder(this, headerView);
        } else if (fromType == 2) {
            adapter.setCommentType(2);
            bottomBar = new MomentCommentViewHolder(this, headerView);
        } else if (fromType == 5) {
            adapter.setCommentType(6);
            bottomBar = new BaseCommentViewHolder(this, headerView);
        } else if (fromType == 6) {
            adapter.setCommentType(6);
            bottomBar = new ChildCommentViewHolder(this, headerView);
        }
        // A successful favor logs the statistics label with "-true" and posts a CommentFavorEvent
        // tagged with the adapter's hash code; a failure only logs "-false".
        bottomBar.setFavorCallback(new MaterialEditListAdapter.OnFavorCallback() {
            @Override
            public void onFavorSuccess(MaterialListComment item) {
                if (item != null) {
                    StatisticsUtil2.onEvent(adapter.getStatisticsEventId(), adapter.getStatisticsLabel(item) + "-" + true);
                    EventBus.getDefault().post(new CommentFavorEvent(adapter.hashCode(), true, item.comment, 0));
                }
            }

            @Override
            public void onFavorFail(MaterialListComment item) {
                StatisticsUtil2.onEvent(adapter.getStatisticsEventId(), adapter.getStatisticsLabel(item) + "-" + false);
            }
        });

        setupRightIcon();

        // Child replies carried in the Intent are dropped, so the rows shown come only from
        // loadComments.
        if (comment != null) {
            if (comment.vChildComment != null) {
                comment.vChildComment.clear();
            }
            bindComment(comment);
            loadComments();
        } else {
            finish();
        }
    }

    @Override
    protected void onBackClicked() {
        // The page only closes when confirmDiscard returns false.
        if (!inputFragment.confirmDiscard()) {
            super.onBackClicked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data for request code 3889 are forwarded to the input
        // fragment.
        if (resultCode == RESULT_OK && data != null && requestCode == 3889) {
            inputFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While a post is running, back cancels the task, hides the overlay, re-enables input and
        // stays on the page. Otherwise the input fragment gets the first chance to consume the
        // key.
        if (isPosting) {
            if (postTask != null) {
                postTask.cancel();
            }
            statusLayout.hide();
            inputFragment.enableInput();
            isPosting = false;
            ToastUtil.showNormal("已取消");
        } else if (!inputFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRightTextClick() {
        // For fromType 4, this opens the image viewer for the comment's moment and closes this
        // page.
        if (comment != null && fromType == 4) {
            ImageViewerLauncher.launch(this, listType, comment.lMomId);
            finish();
        }
    }

    /**
     * fromType 4 gets a detail icon pinned right with a 6.7dp margin, which leads to the moment.
     * Every other source gets a settings icon that opens the menu in onClickRightImage.
     */
    private void setupRightIcon() {
        if (fromType == 4) {
            ImageView imageView = showRightImage(R.drawable.titlebar_right_detail_selector);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, DensityUtil2.dip2px(6.7f), 0);
            imageView.setLayoutParams(layoutParams);
        } else {
            showRightImage(R.drawable.ic_title_bar_setting);
        }
    }

    private MenuPopupWindow menuPopup;

    @Override
    public void onClickRightImage(View anchor) {

        // Same jump as onRightTextClick, so the menu is never shown for fromType 4.
        if (comment != null && fromType == 4) {
            ImageViewerLauncher.launch(this, listType, comment.lMomId);
            finish();
            return;
        }

        // A second tap while the menu is open only closes it and drops the reference.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
            return;
        }

        if (comment != null) {
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
                menuPopup = null;
                return;
            }
            MenuPopupWindow.Builder builder = new MenuPopupWindow.Builder(this);
            // The comment's own author gets a delete item and everyone else a report item. The
            // click listener matches on the label text, so the strings here and in the checks
            // below must stay identical, including the full-width space.
            if (UserModel.getUid() == comment.lUid) {
                builder.setItems(new String[]{"删　除"}, new int[]{R.drawable.ic_menu_remove});
            } else {
                builder.setItems(new String[]{"举　报"}, new int[]{R.drawable.ic_menu_report});
            }
            builder.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position, CharSequence itemText) {
                    if ("删　除".equals(itemText)) {
                        showDeleteDialog();
                    } else if ("举　报".equals(itemText)) {
                        showReportDialog();
                    }
                }
            });
            // The popup is touchable and closes on an outside touch; it is anchored below the
            // tapped icon.
            menuPopup = builder.build();
            menuPopup.setTouchable(true);
            menuPopup.setOutsideTouchable(true);
            menuPopup.showAsDropDown(anchor);
        }
    }

    /**
     * On confirm, the dialog is left open; a successful delete finishes the activity.
     */
    private void showDeleteDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setTitleText("提示").setMessage("你确定要删除这条评论吗？").setPositiveText("确定").setNegativeText("取消").setNegativeTextColor(0xff999999)
                .setButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The right button is the positive "确定" button.
                        if (which == ConfirmDialog2.BUTTON_RIGHT) {
                            deleteComment();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    private void deleteComment() {
        // Moment-list comments are deleted with RemoveCommentRequest and source 0. Moment and material
        // comments send displayMode as the source. Any other source sends nothing.
        if (isMomentListFrom()) {
            RemoveCommentRequest req = new RemoveCommentRequest(comment.lMomId, comment.lComId, 0L, 0);
            WupMaster.create(hashCode(), req)
                    .execute(CachePolicy.ONLY_NET, new ProtoCallback() {
                        @Override
                        public void onResponse(WupResponse wupResponse) {
                            // A missing network response stops here with a toast, before any
                            // result is read.
                            if (ResponseCode.ERR_NET_NULL == wupResponse.getResponseCode()) {
                                ToastUtil.showWarning("网络不给力~");
                                return;
                            }
                            int errorCode = wupResponse.getResultCode(RemoveCommentRequest.class);
                            RemoveCommentExRsp rsp = wupResponse.getResponse(RemoveCommentRequest.class);

                            // Success needs a non-negative result code and a parsed response;
                            // postDeleteEvent then closes the page. On failure, the server's
                            // message is shown when present.
                            if (errorCode >= 0 && rsp != null) {
                                postDeleteEvent(comment);
                            } else {
                                ToastUtil.showWarning(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "删除失败");
                            }
                        }
                    });
        } else if (isMomentFrom() || isMaterialFrom()) {
            RemoveCommentRequest request = new RemoveCommentRequest(comment.lMomId, comment.lComId, 0L, displayMode);
            WupMaster.create(hashCode(), request)
                    .execute(CachePolicy.ONLY_NET, new ProtoCallback() {
                        @Override
                        public void onResponse(WupResponse wupResponse) {
                            if (ResponseCode.ERR_NET_NULL == wupResponse.getResponseCode()) {
                                ToastUtil.showWarning("网络不给力~");
                                return;
                            }
                            int errorCode = wupResponse.getResultCode(RemoveCommentRequest.class);
                            RemoveCommentExRsp rsp = wupResponse.getResponse(RemoveCommentRequest.class);

                            if (errorCode >= 0 && rsp != null) {
                                postDeleteEvent(comment);
                            } else {
                                ToastUtil.showWarning(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "删除失败");
                            }
                        }
                    });
        }
    }

    /**
     * Announces the removed comment, tagged with the adapter's hash code, and then closes this
     * page.
     */
    private void postDeleteEvent(CommentEx comment) {
        EBCommentDetailChildComment childComment = new EBCommentDetailChildComment(adapter.hashCode(), true, comment, 1);
        //评论删除成功后
        EventBus.getDefault().post(childComment);
        finish();
    }

    /**
     * Only the first choice (which == 0) sends a report: operation 2 with the getSourceCode value,
     * sent network-only. The result is ignored once the activity is destroyed.
     */
    private void showReportDialog() {
        DialogUtil.showReportDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showLoadingText("请等待……");
                    OperateCommentProto request = new OperateCommentProto(comment.lMomId, comment.lComId, 2, getSourceCode());
                    sendWupRequest(new ProtoCallback() {
                        @Override
                        public void onResponse(WupResponse response) {
                            if (!isDestroyed()) {
                                dismissLoading();

                                int errorCode = response.getResultCode(OperateCommentProto.class);
                                OperateCommentRsp rsp = response.getResponse(OperateCommentProto.class);

                                // A report succeeds only when the response parsed and the result
                                // code is at least 0.
                                if (rsp != null && errorCode > -1) {
                                    ToastUtil.showSuccess("举报成功");
                                } else {
                                    ToastUtil.showWarning("举报失败");
                                }
                            }
                        }
                    }, CachePolicy.ONLY_NET, request);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the start of initViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CommentPostedEvent event) {
        if (comment == null) return;

        // Only replies in the same moment whose parent is the header comment are appended; replies
        // to other threads are ignored.
        if (event.comment.lMomId == comment.lMomId && event.comment.lParentComId == comment.lComId) {
            adapter.add(new MaterialListComment(2, "", event.comment));
            listView.clearFocus();
            // The count is captured before the scroll runs. With one header, rows sit at 1..count,
            // so count + 1 is the footer. For example, 5 rows scroll to position 6, which brings
            // the newest reply into view.
            final int count = adapter.getCount();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(count + 1);
                }
            });
            PhoneVerifyHelper.onCommentPosted(this, event.comment);
        }
    }

    @Override
    public void bindListeners() {
        // Load-more and the footer's retry both continue from the current nextBeginId.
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
        adapter.setItemClickListener(new MaterialEditListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, MaterialListComment item) {
                // Only comment rows (itemType 2 with a comment) become the reply target.
                if (item.itemType == 2 && item.comment != null) {
                    CommentDetailActivity.this.setReplyTarget(item);
                }
            }
        });
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                dismissLoading();
                // Resetting the cursor makes loadComments fetch the first page and replace the
                // list.
                nextBeginId = 0;
                loadComments();
            }
        });
        inputFragment.setCommentInputListener(this);
        // Each layout pass restarts a 200 ms timer, so the check runs only after layout settles.
        // If the keyboard is then hidden, the input fragment drops an empty draft.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            Runnable cancelIfEmptyRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed() && !ViewUtil.isKeyboardShown(rootView)) {
                        inputFragment.cancelCommentIfEmpty();
                    }
                }
            };

            @Override
            public void onGlobalLayout() {
                rootView.removeCallbacks(cancelIfEmptyRunnable);
                rootView.postDelayed(cancelIfEmptyRunnable, 200);
            }
        });
    }

    @Override
    public boolean initViews() {
        // Registering before any view work lets CommentPostedEvent reach this page for its whole
        // life.
        EventBus.getDefault().register(this);
        setContentView(R.layout.comment_detail_activity);
        setTitleText("评论详情");
        ptrLayout = (BiPtrFrameLayout) findViewById(R.id.content_ptr);
        listView = (BiBaseListView) findViewById(R.id.comment_lv);
        // The header is inflated without a parent and added, with the footer, before initData sets
        // the adapter.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.material_edit_list_comment_item, null);
        addAllCommentsLabel();
        headerView.setBackgroundColor(Color.parseColor("#ffffff"));
        listView.addHeaderView(headerView);
        footerView = new BiListViewFooter(this);
        listView.addFooterView(footerView);
        listView.setDataLoadDisplayer(footerView);
        listView.setBackgroundColor(Color.parseColor("#fafafa"));
        rootView = findViewById(R.id.act_root_view);
        statusLayout = (BiCommStatusLayout) findViewById(R.id.status_layout);
        statusLayout.setIconResource(R.drawable.loading_zzz_anim, true);
        statusLayout.setLayoutClickable(true);
        // Fields set here (listView, headerView, inputFragment, rootView, statusLayout) are used
        // by initData and bindListeners, so this must run first.
        inputFragment = (CommentInputFragment) getSupportFragmentManager().findFragmentById(R.id.comment_input_fragment);
        inputFragment.setCommentInputListener(this);
        return true;
    }

    /**
     * The three groups cover fromType 1–6; any other value matches none of them.
     */
    private boolean isMomentFrom() {
        return fromType == 3 || fromType == 4;
    }

    private boolean isMaterialFrom() {
        return fromType == 5 || fromType == 6;
    }

    private boolean isMomentListFrom() {
        return fromType == 1 || fromType == 2;
    }

    /**
     * Called with the Intent's comment and then with the server's tComment after each load, so the
     * stored comment follows the latest response. A null argument still overwrites the field but
     * leaves the UI as it was.
     */
    private void bindComment(CommentEx comment) {
        this.comment = comment;

        if (comment != null) {
            inputFragment.setHintText("回复 " + comment.sNickname);
            // The hint naming the main comment's author is what setReplyTarget(null) falls back
            // to.
            inputFragment.resetHint();

            MaterialListComment data = new MaterialListComment(2, "", comment);
            bottomBar.setSelectedIndex(displayMode);
            // The header row is bound at index 0 with the source code from getSourceCode. Its
            // separator lines are hidden because the row sits alone above the list.
            bottomBar.bind(null, data, 0, getSourceCode());
            if (bottomBar.getTopLine() != null)
                bottomBar.getTopLine().setVisibility(View.GONE);
            if (bottomBar.getBottomLine() != null)
                bottomBar.getBottomLine().setVisibility(View.GONE);
        }
    }

    /**
     * 根据来源类型构造评论详情请求
     *
     * @return 无法识别来源类型时返回 null
     */
    private WupRequest buildDetailRequest() {
        // Moment and material sources share MaterialCommentDetailProto and send displayMode;
        // moment-list sources use MomentCommentDetailProto without it.
        if (isMomentFrom()) {
            return new MaterialCommentDetailProto(comment.lMomId, comment.lComId, locationComId, nextBeginId, displayMode);
        } else if (isMaterialFrom()) {
            return new MaterialCommentDetailProto(comment.lMomId, comment.lComId, locationComId, nextBeginId, displayMode);
        } else if (isMomentListFrom()) {
            return new MomentCommentDetailProto(comment.lMomId, comment.lComId, locationComId, nextBeginId);
        } else {
            return null;
        }
    }

    /**
     * Must read the same proto class that buildDetailRequest sent, or the response is not found.
     */
    private CommentExDetailRsp parseDetailRsp(WupResponse resp) {
        if (isMomentFrom()) {
            return resp.getResponse(MaterialCommentDetailProto.class);
        } else if (isMaterialFrom()) {
            return resp.getResponse(MaterialCommentDetailProto.class);
        } else if (isMomentListFrom()) {
            return resp.getResponse(MomentCommentDetailProto.class);
        } else {
            return null;
        }
    }

    /**
     * An unrecognised source yields -1, which loadComments treats as failure.
     */
    private int getErrorCode(WupResponse resp) {
        if (isMomentFrom()) {
            return resp.getResultCode(MaterialCommentDetailProto.class);
        } else if (isMaterialFrom()) {
            return resp.getResultCode(MaterialCommentDetailProto.class);
        } else if (isMomentListFrom()) {
            return resp.getResultCode(MomentCommentDetailProto.class);
        }
        return -1;
    }

    /**
     * 自动定位目标评论
     */
    private void scrollToComment(ArrayList<CommentEx> comments) {
        // Runs only for the first page (the cursor is updated after this call) and only when a
        // target was given.
        if (!(nextBeginId == 0 && locationComId != 0)) return;

        int size = comments.size();
        for (int i = 0; i < size; i++) {
            CommentEx comment = comments.get(i);
            if (comment != null && comment.lComId == locationComId) {
                // List positions count header rows. For example, a match at index 2 with one
                // header selects position 3.
                listView.setSelection(i + listView.getHeaderViewsCount());
                break;
            }
        }
    }

    private void loadComments() {
        WupRequest req = buildDetailRequest();
        // With no request to send, the pull-to-refresh spinner is closed so it does not hang.
        if (req == null) {
            ptrLayout.refreshComplete();
            return;
        }

        showLoading();
        listView.showDataLoading();
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResp) {
                // The refresh spinner and loading view are closed for every response, whatever its
                // outcome.
                ptrLayout.refreshComplete();
                dismissLoading();

                int errorCode = getErrorCode(wupResp);
                // A network failure shows a retry footer before any parsing.
                if (ResponseCode.ERR_NET_NULL == wupResp.getResponseCode()) {
                    ToastUtil.showWarning("网络不给力~");
                    listView.showDataError("当前没网络，点击重试");
                    return;
                }

                CommentExDetailRsp rsp = parseDetailRsp(wupResp);
                if (errorCode > -1 && rsp != null) {
                    bindComment(rsp.tComment);

                    ArrayList<MaterialListComment> dataList = new ArrayList<>();
                    ArrayList<CommentEx> comments = rsp.vComment;
                    ArrayList<MaterialListComment> list = MaterialListComment.fromComments(comments, 0);
                    if (list != null && list.size() > 0) {
                        dataList.addAll(list);
                    }
                    // The list is replaced only on a first-page load; later pages are appended.
                    boolean clear = nextBeginId == 0;
                    adapter.addAll(dataList, clear);

                    scrollToComment(comments);

                    // For example, a cursor of -1 shows "no more". An empty page with a live
                    // cursor shows a retry error, and anything else marks the load complete.
                    nextBeginId = rsp.lNextBeginId;
                    if (nextBeginId == -1L) {
                        listView.showDataNoMore();
                    } else if (dataList.size() == 0) {
                        listView.showDataError("加载失败，点击重试");
                    } else {
                        listView.showDataLoadComplete();
                    }
                } else {
                    // Not-exist, moment-deleted and comment-deleted errors close the page with the
                    // server's message or a default. Other errors leave a retry footer.
                    if (errorCode == EServerErrorCode.E_ERROR_CODE_NOT_EXIST.value()
                            || errorCode == EServerErrorCode.E_ERROR_CODE_MOMENT_DELETE.value()
                            || errorCode == EServerErrorCode.E_ERROR_CODE_COMMENT_DELETE.value()) {
                        ToastUtil.showWarning(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "评论被删除");
                        finish();
                    } else {
                        listView.showDataError("加载失败，点击重试");
                    }
                }
            }
        }, CachePolicy.ONLY_NET, req);
    }

    /**
     * A target sets a "reply to" hint naming its author and focuses the input. Null restores the
     * main comment's hint from bindComment.
     */
    void setReplyTarget(MaterialListComment target) {
        this.replyTarget = target;
        if (replyTarget != null && replyTarget.comment != null) {
            inputFragment.setInputHint("回复 " + replyTarget.comment.sNickname);
            inputFragment.requestInputFocus();
        } else {
            inputFragment.resetHint();
        }
    }

    @Override
    public void cancelComment() {
        // Cancelling the input drops the reply target so the next post goes to the header comment.
        setReplyTarget(null);
    }

    @Override
    public void commentPostClickListener(String comment, ArrayList<CommentMediaItem> selectedEmojiList) {
        // Input stays disabled and isPosting stays set until CommentPostRunnable or onBackPressed
        // undoes them.
        inputFragment.disableInput();
        isPosting = true;
        if (selectedEmojiList != null && selectedEmojiList.size() > 0) {
            statusLayout.showMsg("正在上传资源～");
        } else {
            statusLayout.showMsg("正在发布评论～");
        }

        // The parent is always the header comment; only the replied-to user and comment change
        // when a row was picked.
        long commentId = this.comment.lComId;
        long replyToUId;
        long replyToCommentId;
        if (replyTarget != null && replyTarget.comment != null) {
            replyToUId = replyTarget.comment.lUid;
            replyToCommentId = replyTarget.comment.lComId;
        } else {
            replyToUId = this.comment.lUid;
            replyToCommentId = this.comment.lComId;
        }

        // The selected media list is passed to the listener as well, so the success path can log
        // how many items were attached.
        postTask = new CommentPostTask(listType,
                comment, selectedEmojiList, this.comment.lMomId,
                commentId, replyToUId, replyToCommentId, displayMode, new CommentPostListener(this, selectedEmojiList));
        postTask.start();
    }
}
