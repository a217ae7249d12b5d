/*
 * Lists new-follower messages in pages keyed by a begin id returned by the server. loadFans is
 * called with 0 for the first page (initial load, pull-to-refresh, or a tap on a retry view) and
 * with nextBeginId when the footer asks for more. Each response sets nextBeginId to the server's
 * lNextBeginId, and -1 means there is nothing more to fetch. Depending on the result, exactly one
 * of the list, the plain empty text, the empty-retry view and the network-error view is shown.
 */
package com.duowan.bi.me;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.ebevent.ChatSessionEvent;
import com.duowan.bi.proto.request.FollowMsgReq;
import com.duowan.bi.view.BiContentEmptyRefreshView;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.FollowMsg;
import com.duowan.bi.wup.ZB.FollowMsgRsp;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 新粉丝
 */

public class UserNewFansFragment extends BaseFragment implements View.OnClickListener {

    private BiBaseListView listView;
    private FansAdapter adapter;
    private BiContentErrorRefreshView netErrorView;
    private TextView msgEmptyView;
    private BiContentEmptyRefreshView emptyRefreshView;
    /**
     * Begin id of the next page: 0 for the first page, -1 once the server reports no more,
     * otherwise the id returned with the last page.
     */
    private long nextBeginId = 0;
    private BiPtrFrameLayout ptrFrameLayout;

    private void showEmptyView() {
        ptrFrameLayout.refreshComplete();
        emptyRefreshView.setVisibility(View.GONE);
        msgEmptyView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        dismissLoading();
    }


    /**
     * Unlike showEmptyView, this does not finish the pull-to-refresh. Its callers in loadFans do
     * that themselves first.
     */
    private void showEmptyRefreshView() {
        emptyRefreshView.setVisibility(View.VISIBLE);
        msgEmptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        dismissLoading();
    }

    private void showNetErrorView() {
        emptyRefreshView.setVisibility(View.GONE);
        msgEmptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        dismissLoading();
    }

    @Override
    protected void initData() {
        FragmentActivity activity = getActivity();
        // The title is set only when the host is UserMsgMainActivity.
        if (activity != null && activity instanceof UserMsgMainActivity) {
            ((UserMsgMainActivity) activity).setTitleText("新粉丝");
        }
        adapter = new FansAdapter(getActivity());
        listView.setAdapter(adapter);
        loadFans(nextBeginId);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both retry views restart from the first page.
        if (id == R.id.data_null_refresh || id == R.id.net_null_refresh) {
            nextBeginId = 0;
            loadFans(nextBeginId);
        }
    }

