/*
 * Shows a paged list of notifications from a remote service, with two load modes kept in loadType.
 * Mode 1 fetches a single batch and supports pull-to-refresh and a button to switch modes. Mode 0
 * pages forward through load-more, driven by the cursor nextId. Each user action resets nextId and
 * loadType as needed and calls loadNotifications. Its response callback updates the adapter and
 * the cursor, then picks the list, unread-empty, empty-retry or error-retry view. The views found
 * in createView are used by initViews, initData and every state method.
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

public class UserSystemMsgFragment extends BaseFragment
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
     * Cursor for the next request: 0 means first page, -1 means nothing more to load, and a
     * positive value is the cursor last returned by the server.
     */
    private long nextId;
    /**
     * Current mode, 1 or 0; it gates both load-more (mode 0 only) and pull-to-refresh (not in mode
     * 0).
     */
    private int loadType;

    /**
     * Shows only the empty-content retry view, and clears the footer and the loading indicator so
     * they are not left behind it.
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
     * Like showEmptyState, but the network-error retry view is the one shown.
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
        // nextId is still 0 from its default, so the first request is the first page in mode 1.
        this.loadType = 1;
        loadNotifications(nextId, loadType, false);

    }

    @Override
    public void onClick(View v) {
        // Either retry view restarts the initial request: first page, mode 1.
        if (v == errorRefreshView || v == emptyRefreshView) {
            nextId = 0;
            this.loadType = 1;
            loadNotifications(nextId, loadType, false);
        }
    }

    @Override
    public void onClickLoadAllMsgBtn() {
        // Switches to mode 0 at the first page, the only combination that lets loadNotifications
        // use cached data.
        this.nextId = 0;
        this.loadType = 0;
        loadNotifications(nextId, loadType, false);
    }

    @Override
    protected void initViews() {
        errorRefreshView.setOnClickListener(this);
        emptyRefreshView.setOnClickListener(this);

        unreadEmptyView.setLoadAllMsgListener(this);
        // Retrying from the footer error reuses the current nextId, so the failed page is fetched
        // again rather than page one.
        this.footerView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadType = 0;
                loadNotifications(nextId, loadType, false);
            }
        });
        // Resets to the first page in mode 0, which brings up the full-screen loading and flags
        // the adapter update as a first page.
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
                // Refresh is allowed only while the list is visible, outside mode 0, and with its
                // first row at the very top.
                return (listView.getVisibility() != View.GONE) && loadType != 0 && listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A refresh always fetches the first page in mode 1; isRefresh routes the result
                // to addRefreshNotifications.
                nextId = 0;
                loadType = 1;
                loadNotifications(nextId, loadType, true);
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Scrolling to the end does nothing in mode 1.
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
        // Built with 3, matching the first argument of NotificationListProto in loadNotifications.
        adapter = new NotificationAdapter(getContext(), 3);
        footerView = new MsgReadListViewFooter(getActivity());
        // The footer doubles as the list's load-state displayer, so the listView showData* calls
        // change what it shows.
        listView.addFooterView(footerView);
        listView.setDataLoadDisplayer(footerView);
        listView.setAdapter(adapter);

        unreadEmptyView = (UnreadMsgEmptyView) view.findViewById(R.id.unread_msg_empty);
        unreadEmptyView.setContent("没有新的消息", R.drawable.img_user_dont_saved_edit);
        FragmentActivity activity = getActivity();
        // The title is changed only when the host activity is UserMsgMainActivity.
        if (activity != null && activity instanceof UserMsgMainActivity) {
            ((UserMsgMainActivity) activity).setTitleText("通知");
        }

        return view;
    }

    /**
     * The callback captures these final parameters, so inside it nextId and type are the request's
     * values; the field is updated through UserSystemMsgFragment.this.nextId.
     */
    private void loadNotifications(final long nextId, final int type, final boolean isRefresh) {
        // In mode 0 the cursor picks the loading UI: 0 shows full-screen loading, -1 shows no-more
        // and returns without sending, and other values show footer loading. Mode 1 goes straight
        // to the request.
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
        // Cached data is allowed only for the first page of mode 0 (CACHE_NET); for example,
        // nextId 5 with type 0 gives ONLY_NET.
        if (nextId == 0 && type == 0)
            policy = CachePolicy.CACHE_NET;
        else
            policy = CachePolicy.ONLY_NET;

        NotificationListProto request = new NotificationListProto(3, nextId, type);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResp) {
                DataFrom from = wupResp.getDataFrom();
                int result = wupResp.getResultCode(NotificationListProto.class);
                NotificationListRsp rsp = wupResp.getResponse(NotificationListProto.class);
                // Success is any non-negative result code; negative codes go to the failure
                // branch.
                if (result >= 0) {
                    if (rsp != null) {
                        LogUtil.log(rsp.vNotification);

                        ArrayList<Notification> notifications = rsp.vNotification;
                        // With no items returned, a mode 1 refresh that already has items keeps
                        // the list and ends the refresh; any other case shows the unread-empty
                        // view.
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
                            // Non-refresh loads go to addNotifications, flagged true when the
                            // request was for the first page.
                            adapter.addNotifications(rsp.vNotification, nextId == 0);
                        }

                        if (isRefresh && type == 1) {
                            adapter.addRefreshNotifications(rsp.vNotification);
                        }

                        // The new cursor is stored before showListContent reads it for the footer;
                        // later load-more requests start from it.
                        UserSystemMsgFragment.this.nextId = rsp.lNextId;

                        showListContent(type, UserSystemMsgFragment.this.nextId);

                        // ChatSessionEvent(5) is posted only for network data in mode 1.
                        if (from == DataFrom.Net && type == 1) {
                            EventBus.getDefault().post(new ChatSessionEvent(5));
                        }
                    } else if (from == DataFrom.Net) {
                        // 后台返回空包
                        if (isRefresh && type == 1 && adapter.getCount() > 0) {
                            // 下拉刷新时，后台返回空包时,刷新结束
                            showListContent(type, nextId);
                        }
                        // A null response from cache changes nothing. From the network, a
                        // first-page request with an empty adapter shows the empty retry view;
                        // otherwise the footer shows an error.
                        if (nextId == 0 && adapter.getCount() <= 0) {
                            showEmptyState();
                        } else {
                            listView.showDataError(NameValidator.getString(R.string.lv_footer_error_text));
                        }
                    }
                } else {
                    // Only network failures update the UI; failures from cache are ignored.
                    if (from == DataFrom.Net) {
                        if (ResponseCode.ERR_NET_NULL == wupResp.getResponseCode()) {
                            ToastUtil.show(R.string.net_null);
                            // With nothing shown on a first-page request the error view takes
                            // over. Otherwise existing items stay: mode 1 finishes its refresh,
                            // and mode 0 shows a tappable footer error that retries the same
                            // cursor.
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
                            // Any other network failure shows a no-data toast and, if nothing is
                            // shown yet, the empty retry view.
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
        // Shows only the list, ends a running pull-to-refresh and hides the loading indicator.
        listView.setVisibility(View.VISIBLE);
        unreadEmptyView.setVisibility(View.GONE);
        emptyRefreshView.setVisibility(View.GONE);
        errorRefreshView.setVisibility(View.GONE);

        this.refreshLayout.refreshComplete();

        dismissLoading();

        // In mode 1 the footer offers the switch to mode 0. In mode 0 a positive cursor shows load
        // complete, -1 shows no more, and 0 leaves the footer as it was.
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
        // The load-all button is shown in mode 1 and hidden in mode 0, the mode it switches to.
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
