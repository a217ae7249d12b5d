/*
 * Lists comment notifications in two modes, unread only (loadMode 1) and all messages (loadMode
 * 0), switching among the list, an unread-empty view, an empty view and a network-error view.
 * Every fetch goes through loadData, which sends NotificationListProto with the current cursor and
 * mode. Its callback stores the returned lNextId into the nextId field and picks the view and
 * footer state. The nextId and loadMode fields are the shared paging state; every handler sets
 * them before calling loadData.
 */
package com.duowan.bi.me;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.common.MsgReadListViewFooter;
import com.duowan.bi.doutu.view.UnreadMsgEmptyView;
import com.duowan.bi.ebevent.ChatSessionEvent;
import com.duowan.bi.proto.request.NotificationListProto;
import com.duowan.bi.view.BiContentEmptyRefreshView;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.Notification;
import com.duowan.bi.wup.ZB.NotificationListRsp;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UserCommentFragment extends BaseFragment implements UnreadMsgEmptyView.onClickListener, View.OnClickListener {
    private BiPtrFrameLayout ptrFrameLayout;

    private BiBaseListView listView;
    private NotificationAdapter adapter;
    private UnreadMsgEmptyView unreadEmptyView;
    private BiContentErrorRefreshView netErrorView;
    private BiContentEmptyRefreshView emptyView;
    private MsgReadListViewFooter footer;

    /**
     * 0 requests the first page, -1 means no pages remain, and any other value is the next-page
     * cursor from the last response.
     */
    private long nextId;
    // 1：只看新消息，0：查看全部消息
    private int loadMode;

    /**
     * Used when nothing can be listed for page 0; it also resets the footer and hides the loading
     * indicator.
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        listView.showDataLoadComplete();
        dismissLoading();
    }

    /**
     * Used only when the network is missing and the adapter holds no rows for page 0.
     */
    private void showNetErrorView() {
        listView.setVisibility(View.GONE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        listView.showDataLoadComplete();
        dismissLoading();
    }

    @Override
    protected void initData() {
        // nextId still holds its default 0, so the first request is the first unread page.
        loadMode = 1;
        loadData(nextId, loadMode, false);
    }

    @Override
    public void onClick(View v) {
        // Both full-screen views retry from page 0 in unread mode.
        if (v == netErrorView || v == emptyView) {
            nextId = 0;
            loadMode = 1;
            loadData(nextId, loadMode, false);
        }
    }

    @Override
    public void onClickLoadAllMsgBtn() {
        // Switches to all messages from page 0, which replaces the adapter rows.
        nextId = 0;
        loadMode = 0;
        loadData(nextId, loadMode, false);
    }

    @Override
    protected void initViews() {
        netErrorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        unreadEmptyView.setLoadAllMsgListener(this);
        // The footer's error button retries the same page in all-messages mode, keeping nextId so
        // paging resumes where it failed.
        footer.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMode = 0;
                loadData(nextId, loadMode, false);
            }
        });
        footer.setLoadHadReadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextId = 0;
                loadMode = 0;
                loadData(nextId, loadMode, false);
            }
        });

        // Pull-down requires a visible list, unread mode and the first row flush with the top.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrLayout, View content, View header) {
                //--未读消息列表为空时，查看所有消息也不能下拉刷新
                boolean notRead = listView.getVisibility() != View.GONE;
                return notRead && loadMode != 0 && listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0 && PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts unread page 0 with isRefresh true, so the rows it
                // returns go through addRefreshNotifications instead of replacing the list.
                nextId = 0;
                loadMode = 1;
                loadData(nextId, loadMode, true);
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more pages only in all-messages mode; unread mode ends with the footer's
                // read-messages button instead.
                if (loadMode == 0) {
                    loadData(nextId, loadMode, false);
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.user_comment_fragment, null);
        listView = (BiBaseListView) root.findViewById(R.id.notification_lv);
        netErrorView = (BiContentErrorRefreshView) root.findViewById(R.id.net_null_refresh);
        emptyView = (BiContentEmptyRefreshView) root.findViewById(R.id.list_content_empty_refresh);
        ptrFrameLayout = (BiPtrFrameLayout) root.findViewById(R.id.ptr_frame_layout);
        adapter = new NotificationAdapter(getContext(), 1);

        //--加个底部footer
        footer = new MsgReadListViewFooter(getActivity());
        // The footer is added before setAdapter and also serves as the list's load-state
        // displayer, so the showDataLoading, showDataNoMore and showDataError calls show up in it.
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        listView.setAdapter(adapter);

        unreadEmptyView = (UnreadMsgEmptyView) root.findViewById(R.id.unread_msg_empty);
        unreadEmptyView.setContent("没有新的消息", R.drawable.img_user_dont_saved_edit);

        FragmentActivity activity = getActivity();
        // The title is set only when the host activity is UserMsgMainActivity.
        if (activity instanceof UserMsgMainActivity) {
            ((UserMsgMainActivity) activity).setTitleText("评论消息");
        }
        return root;
    }

    /**
     * These parameters shadow the fields of the same name, so the callback writes the field
     * through UserCommentFragment.this.
     */
    private void loadData(final long nextId, final int loadMode, final boolean isRefresh) {
        // Only all-messages mode sets the footer before the request. Page 0 shows the full loading
        // view, -1 shows no-more and sends nothing, and any other cursor shows footer loading.
        if (loadMode == 0) {
            if (nextId == 0) {
                showLoading();
                listView.showDataLoadComplete();
            } else if (nextId == -1) {
                listView.showDataNoMore();
                return;
            } else {
                listView.showDataLoading();
            }
        }
        CachePolicy policy = CachePolicy.ONLY_NET;
        // Only the first all-messages page uses CACHE_NET; every other request is network only.
        // Several branches below act only on DataFrom.Net responses.
        if (nextId == 0 && loadMode == 0) {
            policy = CachePolicy.CACHE_NET;
        }
        WupRequest req = new NotificationListProto(1,
                nextId, loadMode);

        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse resp) {
                // Responses that arrive once the fragment is detached or in an invalid state are
                // dropped before any view is touched.
                if (isStateInvalid() || isDetached()) {
                    return;
                }
                DataFrom from = resp.getDataFrom();
                final int rcode = resp.getResultCode(NotificationListProto.class);
                NotificationListRsp rsp = resp.getResponse(NotificationListProto.class);
                if (rcode >= 0) {
                    // A null body with a success code is handled only for network data. A refresh
                    // with rows first restores the list; then page 0 with no rows shows the empty
                    // view, and any other case shows the footer error.
                    if (rsp == null) {
                        if (from == DataFrom.Net) {
                            if (isRefresh && loadMode == 1 && adapter.getCount() > 0) {
                                showList(loadMode, nextId);
                            }
                            if (nextId == 0 && adapter.getCount() <= 0) {
                                showEmptyView();
                            } else {
                                listView.showDataError(getResources()
                                        .getString(R.string.lv_footer_error_text));
                            }
                        }
                    } else {
                        LogUtil.log(rsp.vNotification);
                        ArrayList<Notification> notifications = rsp.vNotification;
                        if (notifications != null && notifications.size() > 0) {
                            if (!isRefresh) {
                                // true on the first page, which replaces the adapter's rows.
                                adapter.addNotifications(rsp.vNotification, nextId == 0);
                            }
                            if (isRefresh && loadMode == 1) {
                                adapter.addRefreshNotifications(rsp.vNotification);
                            }
                            // The cursor field advances from the response; showList uses it, so -1
                            // ends paging in all-messages mode.
                            UserCommentFragment.this.nextId = rsp.lNextId;
                            showList(loadMode, UserCommentFragment.this.nextId);
                            // ChatSessionEvent is posted only for unread-mode data that came from
                            // the network.
                            if (from == DataFrom.Net && loadMode == 1) {
                                EventBus.getDefault().post(new ChatSessionEvent(1));
                            }
                        } else {
                            // An empty final page in all-messages mode keeps the list and marks it
                            // as having no more, instead of showing an empty view.
                            if (loadMode == 0 && rsp.vNotification != null && rsp.vNotification.size() == 0 && rsp.lNextId == -1) {
                                showList(loadMode, rsp.lNextId);
                                return;
                            }
                            // Otherwise a refresh with existing rows keeps the list, and any other
                            // empty result shows the unread-empty view.
                            if (isRefresh && loadMode == 1 && adapter.getCount() > 0) {
                                showList(loadMode, nextId);
                            } else {
                                showUnreadEmptyView(loadMode);
                            }
                        }
                    }
                } else {
                    // Failures are handled only for network data. A missing network toasts
                    // net_null and shows the error view for empty page 0. Other codes toast
                    // no_data and show the empty view. In both, a non-empty list keeps showing in
                    // unread mode, while all-messages mode shows the footer error.
                    if (from == DataFrom.Net) {
                        if (ResponseCode.ERR_NET_NULL == resp.getResponseCode()) {
                            ToastUtil.showToastRes(R.string.net_null);
                            if (nextId == 0 && adapter.getCount() <= 0) {
                                showNetErrorView();
                            } else {
                                dismissLoading();
                                if (loadMode == 1) {
                                    showList(loadMode, nextId);
                                } else {
                                    listView.showDataError(getResources()
                                            .getString(R.string.lv_footer_error_text));
                                }
                            }
                        } else {
                            ToastUtil.showToastRes(R.string.no_data);
                            if (nextId == 0 && adapter.getCount() <= 0) {
                                showEmptyView();
                            } else {
                                dismissLoading();
                                if (loadMode == 1) {
                                    showList(loadMode, nextId);
                                } else {
                                    listView.showDataError(getResources()
                                            .getString(R.string.lv_footer_error_text));
                                }
                            }
                        }
                    }
                }
            }

        }, policy, req);
    }

    /**
     * Ends pull-refresh and loading on every call. In unread mode the footer offers the read
     * messages; in all-messages mode a positive cursor shows load-complete, -1 shows no-more, and
     * 0 leaves the footer untouched.
     */
    private void showList(int loadMode, long nextId) {
        listView.setVisibility(View.VISIBLE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        ptrFrameLayout.refreshComplete();
        dismissLoading();

        if (loadMode == 1) {
            footer.showLoadHadRead();
        } else if (loadMode == 0) {
            if (nextId > 0) {
                listView.showDataLoadComplete();
            } else if (nextId == -1) {
                listView.showDataNoMore();
            }
        }
    }

    /**
     * The load-all button appears only in unread mode; in all-messages mode it is hidden.
     */
    private void showUnreadEmptyView(int loadMode) {
        listView.setVisibility(View.GONE);
        unreadEmptyView.setVisibility(View.VISIBLE);
        if (loadMode == 1) {
            unreadEmptyView.showLoadAllButton();
        } else if (loadMode == 0) {
            unreadEmptyView.hideLoadAllButton();
        }
        emptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        dismissLoading();
    }
}