    @Override
    protected void initViews() {
        netErrorView.setOnClickListener(this);
        emptyRefreshView.setOnClickListener(this);
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadFans(nextBeginId);
            }
        });

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // With only one child laid out, which with no data rows is the footer added in
                // createView, or with the list hidden, pulling does not refresh.
                if (listView.getChildCount() == 1 || listView.getVisibility() == View.GONE)
                    return false;
                return listView.getChildAt(0).getTop() == 0
                        && listView.getFirstVisiblePosition() == 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                nextBeginId = 0;
                loadFans(nextBeginId);
            }
        });
    }

    private void loadFans(final long beginId) {
        // Begin id 0 shows full-page loading and resets the footer. -1 only shows the no-more
        // footer and sends no request. Any other id shows footer loading for the next page.
        if (0 == beginId) {
            showLoading();
            listView.showDataLoadComplete();
        } else if (-1 == beginId) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }

        CachePolicy cachePolicy = null;
        // The first page may be answered from cache and then from the network. Later pages go to
        // the network only.
        if (beginId <= 0)
            cachePolicy = CachePolicy.CACHE_NET;
        else
            cachePolicy = CachePolicy.ONLY_NET;

        FollowMsgReq req = new FollowMsgReq(beginId);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                if (isStateInvalid()) return;

                DataFrom from = response.getDataFrom();
                int code = response.getResultCode(FollowMsgReq.class);
                FollowMsgRsp rsp = response.getResponse(FollowMsgReq.class);
                // A code of 0 or above means success. A failed cached answer is ignored, because
                // only network answers change the views on the failure branches.
                if (code >= 0) {
                    if (rsp != null) {
                        LogUtil.log(rsp.vMsg);
                        ArrayList<FollowMsg> followMsgs = rsp.vMsg;
                        if (followMsgs != null && followMsgs.size() > 0) {
                            // The second argument is true for the first page, so that page
                            // replaces the adapter data and later pages are added to it.
                            adapter.setData(rsp.vMsg, beginId <= 0);
                            nextBeginId = rsp.lNextBeginId;
                            showFansList(nextBeginId);
                            // The ChatSessionEvent with code 4 is posted only for network data,
                            // not for a cached first page.
                            if (from == DataFrom.Net) {
                                EventBus.getDefault().post(new ChatSessionEvent(4));
                            }
                        } else if (beginId <= 0) { //0没有消息，-1等于没有更多消息
                            showEmptyView();
                        } else {
                            listView.showDataNoMore();
                        }
                    } else if (from == DataFrom.Net) {
                        dismissLoading();
                        ptrFrameLayout.refreshComplete();
                        // A missing body on the first page with nothing already listed shows the
                        // empty-retry view. Otherwise the list is kept and the footer shows an
                        // error.
                        if (0 == beginId && adapter.getCount() <= 0)
                            showEmptyRefreshView();
                        else {
                            listView.showDataError(getResources().getString(R.string.lv_footer_error_text));
                        }

                    }
                } else if (from == DataFrom.Net) {
                    dismissLoading();
                    ptrFrameLayout.refreshComplete();
                    // With no network the user sees the error view or a footer error. Other
                    // failures show a no-data toast and either the empty-retry view or the footer
                    // error, decided by the same first-page-and-empty test.
                    if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                        ToastUtil.showToastRes(R.string.net_null);
                        if (0 == beginId && adapter.getCount() <= 0)
                            showNetErrorView();
                        else
                            listView.showDataError(getResources().getString(R.string.lv_footer_error_text));
                    } else {
                        ToastUtil.showToastRes(R.string.no_data);
                        if (0 == beginId && adapter.getCount() <= 0)
                            showEmptyRefreshView();
                        else
                            listView.showDataError(getResources().getString(R.string.lv_footer_error_text));
                    }
                }
            }
        }, cachePolicy, req);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = View.inflate(getActivity(), R.layout.fragment_user_new_fans, null);
        netErrorView = (BiContentErrorRefreshView) view.findViewById(R.id.net_null_refresh);
        msgEmptyView = (TextView) view.findViewById(R.id.msg_empty);
        emptyRefreshView = (BiContentEmptyRefreshView) view.findViewById(R.id.data_null_refresh);
        ptrFrameLayout = (BiPtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        listView = (BiBaseListView) view.findViewById(R.id.new_fans_lv);
        BiListViewFooter listViewFooter = new BiListViewFooter(getActivity());
        // The footer also acts as the list's data-load displayer, so calls such as
        // showDataLoading, showDataNoMore and showDataError are drawn in it.
        listView.addFooterView(listViewFooter);
        listView.setDataLoadDisplayer(listViewFooter);
        return view;
    }

    /**
     * Shows the list, closes every loading indicator, and sets the footer from the next begin id.
     * For example, 57 resets the footer so that loadMore can fetch from 57, -1 shows no more, and
     * 0 leaves the footer unchanged.
     */
    private void showFansList(long beginId) {
        msgEmptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        emptyRefreshView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        ptrFrameLayout.refreshComplete();
        dismissLoading();
        if (beginId > 0)
            listView.showDataLoadComplete();
        else if (beginId == -1)
            listView.showDataNoMore();
    }
}
