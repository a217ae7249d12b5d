/*
 * Shows the floating window's home page: a three-column grid of recommended emoticon packages
 * loaded page by page, with a horizontal strip of recently used packages and emoji as the grid's
 * header, above three entrance buttons. createView finds the views and registers for EventBus, and
 * initData then relies on those views to attach the adapter, pull-to-refresh and load-more, and to
 * start the first load. loadEmoticonPkgs sends each request, and its callback updates currentPage,
 * totalPages and the adapter rows. An EmoticonPkgChangeEvent saves the used item through
 * FloatWinDataHelper and rebuilds the strip, and clicks on grid items or history items open a
 * package through NewFloatWindowActivity.
 */
package com.duowan.bi.floatwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.EmoticonPkgChangeEvent;
import com.duowan.bi.entity.GetKbRecommendEmoticonListRsp;
import com.duowan.bi.entity.FloatWinEmojiBean;
import com.duowan.bi.entity.KbRecommendEmoticonPkg;
import com.duowan.bi.floatwindow.adapter.FloatWinRecommendEmoticonPkgAdapter;
import com.duowan.bi.floatwindow.view.FloatWinGridLayoutManager;
import com.duowan.bi.floatwindow.view.FloatWinHistoryEmojiLayout;
import com.duowan.bi.floatwindow.view.FloatWinHistoryEmoticonPkgLayout;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.KbRecommendEmoticonProto;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.InterceptHorizontalScrollView;
import com.duowan.bi.view.ptr.RecyclerViewPtrHandler;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatWinMainFragment extends FloatWindowBaseFragment implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener {
    private PtrClassicFrameLayout ptrLayout;
    private View emojiEntranceButton, searchEntranceButton, makeEntranceButton;
    private RecyclerView recyclerView;
    private FloatWinRecommendEmoticonPkgAdapter adapter;
    /**
     * Last page that loaded successfully; load-more asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Starts at 2 so the first load-more, for page 2, is not blocked by the page > totalPages
     * check before any response has set the real count.
     */
    private int totalPages = 2;
    private LinearLayout historyHeaderLayout;
    private LinearLayout historyLayout;
    private InterceptHorizontalScrollView historyScrollView;

    public static FloatWindowBaseFragment newInstance() {
        return new FloatWinMainFragment();
    }

    /**
     * Rebuilds the history strip from scratch from FloatWinDataHelper's stored history, so calling
     * it repeatedly never duplicates items.
     */
    private void refreshHistory() {
        historyLayout.removeAllViews();
        // Emoji items are 50x50dp squares and package items are 100x50dp, each with a 7dp right
        // margin; one params object of each kind is shared by all children of that kind.
        final int size = ScreenUtil.dip2px(getActivity(), 50.0F);
        final LinearLayout.LayoutParams originalItemParam = new LinearLayout.LayoutParams(size, size);
        originalItemParam.rightMargin = ScreenUtil.dip2px(getActivity(), 7.0F);
        ArrayList<FloatWinEmoticonPkgBean> historyList = FloatWinDataHelper.getAllPkgHistory();

        final LinearLayout.LayoutParams iconItemParam = new LinearLayout.LayoutParams(
                ScreenUtil.dip2px(getActivity(), 100.0F), ScreenUtil.dip2px(getActivity(), 50.0F));
        iconItemParam.rightMargin = ScreenUtil.dip2px(getActivity(), 7.0F);

        for (int i = 0; i < historyList.size(); i++) {
            final FloatWinEmoticonPkgBean bean = historyList.get(i);
            if (bean.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                // This local historyLayout shadows the field, so this.historyLayout is the
                // container and historyLayout is the new item view.
                FloatWinHistoryEmojiLayout historyLayout = new FloatWinHistoryEmojiLayout(getActivity());
                historyLayout.setData(bean);
                this.historyLayout.addView(historyLayout, originalItemParam);
                historyLayout.setOnClickListener(itemClickListener);
            } else {
                FloatWinHistoryEmoticonPkgLayout historyLayout = new FloatWinHistoryEmoticonPkgLayout(getActivity());
                historyLayout.setData(bean);
                this.historyLayout.addView(historyLayout, iconItemParam);
                historyLayout.setOnClickListener(itemClickListener);
            }
        }

        // The whole header is hidden when there is no history, so an empty strip takes no space
        // above the grid.
        if (this.historyLayout.getChildCount() > 0) {
            this.historyHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            this.historyHeaderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        emojiEntranceButton.setOnClickListener(this);
        searchEntranceButton.setOnClickListener(this);
        makeEntranceButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        recyclerView.setAdapter(adapter = new FloatWinRecommendEmoticonPkgAdapter(getActivity()));
        // Inflated with no parent because the adapter adds it as a header row, which gives the
        // strip its place in the grid.
        historyHeaderLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                .float_win_main_fragment_header_layout, null);
        historyScrollView = (InterceptHorizontalScrollView) historyHeaderLayout.findViewById(R.id.intercept_hsv);
        historyLayout = (LinearLayout) historyHeaderLayout.findViewById(R.id.history_layout);
        this.adapter.addHeaderView(historyHeaderLayout);
        ptrLayout.setPullToRefresh(true);
        // Pull-down reloads page 1 from the network only.
        ptrLayout.setPtrHandler(new RecyclerViewPtrHandler(recyclerView) {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // no pull-to-refresh while the history strip is being scrolled horizontally
                return super.checkCanDoRefresh(frame, content, header) && !historyScrollView.isIntercepting()
                        && isPreviewAllowed();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadEmoticonPkgs(LoadType.PULL_DOWN, 1);
            }
        });
        // The first load uses the cache-then-network policy and shows the loading bar.
        loadEmoticonPkgs(LoadType.FIRST_IN, 1);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadEmoticonPkgs(LoadType.PULL_UP, currentPage + 1);
            }
        }, recyclerView);
        adapter.setOnItemClickListener(this);
        // Fills the strip right away from saved history, without waiting for an event.
        refreshHistory();
    }

    @Override
    public void onClick(View v) {
        // Each entrance button calls showToast with its own string and records its own statistics
        // event.
        if (v == emojiEntranceButton) {
            showToast("frag_emoji_kb");
            StatisticsUtil2.onEvent("FWEmojiEntranceClick");
        } else if (v == searchEntranceButton) {
            showToast("frag_search");
            StatisticsUtil2.onEvent("FWSearchEntranceClick");
        } else if (v == makeEntranceButton) {
            showToast("frag_make");
            StatisticsUtil2.onEvent("FWOnekeyEntranceClick");
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in createView so the destroyed fragment stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EmoticonPkgChangeEvent event) {
        // History is redrawn even when the event carries no package.
        // The emoji keyboard posts the emoji itself, a package page posts its package.
        if (event.pkgBean instanceof FloatWinEmoticonPkgBean) {
            FloatWinDataHelper.saveHistory((FloatWinEmoticonPkgBean) event.pkgBean);
        } else if (event.pkgBean instanceof FloatWinEmojiBean) {
            FloatWinDataHelper.saveHistory(new FloatWinEmoticonPkgBean((FloatWinEmojiBean) event.pkgBean));
        }
        refreshHistory();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The callback can arrive after the fragment is detached, when there is no activity to
        // open the package in.
        if (getActivity() == null) {
            return;
        }
        StatisticsUtil2.onEvent("FWMainEmoticonPkgClick");
        // Adapter rows are recommended packages; each is wrapped as an official-type package bean
        // before it is opened.
        FloatWinEmoticonPkgBean bean = new FloatWinEmoticonPkgBean((KbRecommendEmoticonPkg) adapter.getItem
                (position), FloatWinEmoticonPkgBean.PKG_TYPE_OFFICIAL);
        ((NewFloatWindowActivity) getActivity()).openEmoticonPkg(bean, 0, false);
    }

    /**
     * Shared by every history item view; it reads the bean back from whichever view type was
     * clicked.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FloatWinEmoticonPkgBean data = null;
            if (v instanceof FloatWinHistoryEmojiLayout) {
                data = ((FloatWinHistoryEmojiLayout) v).getData();
            } else if (v instanceof FloatWinHistoryEmoticonPkgLayout) {
                data = ((FloatWinHistoryEmoticonPkgLayout) v).getData();
            }
            ((NewFloatWindowActivity) getActivity()).openEmoticonPkg(data, 0, false);
        }
    };

    @Override
    protected View[] getPreviewViews() {
        return new View[]{recyclerView};
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.float_win_main_fragment, null);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_pb);
        recyclerView = (RecyclerView) view.findViewById(R.id.fw_brv);
        emojiEntranceButton = view.findViewById(R.id.btn_emoji_entrance);
        searchEntranceButton = view.findViewById(R.id.btn_search_entrance);
        makeEntranceButton = view.findViewById(R.id.btn_make_entrance);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_layout);
        // Three columns per row in the package grid.
        recyclerView.setLayoutManager(new FloatWinGridLayoutManager(getActivity(), 3));
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Loads one page of recommended packages. FIRST_IN reads the cache and then the network, while
     * pull-down and load-more go to the network only. A pull-up past the known last page stops
     * load-more without a request: with totalPages 3 and currentPage 3, page 4 > 3 calls
     * loadMoreEnd and returns.
     */
    private void loadEmoticonPkgs(final LoadType loadType, final int page) {
        if (loadType == LoadType.FIRST_IN) {
            showLoadingBar();
        } else if (loadType == LoadType.PULL_UP && page > totalPages) {
            this.adapter.loadMoreEnd();
            return;
        }
        KbRecommendEmoticonProto.load(page, (loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET :
                CachePolicy.ONLY_NET), new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (getActivity() == null) {
                    return;
                }
                GetKbRecommendEmoticonListRsp rsp = response.getResponse(
                        KbRecommendEmoticonProto.class);
                int code = response.resultCode;
                DataFrom dataFrom = response.dataFrom;
                // A cache result is shown if usable, and a failed one is ignored because the
                // network answer follows.
                if (dataFrom == DataFrom.Cache) {
                    handleResponse(rsp, dataFrom, code);
                } else if (dataFrom == DataFrom.Net) {
                    if (!handleResponse(rsp, dataFrom, code)) {
                        // The error view with its retry is shown only when no rows are on screen,
                        // so a failed refresh keeps the old rows visible.
                        if (adapter.getData().size() <= 0) {
                            adapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorLayout.setVisibility(View.GONE);
                                    loadEmoticonPkgs(LoadType.PULL_DOWN, 1);
                                }
                            }));
                        }
                        // loadMoreFail lets the user retry the same page, and the other load types
                        // just clear the load-more state.
                        if (loadType == LoadType.PULL_UP) {
                            adapter.loadMoreFail();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }

                    // Runs on success and on failure, so the loading bar or the pull-down header
                    // never stays on screen.
                    if (loadType == LoadType.FIRST_IN) {
                        hideLoading();
                    } else if (loadType == LoadType.PULL_DOWN) {
                        ptrLayout.refreshComplete();
                    }
                }
            }

            // Returns true only when rsp and its list are present. On success it records the page
            // and its total count.
            private boolean handleResponse(GetKbRecommendEmoticonListRsp rsp, DataFrom dataFrom, int code) {
                boolean succ = rsp != null && rsp.list != null;
                if (succ) {
                    currentPage = page;
                    totalPages = rsp.totalPageCount;
                    hideLoading();
                    // Page 1 replaces the rows. Later pages are appended.
                    if (page == 1) {
                        adapter.setNewData(rsp.list);
                    } else {
                        adapter.addData(rsp.list);
                    }
                }

                // Runs even when the response failed, so it falls back to the previous page
                // numbers; e.g. page 2 of 2 succeeding gives 2 >= 2 and ends load-more.
                if (currentPage >= totalPages) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }

                return succ;
            }
        });
    }
}
