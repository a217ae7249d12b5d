/*
 * Shows the available emoticon packages in a seven-column grid, and opens a package's detail
 * fragment when one is tapped. initData creates the adapter and starts a FIRST_IN load. loadData
 * maps the load type to a cache policy and sends FloatWinEmojiListRequest. Cache responses append
 * packages. Network responses clear the list first on FIRST_IN, and show a retryable error view
 * when nothing is listed.
 */
package com.duowan.bi.biz.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.EmojiAdapter;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.biz.comment.view.SimpleTitleBar;
import com.duowan.bi.entity.GetEmojiListRsp;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.FloatWinEmojiListRequest;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

public class EmojiFragment extends ResBaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private EmojiAdapter adapter;
    private SimpleTitleBar titleBar;

    /**
     * The tab id is stored under the "key_tab_id" argument, the same key EmoticonPkgDetailFragment
     * uses; it is later passed on through getTabId().
     */
    public static EmojiFragment newInstance(String tabId) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putString("key_tab_id", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater) {
        rootView = layoutInflater.inflate(R.layout.comment_emoji_res_fragment, null);
        progressBar = (ProgressBar) findView(R.id.loading_pb);
        recyclerView = (RecyclerView) findView(R.id.fw_brv);
        titleBar = (SimpleTitleBar) findView(R.id.titlebar);

        // Seven package cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        return rootView;
    }

    @Override
    public void initListeners() {
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });
    }

    @Override
    public void initData() {
        showProgress();
        adapter = new EmojiAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The adapter must be attached before loadData, because the response callback adds its
        // rows to this adapter.
        adapter.setOnItemClickListener(this);
        loadData(LoadType.FIRST_IN);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // The item is read from the fragment's own adapter field by position i; the tapped package
        // and its cover become the detail page's data and title icon.
        EmoticonPackageBean emoticonPackageBean = this.adapter.getItem(i);
        String fragmentTag = EmoticonPkgDetailFragment.class.getName();
        super.addFragment(EmoticonPkgDetailFragment.newInstanceWithIcon(emoticonPackageBean, getTabId(), emoticonPackageBean.mCover), fragmentTag);
    }

    @Override
    public View[] getScrollableViews() {
        return new View[]{recyclerView};
    }

    //加载数据
    private void loadData(LoadType loadType){
        // Only the first entry shows the spinner; pull-down and cache reloads refresh silently.
        if (loadType == LoadType.FIRST_IN) {
            showProgress();
        }

        // FIRST_IN uses CACHE_NET, CACHE_PRIORITY uses ONLY_CACHE, and any other type, such as
        // PULL_DOWN, uses ONLY_NET.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET :
                (loadType == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);
        request(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // Responses that arrive after the fragment can no longer update its UI are
                // dropped.
                if(canUpdateUi()) {
                    GetEmojiListRsp data = response.getResponse(FloatWinEmojiListRequest.class);
                    int resultCode = response.resultCode;
                    DataFrom df = response.dataFrom;
                    if (df == DataFrom.Cache) {
                        // 从缓存中加载成功
                        if (null != data && null != data.list) {
                            hideProgress();
                            // Cached packages are appended and the list is not cleared first; the
                            // network branch clears it for FIRST_IN so cached rows shown earlier
                            // are not duplicated.
                            adapter.addData(EmoticonPackageBean.convertFloatWinEmojiBean(data.list));
                        }

                        // 缓存优先模式一次都没加载上或者为空，则尝试从网络加载
                        if (loadType == LoadType.CACHE_PRIORITY && adapter.getData().size() <= 0) {
                            loadData(LoadType.PULL_DOWN);
                        }
                    } else if (df == DataFrom.Net) {
                        // The spinner and load-more state are reset for every network response,
                        // successful or not.
                        adapter.loadMoreComplete();
                        hideProgress();
                        if (null != data && resultCode == ResponseCode2.SUCCESS) {
                            if (loadType == LoadType.FIRST_IN) {
                                // 需要清空原有数据
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }

                            if (null != data.list) {
                                adapter.addData(EmoticonPackageBean.convertFloatWinEmojiBean(data.list));
                            }


                        } else {
                            // A failed network load shows the error view only when nothing is
                            // listed; rows already shown stay visible.
                            if (adapter.getData().size() <= 0) {
                                adapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retrying hides the error layout and reloads from the
                                        // network only.
                                        errorLayout.setVisibility(View.GONE);
                                        loadData( LoadType.PULL_DOWN);
                                    }
                                }));
                            }
                        }
                    }
                }
            }
        },cachePolicy,new FloatWinEmojiListRequest());
    }

}
