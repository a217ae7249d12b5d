/*
 * Fetches notifications from a remote service and shows them in a list that switches between two
 * load modes held in loadType. In mode 1 a single batch is requested, and the user can pull to
 * refresh or tap a button to switch. In mode 0 the list pages forward with load-more, using the
 * cursor nextId. Every trigger (first load, retry views, footer buttons, pull-to-refresh,
 * scrolling to the end) sets nextId and loadType and then calls loadNotifications. Its callback
 * fills the adapter, stores the next cursor and shows one of four states: list, unread-empty,
 * empty-retry or error-retry. createView looks up the views that initViews and initData use.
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
import com.duowan.bi.utils.NameValidator;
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

public class UserReceivedLikeFragment extends BaseFragment
        implements UnreadMsgEmptyView.onClickListener,
        View.OnClickListener {
    private NotificationAdapter adapter;
    private BiPtrFrameLayout refreshLayout;
    private BiBaseListView listView;
    private UnreadMsgEmptyView unreadEmptyView;
    private BiContentErrorRefreshView errorRefreshView;
    private BiContentEmptyRefreshView emptyRefreshView;
    private MsgReadListViewFooter footerView;
    /**
     * Paging cursor: 0 asks for the first page, -1 means no further pages (tested in
     * loadNotifications and showListContent), and a positive value is the cursor the server
     * returned for the next page.
     */
    private long nextId;
    /**
     * Load mode, 1 or 0; only mode 0 allows load-more, and pull-to-refresh is allowed only when it
     * is not 0.
     */
    private int loadType;

    /**
     * Hides the list and the other placeholders behind the empty-content retry view, and resets
     * the footer and the loading indicator so neither stays visible.
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyRefreshView.setVisibility(View.VISIBLE);
        errorRefreshView.setVisibility(View.GONE);

        listView.showDataLoadComplete();
        dismissLoading();
    }

    /**
     * Same as showEmptyState, but reveals the network-error retry view instead.
     */
    private void showErrorState() {
        listView.setVisibility(View.GONE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyRefreshView.setVisibility(View.GONE);
        errorRefreshView.setVisibility(View.VISIBLE);

        listView.showDataLoadComplete();
        dismissLoading();
    }

    @Override
    protected void initData() {
        // nextId still has its default of 0, so the first request asks for the first page in mode
        // 1.
        this.loadType = 1;
        loadNotifications(nextId, loadType, false);
    }

    @Override
    public void onClick(View v) {
        // Both retry views restart from the first page in mode 1, the same request as the initial
        // load.
        if (v == errorRefreshView || v == emptyRefreshView) {
            nextId = 0;
            this.loadType = 1;
            loadNotifications(nextId, loadType, false);
        }
    }

    @Override
    public void onClickLoadAllMsgBtn() {
        // Switches to mode 0 from the first page; nextId 0 with mode 0 is the one case where
        // loadNotifications allows cached data.
        this.nextId = 0;
        this.loadType = 0;
        loadNotifications(nextId, loadType, false);
    }

    @Override
    protected void initViews() {
        errorRefreshView.setOnClickListener(this);
        emptyRefreshView.setOnClickListener(this);
        unreadEmptyView.setLoadAllMsgListener(this);
        // The footer error retry keeps the current nextId, so it asks again for the page that
        // failed instead of starting over.
        this.footerView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadType = 0;
                loadNotifications(nextId, loadType, false);
            }
        });
        // Starts mode 0 from the first page; resetting nextId makes loadNotifications show the
        // full-screen loading and tells addNotifications this is a first page.
        this.footerView.setLoadHadReadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextId = 0;
                loadType = 0;
                loadNotifications(nextId, loadType, false);
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh works only while the list is visible, outside mode 0, and only
                // when the list is scrolled to its very top.
                return (listView.getVisibility() != View.GONE) && loadType != 0 && listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A refresh always asks for the first page in mode 1 and passes isRefresh, so the
                // result goes to addRefreshNotifications rather than addNotifications.
                nextId = 0;
                loadType = 1;
                loadNotifications(nextId, loadType, true);
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more is ignored in mode 1, so only mode 0 pages forward.
                if (loadType == 0) {
                    loadNotifications(nextId, loadType, false);
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.user_comment_fragment, null);

        listView = (BiBaseListView) view.findViewById(R.id.notification_lv);
        errorRefreshView = (BiContentErrorRefreshView) view.findViewById(R.id.net_null_refresh);
        emptyRefreshView = (BiContentEmptyRefreshView) view.findViewById(R.id.list_content_empty_refresh);
        refreshLayout = (BiPtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        // The adapter is built with 2, the same value passed as the first argument of
        // NotificationListProto below.
        adapter = new NotificationAdapter(getContext(), 2);
        footerView = new MsgReadListViewFooter(getActivity());
        // The footer is both a list footer and the list's load-state displayer, so
        // showDataLoading, showDataNoMore and showDataError calls on listView show up in it.
        listView.addFooterView(footerView);
        listView.setDataLoadDisplayer(footerView);
        listView.setAdapter(adapter);

        unreadEmptyView = (UnreadMsgEmptyView) view.findViewById(R.id.unread_msg_empty);
        unreadEmptyView.setContent("没有新的消息", R.drawable.img_user_dont_saved_edit);
        FragmentActivity activity = getActivity();
        // The title is set only when the host is UserMsgMainActivity.
        if (activity != null && activity instanceof UserMsgMainActivity) {
            ((UserMsgMainActivity) activity).setTitleText("收到的赞");
        }
        return view;
    }

    /**
     * The parameters are final and captured by the callback: inside it, nextId and type are the
     * values this request used, while the field is written through
     * UserReceivedLikeFragment.this.nextId.
     */
    private void loadNotifications(final long nextId, final int type, final boolean isRefresh) {
        // Mode 0 sets the loading UI from the cursor. 0 shows full-screen loading, -1 shows
        // no-more and sends no request, and any other value shows footer loading. Mode 1 skips
        // this block.
        if (type == 0) {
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

        final CachePolicy policy;
        // Only the first page of mode 0 may use cached data (CACHE_NET); every other request is
        // network-only, e.g. nextId 0 with type 1 gives ONLY_NET.
        if (nextId == 0 && type == 0)
            policy = CachePolicy.CACHE_NET;
        else
            policy = CachePolicy.ONLY_NET;

        NotificationListProto request = new NotificationListProto(2, nextId, type);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResp) {
                DataFrom from = wupResp.getDataFrom();
                int result = wupResp.getResultCode(NotificationListProto.class);
                NotificationListRsp rsp = wupResp.getResponse(NotificationListProto.class);
                // A non-negative result code counts as success; a negative one goes to the failure
                // branch.
                if (result >= 0) {
                    if (rsp != null) {
                        LogUtil.log(rsp.vNotification);

                        ArrayList<Notification> notifications = rsp.vNotification;
                        // An empty batch keeps the current list, and ends the refresh, when a mode
                        // 1 refresh finds items already shown; otherwise the unread-empty view
                        // replaces the list.
                        if (notifications == null || notifications.size() <= 0) {
                            if (isRefresh && type == 1 && adapter.getCount() > 0) {
                                showListContent(type, nextId);
                            } else {
                                showUnreadEmpty(type);
                            }
                            return;
                        }

                        // 每次刷新回来的数据独立出来 每次拉刷新使用独立的数据显示
                        if (!isRefresh) {
                            // Ordinary loads add to the adapter, with the flag true when this
                            // request was for the first page.
                            adapter.addNotifications(rsp.vNotification, nextId == 0);
                        }

                        if (isRefresh && type == 1) {
                            adapter.addRefreshNotifications(rsp.vNotification);
                        }

                        // Stores the server's cursor before showListContent, so the footer
                        // reflects it and the next load-more uses it.
                        UserReceivedLikeFragment.this.nextId = rsp.lNextId;

                        showListContent(type, UserReceivedLikeFragment.this.nextId);

                        // Only network data in mode 1 posts ChatSessionEvent(3); cached data and
                        // mode 0 post nothing.
                        if (from == DataFrom.Net && type == 1) {
                            EventBus.getDefault().post(new ChatSessionEvent(3));
                        }
                    } else if (from == DataFrom.Net) {
                        // 后台返回空包
                        if (isRefresh && type == 1 && adapter.getCount() > 0) {
                            // 下拉刷新时，后台返回空包时,刷新结束
                            showListContent(type, nextId);
                        }

                        // A null response that came from cache is ignored. A null network response
                        // shows the empty retry view if a first-page request has nothing to show;
                        // otherwise the list stays and the footer shows an error.
                        if (nextId == 0 && adapter.getCount() <= 0) {
                            showEmptyState();
                        } else {
                            listView.showDataError(NameValidator.getString(R.string.lv_footer_error_text));
                        }
                    }

                } else {
                    // Failures from cache are ignored; only network failures change the UI.
                    if (from == DataFrom.Net) {
                        if (ResponseCode.ERR_NET_NULL == wupResp.getResponseCode()) {
                            ToastUtil.show(R.string.net_null);

                            // The full-screen error appears only if a first-page request has
                            // nothing shown yet. Otherwise existing items stay: mode 1 ends its
                            // refresh through showListContent, and mode 0 shows a footer error
                            // whose tap retries the same cursor.
                            if (nextId == 0 && adapter.getCount() <= 0) {
                                showErrorState();
                            } else {
                                dismissLoading();
                                if (type == 1) {
                                    showListContent(type, nextId);
                                } else {
                                    listView.showDataError(NameValidator.getString(R.string.lv_footer_error_text));
                                }
                            }
                        } else {
                            // Any other network failure shows a no-data toast and, with nothing to
                            // show, the empty retry view instead of the error view.
                            ToastUtil.show(R.string.no_data);

                            if (nextId == 0 && adapter.getCount() <= 0) {
                                showEmptyState();
                            } else {
                                dismissLoading();
                                if (type == 1) {
                                    showListContent(type, nextId);
                                } else {
                                    listView.showDataError(NameValidator.getString(R.string.lv_footer_error_text));
                                }
                            }
                        }
                    }
                }
            }
        }, policy, new WupRequest[]{request});
    }

    /**
     * 显示ListView的数据
     */
    private void showListContent(int type, long nextId) {
        // Makes the list the only visible panel, ends any pull-to-refresh and hides the loading
        // indicator.
        listView.setVisibility(View.VISIBLE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyRefreshView.setVisibility(View.GONE);
        errorRefreshView.setVisibility(View.GONE);

        this.refreshLayout.refreshComplete();
        dismissLoading();

        // Mode 1 footer offers the switch to mode 0. In mode 0, a positive cursor marks the load
        // complete, -1 marks no more, and 0 leaves the footer unchanged.
        if (type == 1) {
            footerView.showLoadHadRead();
        } else if (type == 0) {// 底部footer正常的显示
            if (nextId > 0) {
                listView.showDataLoadComplete();
            } else if (nextId == -1) {
                listView.showDataNoMore();
            }
        }
    }

    /**
     * 没有未读消息时的界面显示
     */
    private void showUnreadEmpty(int type) {
        // In mode 1 the placeholder shows the load-all button; in mode 0 it hides the button,
        // since that is the mode the button switches to.
        listView.setVisibility(View.GONE);
        unreadEmptyView.setVisibility(View.VISIBLE);

        if (type == 1) {
            unreadEmptyView.setContent("没有未读消息", 0);
            unreadEmptyView.showLoadAllButton();
        } else if (type == 0) {
            unreadEmptyView.setContent("暂无消息", 0);
            unreadEmptyView.hideLoadAllButton();
        }
        emptyRefreshView.setVisibility(View.GONE);
        errorRefreshView.setVisibility(View.GONE);

        dismissLoading();
    }
}
