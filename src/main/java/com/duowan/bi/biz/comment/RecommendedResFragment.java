/*
 * Shows recommended emoticon packages in a three-column grid with pull-to-refresh and paged
 * load-more. A header row lists recently used emoji packages plus a trailing "more" tile.
 * createContentView finds the progress bar, grid and refresh layout, and initData needs all three.
 * initData then builds the adapter and header, wires refresh and paging, makes the first load and
 * fills the history row. Every load goes through loadData, whose callback can run twice for a
 * first load, once from cache and once from the network. The callback updates currentPage and
 * totalPageCount through handleResult. Tapping a package or history tile opens a detail fragment
 * through the parent via addFragment.
 */
package com.duowan.bi.biz.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.EmoticonPkgAdapter;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.biz.comment.view.EmojiHistoryItemLayout;
import com.duowan.bi.entity.GetKbRecommendEmoticonListRsp;
import com.duowan.bi.floatwindow.FloatWinEmoticonPkgBean;
import com.duowan.bi.floatwindow.view.FloatWinGridLayoutManager;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.KbRecommendEmoticonProto;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.InterceptHorizontalScrollView;
import com.duowan.bi.view.ptr.RecyclerViewPtrHandler;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class RecommendedResFragment extends ResBaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private InterceptHorizontalScrollView scrollView;
    private LinearLayout historyLayout;//最近使用的表情

    private EmoticonPkgAdapter adapter;

    private PtrClassicFrameLayout refreshLayout;

    /**
     * currentPage and totalPageCount are written only by handleResult after a non-empty response.
     * The next load-more requests currentPage + 1.
     */
    private int currentPage = 1;
    private int totalPageCount = 2;


    /**
     * Clears and rebuilds the history row each time it runs. Each history entry whose type is
     * PKG_TYPE_EMOJI becomes a 50dp square tile with a 7dp right margin. A "more" tile using the
     * same size is appended after them.
     */
    private void fillHistory() {
        historyLayout.removeAllViews();
        int w = ScreenUtil.dip2px(getActivity(),50);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                w,
                w);
        lp.rightMargin = ScreenUtil.dip2px(getActivity(),7);

        // Entries of any other package type are skipped, so the row can show fewer tiles than the
        // history holds.
        ArrayList<EmoticonPackageBean> pkgList = EmoticonPackageBean.getEmojiHistory();
        for (int i = 0; i < pkgList.size(); i++) {
            EmoticonPackageBean p = pkgList.get(i);
            if (p.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                EmojiHistoryItemLayout itemLayout = new EmojiHistoryItemLayout(getActivity());
                itemLayout.setData(p);

                historyLayout.addView(itemLayout,
                        lp);

                itemLayout.setOnClickListener(itemClickListener);
            }
        }
        //添加更多
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setBackgroundResource(R.drawable.fw_history_emoji_layout_bg_shape);
        ImageView moreIcon = new ImageView(getActivity());
        moreIcon.setImageResource(R.drawable.icon_emoji_more);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                ScreenUtil.dip2px(getActivity(), 30),
                ScreenUtil.dip2px(getActivity(), 30));
        // Centers the 30dp icon inside the 50dp tile.
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(moreIcon, rp);
        // The shared click listener tells this tile apart from history tiles by its view class.
        layout.setOnClickListener(itemClickListener);
        historyLayout.addView(layout, lp);

        if (historyLayout.getChildCount() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * History tiles are tested first and open that package's detail page with its cover. Any other
     * RelativeLayout opens the full emoji list.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof EmojiHistoryItemLayout) {
                EmoticonPackageBean pkg = ((EmojiHistoryItemLayout) view).getData();
                addFragment(EmoticonPkgDetailFragment.newInstanceWithIcon(pkg,getTabId(), pkg.mCover), EmoticonPkgDetailFragment.class.getName());
            } else if (view instanceof RelativeLayout) {
                addFragment(EmojiFragment.newInstance(getTabId()), EmojiFragment.class.getName());
            }
        }
    };

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        // Built here rather than in createContentView because the adapter and header need the
        // activity.
        adapter = new EmoticonPkgAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        headerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.comment_recommended_res_fragment_header_layout, null);
        scrollView = (InterceptHorizontalScrollView) headerLayout.findViewById(R.id.intercept_hsv);
        historyLayout = (LinearLayout) headerLayout.findViewById(R.id.history_layout);
        // Added as a header so the history row scrolls with the grid.
        adapter.addHeaderView(headerLayout);

        refreshLayout.setPullToRefresh(true);
        refreshLayout.setPtrHandler(new RecyclerViewPtrHandler(recyclerView) {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // While the horizontal history row is scrolling, a vertical drag does not start a
                // refresh.
                return super.checkCanDoRefresh(frame, content, header) && !scrollView.isScrolling();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always reloads page 1, and handleResult then replaces the grid's data.
                loadData(LoadType.PULL_DOWN, 1);
            }
        });

        // The first load runs before the load-more listener is set, and it shows the progress bar.
        loadData(LoadType.FIRST_IN,1);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //加载更多
                loadData(LoadType.PULL_UP,currentPage+1);
            }
        },recyclerView);

        adapter.setOnItemClickListener(this);


        fillHistory();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter parameter hides the field, so the item is read through this.adapter.
        super.addFragment(EmoticonPkgDetailFragment.newInstance(this.adapter.getItem(position),getTabId()), EmoticonPkgDetailFragment.class.getName());
    }

    @Nullable
    @Override
    public View[] getScrollableViews() {
        return new View[]{recyclerView};
    }

    public static RecommendedResFragment newInstance(String tabId) {
        RecommendedResFragment fragment = new RecommendedResFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB_ID,tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.comment_recommended_res_fragment, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fw_brv);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_layout);

        // createContentView must run before initData, which uses recyclerView and refreshLayout.
        recyclerView.setLayoutManager(new FloatWinGridLayoutManager(getActivity(),3));
        return rootView;
    }

    private void loadData(final LoadType loadType, final int page) {
        // Only a first load shows the progress bar.
        if(loadType == LoadType.FIRST_IN){
            showProgress();
        }else if(loadType == LoadType.PULL_UP){
            // For example, after page 2 of 2, load-more asks for page 3, which is more than 2, so
            // the list is marked ended and no request is sent.
            if(page > totalPageCount){
                adapter.loadMoreEnd();
                return;
            }
        }
        // A first load may be answered from cache first and then from the network. Refresh and
        // load-more use the network only.
        KbRecommendEmoticonProto.load(page,loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET, new ProtoCallback2() {

            @Override
            public void onResponse(ProtoResponse resp) {
                // Responses that arrive after the fragment is detached are dropped.
                if(getActivity() == null)return;

                GetKbRecommendEmoticonListRsp rsp = resp.getResponse(KbRecommendEmoticonProto.class);
                int requestId = resp.requestId;

                DataFrom dataFrom = resp.dataFrom;
                // A cache delivery only fills data and paging. The progress bar, refresh header
                // and error handling are settled by the later network delivery.
                if(dataFrom == DataFrom.Cache){
                    //从缓存里获取数据
                    handleResult(rsp, dataFrom, requestId);
                }else if(dataFrom == DataFrom.Net){
                    //从网络获取数据
                    if(!handleResult(rsp, dataFrom, requestId)){
                        // The error view appears only when the grid has nothing to show. Its retry
                        // button hides it and reloads page 1 as a pull-down.
                        if(adapter.getData().size() <= 0){
                            adapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorLayout.setVisibility(View.GONE);
                                    loadData(LoadType.PULL_DOWN,1);
                                }
                            }));
                        }

                        // A failed page-up is shown as a load failure, so the user can try the
                        // same page again. handleResult has already set the end or complete state
                        // before this.
                        if(loadType == LoadType.PULL_UP){
                            adapter.loadMoreFail();
                        }else {
                            adapter.loadMoreComplete();
                        }
                    }

                    // Runs whether or not the network result succeeded, so the spinner and refresh
                    // header always stop.
                    if(loadType == LoadType.FIRST_IN){
                        hideProgress();
                    }else if(loadType == LoadType.PULL_DOWN){
                        refreshLayout.refreshComplete();
                    }
                }
            }

            // Succeeds only when both the response and its list exist. The paging fields are
            // updated only then, so on failure the end check below uses the previous page's
            // values.
            private boolean handleResult(GetKbRecommendEmoticonListRsp rsp, DataFrom dataFrom, int requestId){
                boolean isSuccess = false;
                if(rsp != null && rsp.list != null){
                    isSuccess = true;

                    currentPage = page;
                    totalPageCount = rsp.totalPageCount;

                    // Hidden on any successful result, including a cache hit, before the network
                    // answers.
                    hideProgress();
                    // Page 1 replaces the data, so a refresh drops pages loaded earlier, and later
                    // pages append.
                    if(page == 1){
                        adapter.setNewData(EmoticonPackageBean.convert(rsp.list));
                    }else {
                        adapter.addData(EmoticonPackageBean.convert(rsp.list));
                    }
                }

                // For example, with page 3 of 3 loaded, 3 >= 3 stops further load-more requests.
                boolean trueEnd = currentPage >= totalPageCount;
                if(trueEnd){
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                return isSuccess;
            }
        });
    }
}
