/*
 * Shows a two-column grid of materials for one category, loading pages from the server and
 * inserting feed ads into each page. A category named 全部 is paged through MaterialCateRequest
 * keyed by the shared allType, and any other category through MaterialListRequest keyed by its
 * type. Both loaders feed applyResponse, which fills the adapter and, for network answers, asks
 * for ads from GDT first, then Toutiao, then the spin ads of SpinViewModel. The ad callbacks
 * append ads into the adStart–adEnd range that updateAdRange records for the page, retry once
 * through adRetried, and end the load cycle through finishRefresh. Pull-to-refresh, load-more and
 * a tap on the error view all re-enter the same page loaders, while lifecycle and visibility hooks
 * track stay time in ClickStat.
 */
package com.duowan.bi.tool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.ad.spin.SpinViewModel;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.biz.tool.listener.HomeMainBrowserScrollListener;
import com.duowan.bi.entity.MaterialCategory;
import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MaterialListRequest;
import com.duowan.bi.proto.MaterialCateRequest;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.NetTypeUtils;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.LogUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MaterialFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener, TTAdNative.FeedAdListener {
    /**
     * Static, so its value is shared by every instance of this fragment; it is written only when a
     * 全部 category starts, and it is read by the all-page request and by ad statistics.
     */
    private static String allType;

    private MaterialCategory category;
    private int fromFlag = 0;
    /**
     * Last page count from the server; it starts at 1, so before any answer arrives only page 1
     * can be requested.
     */
    private int totalPages = 1;
    private RecyclerView recyclerView;
    private MaterialCardRecyclerViewAdapter adapter;
    /**
     * Last page confirmed by a network answer; load-more asks for page + 1 and refresh resets it
     * to 1.
     */
    private int page = 1;
    private BiPtrFrameLayout ptrLayout;
    private MultiStatusView statusView;
    private HomeMainBrowserScrollListener scrollListener;
    /**
     * Ad slots wanted for the current page, set by whichever try method ran last in applyResponse
     * and reused by the retry paths.
     */
    private int adNum;
    //广点通广告
    private NativeExpressAD nativeExpressAD;
    /**
     * Code id the current nativeExpressAD was built with, compared in loadGdtAds to decide whether
     * that loader can be reused.
     */
    private String nativeExpressADCodeId;
    /**
     * Adapter positions bounding the page the pending ads belong to, set by updateAdRange and
     * passed to appendItems.
     */
    private int adStart;
    private int adEnd;
    /**
     * Reset to 0 on the first page and advanced by AdUtils.calcAdOffset each time a page asks for
     * ads, so it accumulates across the loaded pages.
     */
    private int adOffset = 0;
    /**
     * Keeps loadAllPage from overlapping requests; it is cleared by finishRefresh, by the network
     * answer, or whenever no ad request is left pending.
     */
    private boolean loading;
    private SpinViewModel spinViewModel;
    /**
     * True while the single fallback ad request is outstanding; each success resets it, so the
     * next page gets its own retry.
     */
    private boolean adRetried;

    /**
     * Registers on the spin ad LiveData of this fragment's SpinViewModel. A non-empty list is
     * appended into the current ad range. An empty or null list, on the first failure and with
     * network available, swaps the ad types in that range through AdUtils and falls back to
     * Toutiao with the default code id. That fallback passes isLoadMore as true, so existing ads
     * are kept.
     */
    private void observeSpinAds() {
        spinViewModel = ViewModelProviders.of(this).get(SpinViewModel.class);
        spinViewModel.getSpinAds().observe(this, spinAdEntityList -> {
            if (spinAdEntityList != null && !spinAdEntityList.isEmpty()) {
                adapter.appendItems(spinAdEntityList, false, adStart, adEnd);
                adRetried = false;
                finishRefresh();
            } else {
                if (!adRetried && NetTypeUtils.isNetworkAvailable(getContext())) {
                    AdUtils.replaceAdType(adapter.getData(), adStart, adEnd,5,4);
                    adRetried = true;
                    loadToutiaoAds(adNum, null, true);
                }
            }
        });
    }

    /**
     * Ends one load cycle: it clears the loading guard so loadAllPage can run again, and it stops
     * both the pull header and the load-more footer.
     */
    private void finishRefresh() {
        loading = false;
        ptrLayout.refreshComplete();
        adapter.loadMoreComplete();
    }

    @Override
    protected void initData() {
        // The arguments must carry a category, or the name check below throws; from_flag defaults
        // to 0.
        Bundle bundle = getArguments();
        category = (MaterialCategory) bundle.get("category");
        fromFlag = bundle.getInt("from_flag", 0);

        // The 全部 category uses its own request keyed by all_type from the arguments; the adapter
        // may not exist yet, so its stat page is set only when it does.
        if ("全部".equals(category.name)) {
            allType = bundle.getString("all_type");
            if (adapter != null) {
                adapter.setStatPage(allType);
            }
            loadAllPage(1);
        } else {
            loadCategoryPage(1);
        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        // When the view tag is an Integer, it is reported as the ad's position together with the
        // shared allType.
        Object tag = nativeExpressADView.getTag();
        if (tag instanceof Integer) {
            int position = (int) tag;
            StatisticsReporter.onEvent("FeedAdsClick", allType, String.valueOf(position));
        }
        StatisticsReporter.onEvent("MainListAdsClick", "GDT", AdUtils.getCodeId(2,adRetried));
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        StatisticsReporter.onEvent("MainListAdsExposure", "GDT", AdUtils.getCodeId(2,adRetried));
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // A detached fragment drops the result, and an empty list changes nothing.
        if (!isAdded()) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        LogUtil.debug("MaterialCardRecyclerViewAdapter 成功加载广点通广告：" + list.size() + "条");
        // adRetried is passed so the adapter knows whether this batch came from the retry; it is
        // reset afterwards so the next page starts with a fresh retry.
        adapter.appendItems(list, adRetried, adStart, adEnd);
        adRetried = false;
        finishRefresh();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending scroll statistics are flushed before the listener is detached, and then
        // ClickStat sends what it gathered.
        if (scrollListener != null && recyclerView != null) {
            scrollListener.flushStatistics();
            recyclerView.removeOnScrollListener(scrollListener);
        }
        ClickStat.report();
    }

    @Override
    public void onError(int code, String message) {
        // A Toutiao feed failure is reported under JRTT with the default code id. On the first
        // failure with network it retries once with codeIds null, so each slot uses
        // AdUtils.getCodeId(4, true). A second failure, or no network, ends the load cycle.
        StatisticsReporter.onPageEvent("MainListAdsError", allType, "JRTT", AdUtils.getDefaultCodeId(4));
        LogUtil.debug("MaterialCardRecyclerViewAdapter loadTTAD onError code:" + code + ",msg:" + message);
        if (!adRetried && NetTypeUtils.isNetworkAvailable(getContext())) {
            adRetried = true;
            loadToutiaoAds(adNum, null, true);
        } else {
            finishRefresh();
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        // Each slot in loadToutiaoAds is its own request with this listener, so this can run
        // several times for one page, appending one batch each time.
        if (!isAdded()) {
            return;
        }
        if (ads == null || ads.size() == 0) {
            return;
        }
        LogUtil.debug("成功加载头条广告：" + ads.size() + "条");
        adapter.appendItems(ads, adRetried, adStart, adEnd);
        adRetried = false;
        finishRefresh();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (!isAdded()) {
            return;
        }
        // On the first failure with network, GDT is retried once without clearing ad items.
        // adRetried is set first, so getCodeId(2, true) may return a different code id and make
        // loadGdtAds build a new loader.
        LogUtil.debug(String.format("广告加载失败，错误码：%d，错误信息：%s", adError.getErrorCode(), adError.getErrorMsg()));
        StatisticsReporter.onEvent("MainListNoAds", "GDT", AdUtils.getCodeId(2,adRetried));
        if (!adRetried && NetTypeUtils.isNetworkAvailable(getContext())) {
            adRetried = true;
            loadGdtAds(adNum, true);
        } else {
            finishRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stay time is tracked only while this page is the visible one, for example the current
        // tab.
        if (getUserVisibleHint()) {
            updateStayTime(false, false);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        StatisticsReporter.onEvent("MainListAdsRenderFail", "GDT", AdUtils.getCodeId(2,adRetried));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        StatisticsReporter.onEvent("MainListAdsRenderSuccess", "GDT", AdUtils.getCodeId(2,adRetried));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            updateStayTime(true, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While the fragment is resumed, becoming visible or hidden counts as a resume or pause
        // for stay time; when it is not resumed, onResume and onPause handle this instead.
        if (isResumed()) {
            updateStayTime(isVisibleToUser, true);
        }
    }

    @Override
    protected void initViews() {
        // Uses adapter, recyclerView, ptrLayout and statusView, so createView must have run first.
        observeSpinAds();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                dismissLoading();
                // Requests the page after the last one confirmed by the network; loadAllPage
                // ignores the call while a load is running.
                if ("全部".equals(category.name)) {
                    loadAllPage(page + 1);
                } else {
                    loadCategoryPage(page + 1);
                }
            }
        }, recyclerView);

        scrollListener = new HomeMainBrowserScrollListener(recyclerView, adapter);
        recyclerView.addOnScrollListener(scrollListener);

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                dismissLoading();
                // Refresh restarts from page 1, which also resets adOffset and clears ad items in
                // the loaders.
                page = 1;
                if ("全部".equals(category.name)) {
                    loadAllPage(page);
                } else {
                    loadCategoryPage(page);
                }
            }
        });
        statusView.setOnClickListener(v -> {
            // 2: error status
            if (statusView.getStatus() == 2) {
                // Retries the last confirmed page, which is still 1 if no page has loaded yet.
                if ("全部".equals(category.name)) {
                    loadAllPage(page);
                } else {
                    loadCategoryPage(page);
                }
            }
        });
    }

    /**
     * Loads one page of a plain category from the network only. Pages beyond totalPages end
     * load-more without a request; for example, with totalPages 3 and page 3 loaded, a request for
     * page 4 calls loadMoreEnd. The page parameter shadows the field, and the field is advanced
     * only by a successful network answer.
     */
    private void loadCategoryPage(int page) {
        if (page > totalPages) {
            adapter.loadMoreEnd();
            return;
        }
        boolean isLoadMore = page > 1;
        // A first-page load sets status 1 on the empty view and resets the footer.
        if (!isLoadMore) {
            statusView.setStatus(1);
            adapter.loadMoreComplete();
        }
        MaterialListRequest req = new MaterialListRequest(category.type, page);
        CachePolicy policy = CachePolicy.ONLY_NET;
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(final ProtoResponse response) {
                // Responses that arrive after the fragment has detached are dropped, because the
                // views below no longer belong to an attached page.
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                MaterialListRsp rsp = response.getResponse(MaterialListRequest.class);
                // Data is applied only for a non-negative result code with a parsed body, and
                // totalPages then follows the server.
                if (response.resultCode >= 0 && rsp != null) {
                    totalPages = rsp.totalPageCount;
                    applyResponse(rsp, response.dataFrom, page);
                }
                if (response.dataFrom == DataFrom.Net) {
                    if (response.resultCode >= 0) {
                        MaterialFragment.this.page = page;
                    }
                    adapter.loadMoreComplete();
                    ptrLayout.refreshComplete();
                    // Status 0 is set first and then replaced by the error status 2 for negative
                    // codes, with a network-specific message for NETWORK_ERROR.
                    statusView.setStatus(0);

                    if (response.resultCode < 0) {
                        statusView.setStatus(2);
                        if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力，点击重试");
                        } else {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                    }
                }
            }
        }, policy, req);
    }

    /**
     * Follows the same flow as loadCategoryPage for the 全部 category, plus the loading guard, so a
     * second call while one is in flight returns at once. Page 1 uses CACHE_NET, so the callback
     * can run twice: first with cached data applied without ads, then with the network answer.
     * Later pages use the network only.
     */
    private void loadAllPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        // loading is cleared on this early exit; otherwise every later load would return at the
        // guard.
        if (page > totalPages) {
            loading = false;
            adapter.loadMoreEnd();
            return;
        }
        boolean isLoadMore = page > 1;
        if (!isLoadMore) {
            statusView.setStatus(1);
            adapter.loadMoreComplete();
        }

        MaterialCateRequest req = new MaterialCateRequest(allType, page);
        CachePolicy policy = page <= 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;

        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(final ProtoResponse response) {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                MaterialListRsp rsp = response.getResponse(MaterialCateRequest.class);
                DataFrom from = response.dataFrom;

                if (response.resultCode >= 0 && rsp != null) {
                    totalPages = rsp.totalPageCount;
                    applyResponse(rsp, response.dataFrom, page);

                    // Only a network answer forces the scroll listener to report, so cached data
                    // is not counted.
                    if (from == DataFrom.Net) {
                        scrollListener.forceReport();
                    }
                }
                // Page number, paging state and status change only on the network answer, so a
                // cached first page never counts as loaded. page advances only when the code is not
                // an error.
                if (response.dataFrom == DataFrom.Net) {
                    if (response.resultCode >= 0) {
                        MaterialFragment.this.page = page;
                    }
                    adapter.loadMoreComplete();
                    ptrLayout.refreshComplete();
                    statusView.setStatus(0);
                    loading = false;

                    if (response.resultCode < 0) {
                        statusView.setStatus(2);
                        if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力，点击重试");
                        } else {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                    }
                }
            }
        }, policy, req);
    }

    /**
     * Builds the views that initViews later uses. The status view becomes the adapter's empty
     * view, with its loading and empty states placed 50dp below the top. Items are spaced 5dp
     * apart in a vertical two-column staggered grid.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        View view = View.inflate(getActivity(), R.layout.material_fragment_layout, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        ptrLayout = view.findViewById(R.id.fl_list_header);
        statusView = new MultiStatusView(getActivity());
        statusView.setStatus(1);
        statusView.setEmptyText("没有素材~");
        statusView.setErrorText("加载失败，点击重试");
        int progressTopMargin = 50;
        int topMarginPX = ScreenUtil.dip2px(getActivity(), progressTopMargin);
        statusView.setLoadingGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topMarginPX);
        statusView.setEmptyGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topMarginPX);

        adapter = new MaterialCardRecyclerViewAdapter(getActivity(), fromFlag, false);
        adapter.setEmptyView(statusView);
        int videoMargin = ScreenUtil.dip2px(getContext(), 5);
        adapter.setItemSpacing(videoMargin, videoMargin);

        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Cached data replaces the list with no ads and clears the loading guard. Network data asks
     * for ads in the order GDT, Toutiao, spin. Each try returns true once it has started a
     * request, so later sources are skipped. When none starts, loading is cleared here, since no
     * ad callback will clear it.
     */
    private void applyResponse(MaterialListRsp rsp, DataFrom from, int page) {
        boolean isLoadMore = page > 1;
        if (!isLoadMore) {
            adOffset = 0;
        }
        if (from == DataFrom.Cache) {
            adapter.setNewData(rsp.list);
            loading = false;
        } else if (from == DataFrom.Net) {
            if (!tryLoadGdtAds(rsp, isLoadMore)) {
                if (!tryLoadToutiaoAds(rsp, isLoadMore)) {
                    if (!trySpinAds(rsp, isLoadMore)) {
                        loading = false;
                    }
                }
            }
            // The range is taken before the page's items are added, so adStart lands on the first
            // new item; adding the items first would shift adStart past the page.
            updateAdRange(rsp, isLoadMore);
            if (isLoadMore) {
                adapter.addData(rsp.list);
            } else {
                adapter.setNewData(rsp.list);
            }
        }
    }

    /**
     * Slots come from the Toutiao code ids AdUtils finds in the page, and a null list counts as
     * zero. Returns true once a load has started, after adding this page's ad offset.
     */
    private boolean tryLoadToutiaoAds(MaterialListRsp rsp, boolean isLoadMore) {
        adNum = 0;
        if (rsp != null) {
            List<String> codeIds = AdUtils.getToutiaoCodeIds(rsp.list);
            if (codeIds != null) {
                adNum = codeIds.size();
            }
            if (adNum > 0) {
                loadToutiaoAds(adNum, codeIds, isLoadMore);
                //adOffset需要加上这一页前几个广告位的offset
                adOffset = AdUtils.calcAdOffset(adOffset, rsp.list);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets adNum from the GDT ad count in the page and starts a load when that count is positive.
     */
    private boolean tryLoadGdtAds(MaterialListRsp rsp, boolean isLoadMore) {
        adNum = AdUtils.getGdtAdCount(rsp.list);
        if (adNum > 0) {
            loadGdtAds(adNum, isLoadMore);
            //adOffset需要加上这一页前几个广告位的offset
            adOffset = AdUtils.calcAdOffset(adOffset, rsp.list);
            return true;
        }
        return false;
    }

    /**
     * Counts the spin ad ids in the page. When any exist, it asks the view model for 3 spin ads
     * whatever that count is, and the result arrives through observeSpinAds.
     */
    private boolean trySpinAds(MaterialListRsp rsp, boolean isLoadMore) {
        adNum = 0;
        if (rsp != null) {
            List<String> materialIds = AdUtils.getSpinAdIds(rsp.list);
            if (materialIds != null) {
                adNum = materialIds.size();
            }
            if (adNum > 0) {
                spinViewModel.loadSpinAds(3);
                //adOffset需要加上这一页前几个广告位的offset
                adOffset = AdUtils.calcAdOffset(adOffset, rsp.list);
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses one NativeExpressAD per code id, and a first page clears the adapter's ad items. It
     * requests ads only when more are wanted than the adapter has unloaded. On a first attempt
     * with none unloaded it asks for four times as many, capped at 10. For example, adNum 2 with
     * count 0 gives 8; adNum 3 with count 0 gives 12, capped to 10; adNum 3 with count 5 makes no
     * request and clears loading.
     */
    private void loadGdtAds(int adNum, boolean isLoadMore) {
        // Reused while the code id for the current retry state stays the same.
        String codeId = AdUtils.getCodeId(2, adRetried);
        if (nativeExpressAD == null || !TextUtils.equals(codeId, nativeExpressADCodeId)) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_GDT_APP_ID", codeId, this);
            nativeExpressADCodeId = codeId;
        }
        try {
            if (!isLoadMore) {
                adapter.clearAdItems();
            }
            int count = adapter.getUnloadedCount();
            LogUtil.debug("MaterialCardRecyclerViewAdapter needAdNum = " + adNum + ", AvailableGDTADCount() = " + count);
            if (adNum > count) {
                if (count == 0 && !adRetried) {
                    adNum *= 4;
                }
                adNum = adNum > 10 ? 10 : adNum;
                nativeExpressAD.loadAD(adNum);
                StatisticsReporter.onEvent("MainListAdsLoad", "GDT", AdUtils.getCodeId(2,adRetried));
            } else {
                loading = false;
            }
        } catch (Exception e) {
            loading = false;
        }
    }

    /**
     * Requests at most 3 Toutiao feed ads, one AdSlot per ad, each sized half the screen width
     * minus 8dp by 160dp. Slot i uses codeIds[i], or the last code id when the list is shorter, or
     * the default code id when the list is null or empty. For example, codeIds [a, b] with adNum 3
     * gives a, b, b.
     */
    private void loadToutiaoAds(int adNum, List<String> codeIds, boolean isLoadMore) {
        // An attached fragment is needed for the context passed to createAdNative.
        if (!isAdded()) {
            return;
        }
        try {
            if (!isLoadMore) {
                adapter.clearAdItems();
            }
            if (adNum > 3) {
                adNum = 3;
            }
            for (int i = 0; i < adNum; i++) {
                String codeId = null;
                if (codeIds != null && codeIds.size() > 0) {
                    if (i < codeIds.size()) {
                        codeId = codeIds.get(i);
                        LogUtil.debug("codeId = " + codeId);
                    } else {
                        codeId = codeIds.get(codeIds.size() - 1);
                    }
                }
                if (codeId == null) {
                    codeId = AdUtils.getCodeId(4, adRetried);
                }
                TTAdNative mTTAdNative = ToutiaoAdHelper.getAdManager().createAdNative(getContext());
                mTTAdNative.loadFeedAd(new AdSlot.Builder()
                                .setCodeId(codeId)
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize((ScreenUtil.getScreenWidth() / 2) - (ScreenUtil.dp2px(8)), ScreenUtil.dp2px(160))
                                .setAdCount(1)
                                .build(),
                        this
                );
                StatisticsReporter.onPageEvent("MainListAdsLoad", allType, "JRTT", codeId);
            }
        } catch (Exception e) {
            loading = false;
        }
    }

    /**
     * Computes the adapter positions the current page will occupy, and leaves them unchanged when
     * no ads were requested. For load-more with 20 items, one of them the load-more view, and a
     * 10-item page, adStart is 19 and adEnd is 28. A first page starts right after the header
     * views.
     */
    private void updateAdRange(MaterialListRsp rsp, boolean isLoadMore) {
        if (isLoadMore) {
            if (adNum > 0) {
                adStart = adapter.getItemCount() - adapter.getLoadMoreViewCount();
                adEnd = adStart + rsp.list.size() - 1;
            }
        } else {
            if (adNum > 0) {
                adStart = adapter.getHeaderLayoutCount();
                adEnd = adStart + rsp.list.size() - 1;
            }
        }
    }

    /**
     * ClickStat times are shared static fields. Example: a resume stamps resumeTime 1000, a pause
     * stamps startTime 4000, and the next resume adds 3000 to duration. When resetFlag is set, a
     * pause zeroes both stamps once instead, so the next resume adds nothing.
     */
    public void updateStayTime(boolean isResume, boolean isHint) {
        if (isResume) {
            // The span from the last resume to the last pause is added before resumeTime is
            // restamped; doing these steps in the other order would lose that span.
            ClickStat.duration += ClickStat.startTime - ClickStat.resumeTime;
            ClickStat.resumeTime = System.currentTimeMillis();
        } else {
            if(ClickStat.resetFlag) {
                ClickStat.startTime = 0L;
                ClickStat.resumeTime = 0L;
                ClickStat.resetFlag = false;
            } else {
                ClickStat.startTime = System.currentTimeMillis();
            }
        }
    }
}
