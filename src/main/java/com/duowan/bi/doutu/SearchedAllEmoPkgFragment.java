/*
 * Shows every emoticon package matching a search keyword as a paged list. newInstance stores the
 * keyword and total page count as arguments, and initData reads them and asks for page 1. The
 * list's load-more callback asks for later pages, and tapping the error view retries whichever
 * page currentPage names. loadData sends the search over the network only; its callback appends
 * results, switches between list and error view, and moves currentPage on.
 */
package com.duowan.bi.doutu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.EmoticonSearchRequest;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;

import java.util.ArrayList;

public class SearchedAllEmoPkgFragment extends BaseFragment implements View.OnClickListener {

    private View contentView;
    private BiContentErrorRefreshView errorView;
    private BiBaseListView listView;

    private EmoticonPkgListAdapter adapter;

    private String keyword;
    /**
     * currentPage is the next page to request. It only advances when a page returns items, so a
     * retry or load-more after a failure or an empty page asks for the same page again.
     */
    private int currentPage = 1;
    private int totalPageCount = 2;

    @Override
    protected void initData() {
        Bundle argument = getArguments();
        // Without arguments nothing is loaded and keyword stays null.
        if (argument == null) {
            return;
        }
        keyword = argument.getString("arg_keyword");
        // getInt yields 0 for a missing key, but page 1 is still requested because loadData checks
        // for the first page before the page limit.
        totalPageCount = argument.getInt("arg_total_page_count");

        loadData(keyword, currentPage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.net_null_refresh) {
            loadData(keyword, currentPage);
        }
    }

    public static SearchedAllEmoPkgFragment newInstance(String keyword, int totalPageCount) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_keyword", keyword);
        bundle.putInt("arg_total_page_count", totalPageCount);

        SearchedAllEmoPkgFragment fragment = new SearchedAllEmoPkgFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void initViews() {
        errorView.setOnClickListener(this);
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData(keyword, currentPage);
            }
        });
    }

    /**
     * Relies on listView and adapter, which createView sets. Example: with totalPageCount 3, pages
     * 1–3 load and then currentPage 4 only shows the no-more footer.
     */
    private void loadData(String keyword, final int pageIndex) {

        // The first page uses the full-screen loading indicator and resets the footer; later pages
        // use the footer's loading state instead.
        if (pageIndex == 1) {
            showLoading();
            listView.showDataLoadComplete();
        } else if (pageIndex > totalPageCount) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }

        EmoticonSearchRequest request = new EmoticonSearchRequest(UserModel.getUid(), keyword, pageIndex);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                GetEmoticonDataRsp res = protoResponse.getResponse(EmoticonSearchRequest.class);
                // A negative resultCode or missing body counts as a network failure. Success with
                // an empty list changes neither the views nor currentPage.
                if (protoResponse.resultCode >= 0 && res != null) {
                    ArrayList<EmoticonBeanRsp> list = res.list;
                    if (list != null && list.size() > 0) {
                        // true is passed only for the first page.
                        adapter.addAll(res.list, pageIndex == 1);
                        showContent();
                        currentPage++;
                    }
                } else {
                    ToastUtil.show(R.string.net_null);
                    showNetErrorView();
                }
                // dismissLoading runs on every response, so the page-1 indicator is cleared even
                // after an error.
                if (pageIndex > 1) {
                    listView.showDataLoadComplete();
                }
                dismissLoading();
            }
        }, CachePolicy.ONLY_NET, request);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.searched_all_emoticon_pkg_fragment, null);

        listView = (BiBaseListView) contentView.findViewById(R.id.material_list);
        errorView = (BiContentErrorRefreshView) contentView.findViewById(R.id.net_null_refresh);

        BiListViewFooter footer = new BiListViewFooter(getActivity());
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);

        adapter = new EmoticonPkgListAdapter(getContext());
        listView.setAdapter(adapter);

        return contentView;
    }

    private void showContent() {
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showNetErrorView() {
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
