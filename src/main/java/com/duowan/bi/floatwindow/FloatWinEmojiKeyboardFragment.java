/*
 * Shows an emoji list in a seven-column grid inside the floating window, loaded with
 * FloatWinEmojiListRequest. The "ext_resume" argument picks the load mode. Resuming reads the
 * cache only and falls back to the network if the cache yields nothing. A fresh start uses cache
 * then network. Tapping an emoji wraps it in FloatWinEmoticonPkgBean and asks the hosting
 * NewFloatWindowActivity to open it. The close button and system back both call
 * refreshActivityState.
 */
package com.duowan.bi.floatwindow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.entity.FloatWinEmojiBean;
import com.duowan.bi.entity.GetEmojiListRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiKeyboardAdapter;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.FloatWinEmojiListRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.StatisticsUtil2;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

public class FloatWinEmojiKeyboardFragment extends FloatWindowBaseFragment implements BaseQuickAdapter.OnItemClickListener,
        View.OnClickListener {

    private RecyclerView recyclerView;
    private View closeButton;

    private FloatWinEmojiKeyboardAdapter adapter;

    /**
     * initData reads the flag back with getArguments(). A fragment created without this factory
     * has null arguments, and initData would throw.
     */
    public static FloatWindowBaseFragment newInstance(boolean isResume) {
        FloatWinEmojiKeyboardFragment fragment = new FloatWinEmojiKeyboardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ext_resume", isResume);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View[] getPreviewViews() {
        return new View[]{recyclerView};
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.float_win_emoji_keyboard_fragment, null);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fw_brv);
        closeButton = rootView.findViewById(R.id.btn_close);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        notifyActivityRefresh();
        return rootView;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    protected void initViews() {
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showLoadingBar();
        // The adapter is created here, before loadData, because every response callback writes
        // into it.
        recyclerView.setAdapter(adapter = new FloatWinEmojiKeyboardAdapter(getActivity()));
        adapter.setOnItemClickListener(this);
        if (getArguments().getBoolean("ext_resume", false)) {
            this.loadData(LoadType.CACHE_PRIORITY);
        } else {
            this.loadData(LoadType.FIRST_IN);
        }
    }

    @Override
    public boolean onBackPressed() {
        closeButton.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            refreshActivityState();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (getActivity() != null) {
            // The cast requires the host activity to be NewFloatWindowActivity; any other host
            // throws ClassCastException.
            FloatWinEmojiBean bean = this.adapter.getData().get(position);
            FloatWinEmoticonPkgBean deliverBean = new FloatWinEmoticonPkgBean(bean);
            ((NewFloatWindowActivity) getActivity()).openEmoticonPkg(deliverBean, 2, true);

            StatisticsUtil2.onEvent("FWEmojiKeyboardItemClick");
            ReportEventCall.reportEvent("FWEmojiKeyboardItemClick");
        }
    }

    private void loadData(LoadType loadType) {
        if (loadType == LoadType.FIRST_IN) {
            showLoadingBar();
        } else if (loadType == LoadType.PULL_UP) {

        }
        // FIRST_IN maps to CACHE_NET, CACHE_PRIORITY to ONLY_CACHE, and every other type,
        // including PULL_DOWN, to ONLY_NET.
        CachePolicy policy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET :
                loadType == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE :
                CachePolicy.ONLY_NET;
        ProtoCallback2 protoCallback = new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // Responses that arrive after the fragment is no longer active are dropped, so the
                // views are not touched.
                if (isFragmentActive()) {
                    GetEmojiListRsp rsp = response.getResponse(FloatWinEmojiListRequest.class);
                    int code = response.resultCode;
                    // Cached data is appended. In CACHE_PRIORITY mode an empty adapter after the
                    // cache pass triggers a PULL_DOWN, which is network-only. For example,
                    // resuming with no cached list issues one network request.
                    if (response.dataFrom == DataFrom.Cache) {
                        if (rsp != null && rsp.list != null) {
                            hideLoading();
                            adapter.addData(rsp.list);
                        }
                        if (loadType == LoadType.CACHE_PRIORITY && adapter.getData().size() <= 0) {
                            loadData(LoadType.PULL_DOWN);
                        }
                    } else if (response.dataFrom == DataFrom.Net) {
                        adapter.loadMoreComplete();
                        hideLoading();
                        if (rsp != null && code == ResponseCode2.SUCCESS) {
                            // CACHE_NET can deliver both a cache and a network response. Clearing
                            // on a successful FIRST_IN network reply stops the cached items from
                            // appearing twice.
                            if (loadType == LoadType.FIRST_IN) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (rsp.list != null) {
                                adapter.addData(rsp.list);
                            }
                        } else if (adapter.getData().size() <= 0) {
                            adapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorLayout.setVisibility(View.GONE);
                                    loadData(LoadType.PULL_DOWN);
                                }
                            }));
                        }
                    }
                }
            }
        };

        // sendRequest comes from the base fragment. The callback may run once per source,
        // depending on the cache policy.
        sendRequest(protoCallback, policy, new FloatWinEmojiListRequest());
    }
}
