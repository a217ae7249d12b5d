/*
 * Shows the home tool page: a two-column staggered grid of material items under a category header,
 * with pull-to-refresh and paged load-more, and places ads inside each page fetched from the
 * network. loadData requests a page through ProtoRequest. bindData then puts the list into the
 * adapter and starts the first ad source the page needs, tried in the order GDT native express,
 * Toutiao feed, spin. updateRange records the adapter positions the new page covers, and the ad
 * callbacks insert loaded ads into that range and end the cycle through finishLoading. The
 * isLoading flag blocks overlapping page loads until a path clears it, and isFallback allows one
 * retry or a switch to Toutiao per cycle.
 */
package com.duowan.bi.biz.tool;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.ad.spin.SpinViewModel;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.biz.family.BiFamilyEntranceLayout;
import com.duowan.bi.biz.tool.adapter.ToolMainMaterialAdapter;
import com.duowan.bi.biz.tool.listener.HomeMainBrowserScrollListener;
import com.duowan.bi.biz.tool.view.ToolMainHeaderLayout;
import com.duowan.bi.doutu.DoutuLocalEditActivity;
import com.duowan.bi.ebevent.FamilyEntranceEvent;
import com.duowan.bi.ebevent.FlowImageEvent;
import com.duowan.bi.entity.ToolMainMaterialListRsp;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.ToolMainMaterialListRequest;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.NetTypeUtils;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.duowan.bi.utils.AppContextHolder;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens for both the GDT native express ads and the Toutiao feed ads, so callbacks from either
 * source read and change the same range and flag fields below.
 */
public class NewToolMainFragment extends BaseFragment implements BiMainActivity.TabClickListener,
        NativeExpressAD.NativeExpressADListener, TTAdNative.FeedAdListener {
    /**
     * Holds the header, the material items and the inserted ads; adRangeStart and adRangeEnd are
     * positions in this adapter.
     */
    private ToolMainMaterialAdapter adapter;
    private ViewGroup searchLayout; // 搜索框
    private RelativeLayout errorLayout; // 加载失败错误提示页

    private BiPtrFrameLayout ptrLayout;
    private RecyclerView recyclerView;
    private ToolMainHeaderLayout headerLayout;
    private BiFamilyEntranceLayout familyEntranceLayout;

    /**
     * Forced to report after network data is bound, and flushed and removed in onDestroy.
     */
    private HomeMainBrowserScrollListener scrollListener;

    // --------------------------------广点通广告部分---------------------------------------
    private NativeExpressAD nativeExpressAD;
    /**
     * Id the current nativeExpressAD was built with; requestGdtAd compares it with the id for the
     * current fallback state and builds a new loader when they differ.
     */
    private String nativeExpressADId;
    // 本页需要加载的广告总条数
    private int needAdCount;
    /**
     * Reset to 0 by bindData on fresh loads; otherwise advanced through AdUtils.getAdOffset for
     * each page that needs ads.
     */
    private int adOffset = 0;

    //单个ListData的下标范围
    private int adRangeStart;
    /**
     * Both bounds are inclusive. They change only when needAdCount is above zero, so a page
     * without ad slots keeps the previous range.
     */
    private int adRangeEnd;
    //是否处于兜底重试加载
    private boolean isFallback;
    //标识当前数据是否正在加载，默认为false，如果正在加载则为true
    private boolean isLoading;
    /**
     * Created by initSpinViewModel in initViews; spin ad results reach this fragment only through
     * its LiveData observer.
     */
    private SpinViewModel spinViewModel;

    /**
     * 当前列表加载分页参数最大总页数
     */
    private int totalPageCount = 2;

    /**
     * 当前列表加载分页参数当前页数
     */
    private int currentPage = 1;

    /**
     * Registers with EventBus before building views, paired with the unregister in onDestroy. The
     * adapter span count and the layout manager both use two columns. With
     * setHeaderAndEmpty(true), the header stays visible when the error layout is set as the empty
     * view.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        FragmentActivity activity = getActivity();
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.new_tool_main_fragment, null);
        ptrLayout = (BiPtrFrameLayout) findView(R.id.ptr_layout);
        recyclerView = (RecyclerView) findView(R.id.tool_main_brv);
        searchLayout = (ViewGroup) findView(R.id.search_layout);
        TextView searchET = (TextView) findView(R.id.keyword_et);
        searchET.setText("搜索素材");
        adapter = new ToolMainMaterialAdapter(activity, 0, recyclerView, getLifecycle());
        // The same 8dp pixel value is passed for both spacing arguments.
        int spaceWidth = ScreenUtil.dip2px(AppContextHolder.getAppContext(), 8.0F);
        adapter.setItemSpacing(spaceWidth, spaceWidth);
        adapter.setSpanCount(2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter.setHeaderAndEmpty(true);

        // Being an adapter header, it shifts material positions by getHeaderLayoutCount(), which
        // updateRange and the empty check in loadData rely on.
        headerLayout = new ToolMainHeaderLayout(activity);
        adapter.addHeaderView(headerLayout);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showFamilyEntrance();

        return rootView;
    }

    /**
     * Inflated once and reused. Returns null while the fragment has no activity. Its retry click
     * reloads the categories and page 1 as FIRST_IN, which uses the cache-then-net policy.
     */
    private RelativeLayout createErrorLayout() {
        if (errorLayout == null && getActivity() != null) {
            errorLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tool_main_error_layout, null);
            errorLayout.findViewById(R.id.error_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headerLayout.loadCategoryData();
                    loadData(LoadType.FIRST_IN, 1);
                }
            });
        }
        return errorLayout;
    }

    /**
     * Only turns the entrance visible, with true as the default when the preference is unset;
     * hiding is done by the FamilyEntranceEvent handler.
     */
    private void showFamilyEntrance() {
        familyEntranceLayout = (BiFamilyEntranceLayout) findView(R.id.bi_family_layout);
        if (PrefUtil.getBoolean(R.string.pref_key_show_bi_family_entrance, true)) {
            familyEntranceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The observer is tied to this fragment's lifecycle. A non-empty list is inserted into the
     * current range and clears the fallback flag. An empty or null list, on the first try and with
     * a network, switches the range to Toutiao ads. Otherwise the cycle just ends.
     */
    private void initSpinViewModel() {
        spinViewModel = ViewModelProviders.of(this).get(SpinViewModel.class);
        spinViewModel.getAdListData().observe(this, rewardADBeans -> {
            if (rewardADBeans != null && !rewardADBeans.isEmpty()) {
                adapter.addItems(rewardADBeans, false, adRangeStart, adRangeEnd);
                isFallback = false;
                finishLoading();
            } else if (!isFallback && NetTypeUtils.isNetworkAvailable(getContext())) {//激励广告没有返回广告数据，改为加载头条广告
                // Rewrites ad type 5 to 4 for items in the current range. The Toutiao request then
                // passes null ids and isLoadMore true, so existing items are kept and each slot
                // uses the fallback default id.
                AdUtils.replaceAdType(adapter.getData(), adRangeStart, adRangeEnd, 5, 4);
                isFallback = true;
                requestToutiaoAds(needAdCount, null, true);
            } else {
                finishLoading();
            }
        });
    }

    /**
     * Ends a load cycle: clears isLoading and stops both the pull-to-refresh and the load-more
     * indicators.
     */
    private void finishLoading() {
        isLoading = false;
        ptrLayout.refreshComplete();
        adapter.loadMoreComplete();
    }

    /**
     * initSpinViewModel must run before any page load, because loadSpinAds calls into
     * spinViewModel.
     */
    @Override
    protected void initViews() {
        initSpinViewModel();
        searchLayout.setOnClickListener((v) -> {
            ToolMainSearchActivity.start(getActivity(), null, 0);
            StatisticsUtil2.onEvent(getActivity(), "dtHomePageSearchClick");
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalPageCount 2 and currentPage 2, this asks for page 3, and
                // loadData sees 2 < 3 and ends load-more without a request.
                if (currentPage > totalPageCount) {
                    adapter.loadMoreEnd();
                } else {
                    loadData(LoadType.PULL_UP, currentPage + 1);
                }
            }
        }, recyclerView);

        // Pull-down reloads the header categories and page 1 as PULL_DOWN, which reads the cache
        // first and then the network.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                headerLayout.setAdapterScrolling();
                headerLayout.loadCategoryData();
                loadData(LoadType.PULL_DOWN, 1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is refused while the header reports scrolling; otherwise the default
                // check allows it only when the content can be pulled down.
                if (headerLayout.isScrolling()) {
                    return false;
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });

        headerLayout.setOnFlowImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts the event; this class has no handler for FlowImageEvent.
                EventBus.getDefault().post(new FlowImageEvent());
            }
        });

        scrollListener = new HomeMainBrowserScrollListener<ToolMainMaterialAdapter>(recyclerView, adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void initData() {
        // currentPage starts at 1, so the first load asks for page 1.
        headerLayout.loadCategoryData();
        loadData(LoadType.FIRST_IN, currentPage);
    }

    /**
     * Only FIRST_IN and PULL_DOWN count as fresh loads; every other type, including PULL_UP,
     * appends.
     */
    private boolean isLoadMore(LoadType loadType) {
        if (loadType == LoadType.FIRST_IN || loadType == LoadType.PULL_DOWN) return false;
        return true;
    }

    /**
     * Ignored while a load is in progress. A page beyond totalPageCount ends load-more without a
     * request. Fresh loads use CACHE_NET and appends use ONLY_NET, and the callback handles cache
     * and network deliveries in separate branches.
     */
    private void loadData(LoadType loadType, int page) {
        if (isLoading) return;
        if (totalPageCount < page) {
            adapter.loadMoreEnd();
            return;
        }
        isLoading = true;
        CachePolicy cachePolicy = CachePolicy.ONLY_NET;
        if (!isLoadMore(loadType)) {
            cachePolicy = CachePolicy.CACHE_NET;
        }

        ProtoRequest.create(hashCode(), new ToolMainMaterialListRequest(page))
                .execute(cachePolicy, new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        if (getActivity() == null) { // 没绑定UI了
                            return;
                        }
                        DataFrom dataFrom = response.dataFrom;
                        ToolMainMaterialListRsp rsp = response.getResponse(ToolMainMaterialListRequest.class);
                        // Needs a non-negative result code and a non-empty list. An empty page
                        // changes neither totalPageCount nor currentPage.
                        boolean loaded = response.resultCode >= 0 && rsp != null && rsp.list != null && rsp.list.size() > 0;
                        if (loaded) {
                            // The server value replaces the field, so the initial 2 only limits
                            // load-more before the first successful response.
                            totalPageCount = rsp.totalPageCount;
                            currentPage = page;
                            bindData(rsp, dataFrom, isLoadMore(loadType));
                            if (dataFrom == DataFrom.Net) {
                                scrollListener.forceReport();
                            }
                        }
                        // Cached data stops the indicators only when the adapter already has
                        // items, but always clears isLoading.
                        if (dataFrom == DataFrom.Cache) {
                            if (adapter.getItemCount() > 0) {
                                adapter.loadMoreComplete();
                                ptrLayout.refreshComplete();
                            }
                            isLoading = false;
                        } else if (dataFrom == DataFrom.Net) {
                            // A pull-up with no parsed response marks load-more as failed; any
                            // other network result completes load-more.
                            if (loadType == LoadType.PULL_UP && rsp == null) {
                                adapter.loadMoreFail();
                                isLoading = false;
                            } else {
                                adapter.loadMoreComplete();
                            }
                            ptrLayout.refreshComplete();
                            // When the page loaded, isLoading stays set here and is cleared later
                            // by bindData or by the ad callbacks.
                            if (!loaded) {
                                isLoading = false;
                            }
                            // Only the header is left, for example 1 item with 1 header gives 0,
                            // so the error layout becomes the empty view and the load ends.
                            if (adapter.getItemCount() - adapter.getHeaderLayoutCount() == 0) {
                                adapter.setEmptyView(createErrorLayout());
                                isLoading = false;
                            }
                        }
                    }
                });
    }

    /**
     * Cached pages are shown without ads. For network pages the ad sources are tried in order, and
     * the first one that returns true owns the cycle. If none needs ads, isLoading is cleared
     * here. updateRange runs before the list is added, so on append the range starts at the old
     * item count.
     */
    private void bindData(ToolMainMaterialListRsp rsp, DataFrom dataFrom, boolean isLoadMore) {
        if (!isLoadMore) adOffset = 0;
        if (dataFrom == DataFrom.Cache) {
            adapter.setNewData(rsp.list);
            isLoading = false;
        } else if (dataFrom == DataFrom.Net) {
            if (!loadGdtAds(rsp, isLoadMore)) {
                if (!loadToutiaoAds(rsp, isLoadMore)) {
                    if (!loadSpinAds(rsp, isLoadMore)) {
                        isLoading = false;
                    }
                }
            }
            //更新广告所在位置
            updateRange(rsp, isLoadMore);
            if (isLoadMore) {
                adapter.addData(rsp.list);
            } else {
                adapter.setNewData(rsp.list);
            }
        }
    }

    /**
     * needAdCount becomes the number of spin ad ids in the page. The result arrives later through
     * the spinViewModel observer.
     */
    private boolean loadSpinAds(ToolMainMaterialListRsp rsp, boolean isLoadMore) {
        needAdCount = 0;
        if (rsp != null) {
            List<String> spinStoreIds = AdUtils.getSpinAdIds(rsp.list);
            if (spinStoreIds != null) {
                needAdCount = spinStoreIds.size();
            }
            if (needAdCount > 0) {
                spinViewModel.loadAds(3);
                adOffset = AdUtils.getAdOffset(adOffset, rsp.list);
                return true;
            }
        }
        return false;
    }

    /**
     * needAdCount comes from AdUtils.getGdtAdCount. When it is above zero, the request starts and
     * adOffset advances past this page.
     */
    private boolean loadGdtAds(ToolMainMaterialListRsp rsp, boolean isLoadMore) {
        needAdCount = AdUtils.getGdtAdCount(rsp.list);
        if (needAdCount > 0) {
            requestGdtAd(needAdCount, isLoadMore);
            adOffset = AdUtils.getAdOffset(adOffset, rsp.list);
            return true;
        }
        return false;
    }

    /**
     * Fresh loads clear the ads the adapter held before. No request is made when enough ads
     * remain. When none remain on the first try, four times the need is asked for, capped at 10.
     * For example, a need of 2 asks for 8, a need of 3 asks for 10, and a need of 3 with 1
     * remaining asks for 3.
     */
    private void requestGdtAd(int adCount, boolean isLoadMore) {
        // Reused while the ad id for the current fallback state stays the same.
        String adId = AdUtils.getAdId(2, isFallback);
        if (nativeExpressAD == null || !adId.equals(nativeExpressADId)) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            nativeExpressAD = new NativeExpressAD(getContext(), adSize, "GDT_APP_ID", adId, this);
            nativeExpressADId = adId;
        }
        try {
            if (!isLoadMore) {
                adapter.clearItems();
            }

            int availableCount = adapter.countRemainingAds();
            LogUtil.debug((Object) ("ToolMainMaterialAdapter needAdNum = " + adCount + ", AvailableGDTADCount() = " + availableCount));
            if (adCount > availableCount) {
                if (availableCount == 0 && !isFallback) {
                    adCount = adCount * 4;
                }

                if (adCount > 10) {
                    adCount = 10;
                }
                nativeExpressAD.loadAD(adCount);
                StatisticsReporter.onEvent("MainListAdsLoad", "GDT", AdUtils.getAdId(2, isFallback));
            } else {
                isLoading = false;
            }
        } catch (Exception e) {
            // A failure while building or loading the request ends the loading state.
            isLoading = false;
        }
    }


    /**
     * Ignored once the fragment is detached. The first failure, with a network, marks the fallback
     * and requests again with isLoadMore true, so nothing is cleared; the new fallback id may
     * rebuild the loader. A second failure, or no network, ends the cycle.
     */
    @Override
    public void onNoAD(AdError adError) {

        if (!isAdded()) return;

        String msg = String.format(
                "广告加载失败，错误码：%d，错误信息：%s", adError.getErrorCode(), adError.getErrorMsg());
        LogUtil.debug((Object) msg);
        StatisticsReporter.onEvent("MainListNoAds", "GDT", AdUtils.getAdId(2, isFallback));

        if (!isFallback && NetTypeUtils.isNetworkAvailable(getContext())) { //广点通加载失败时重试一次
            isFallback = true;
            requestGdtAd(needAdCount, true);
        } else {
            finishLoading();
        }

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        if (!isAdded()) return;
        // An empty result returns before finishLoading.
        if (adList == null || adList.size() == 0) return; //加载成功0条->不处理
        LogUtil.debug((Object) ("ToolMainMaterialAdapter 成功加载广点通广告：" + adList.size() + "条"));

        // Ads go into the range of the last page, and the flag passed is the one in force for this
        // request.
        adapter.addItems(adList, isFallback, adRangeStart, adRangeEnd);
        isFallback = false;
        finishLoading();
    }

    /**
     * Render and exposure callbacks only report events tagged with the ad id for the current
     * fallback state.
     */
    @Override
    public void onRenderFail(NativeExpressADView adView) {
        StatisticsReporter.onEvent("MainListAdsRenderFail", "GDT", AdUtils.getAdId(2, isFallback));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        StatisticsReporter.onEvent("MainListAdsRenderSuccess", "GDT", AdUtils.getAdId(2, isFallback));
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        StatisticsReporter.onEvent("MainListAdsExposure", "GDT", AdUtils.getAdId(2, isFallback));
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        // When the ad view carries an Integer tag, that value is also reported as a FeedAdsClick
        // event.
        Object adTag = adView.getTag();
        if (adTag instanceof Integer) {
            StatisticsReporter.onEvent("FeedAdsClick", "MAIN", String.valueOf(((Integer) adTag).intValue()));
        }
        StatisticsReporter.onEvent("MainListAdsClick", "GDT", AdUtils.getAdId(2, isFallback));
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    /**
     * needAdCount becomes the number of Toutiao code ids in the page. Those ids are passed on, so
     * the requests use the page's own code ids.
     */
    private boolean loadToutiaoAds(ToolMainMaterialListRsp rsp, boolean isLoadMore) {
        needAdCount = 0;
        if (rsp != null) {
            List<String> toutiaoApids = AdUtils.getToutiaoCodeIds(rsp.list);
            if (toutiaoApids != null) {
                needAdCount = toutiaoApids.size();
            }
            if (needAdCount > 0) {
                requestToutiaoAds(needAdCount, toutiaoApids, isLoadMore);
                adOffset = AdUtils.getAdOffset(adOffset, rsp.list);
                return true;
            }
        }
        return false;
    }

    /**
     * At most 3 requests are sent, each for one ad. The i-th request uses the i-th id, the last id
     * once the list runs out, or the default id for the current fallback state when no ids are
     * given. For example, ids [a, b] with 3 needed send a, b, b.
     */
    private void requestToutiaoAds(int totalADNum, List<String> toutiaoIds, boolean isLoadMore) {
        if (!isAdded()) return;

        try {
            if (!isLoadMore) {
                adapter.clearItems();
            }
            if (totalADNum > 3) {
                totalADNum = 3;
            }
            for (int i = 0; i < totalADNum; i++) {
                String apid = null;
                if (toutiaoIds != null && toutiaoIds.size() > 0) {
                    if (i < toutiaoIds.size()) {
                        apid = toutiaoIds.get(i);
                        LogUtil.debug((Object) ("codeId = " + apid));
                    } else {
                        apid = toutiaoIds.get(toutiaoIds.size() - 1);
                    }
                }
                if (apid == null) {
                    apid = AdUtils.getAdId(4, isFallback);
                }
                // The requested image is half the screen width minus 8dp wide and 160dp high. Each
                // request reports back to this fragment separately.
                ToutiaoAdHelper.getAdManager().createAdNative(getContext()).loadFeedAd(new AdSlot.Builder()
                        .setCodeId(apid)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(ScreenUtil.getScreenWidth() / 2 - ScreenUtil.dip2px(8.0F), ScreenUtil.dip2px(160.0F))
                        .setAdCount(1)
                        .build(), this);

                StatisticsReporter.onEvent("MainListAdsLoad", "Main", "JRTT", apid);
            }
        } catch (Exception e) {
            isLoading = false;
        }
    }

    /**
     * 更新广告在list中的范围
     *
     * @param rsp
     * @param isLoadMore
     */
    private void updateRange(ToolMainMaterialListRsp rsp, boolean isLoadMore) {
        // On append, the range starts at the item count minus the load-more footer, which is where
        // the new page will begin. Example: 25 items, 1 footer and 20 new items give 24 to 43. On
        // a fresh load it starts after the header: 1 header and 20 items give 1 to 20.
        if (isLoadMore) {
            if (needAdCount > 0) {
                adRangeStart = adapter.getItemCount() - adapter.getLoadMoreViewCount();
                adRangeEnd = adRangeStart + rsp.list.size() - 1;
            }
        } else {
            if (needAdCount > 0) {
                adRangeStart = adapter.getHeaderLayoutCount();
                adRangeEnd = adRangeStart + rsp.list.size() - 1;
            }
        }
    }

    @Override
    protected void onVisible() {
        // The category adapter is reset only when the header is attached to a window.
        if (headerLayout != null && headerLayout.isAttachedToWindow()) {
            headerLayout.resetCategoryAdapter();
        }
    }

    @Override
    public void tabOnClick(View view) {
        // Scrolls to the top first, then autoRefresh runs the pull-down load through the
        // PtrHandler.
        recyclerView.scrollToPosition(0);
        ptrLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scroll statistics are flushed before the listener is removed; EventBus is unregistered
        // to match the register in createView.
        if (scrollListener != null && recyclerView != null) {
            scrollListener.flushStatistics();
            recyclerView.removeOnScrollListener(scrollListener);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(FamilyEntranceEvent event) {
        // Shows or hides the entrance and stores the choice, so showFamilyEntrance uses it the
        // next time the view is created.
        if (event != null && familyEntranceLayout != null) {
            familyEntranceLayout.setVisibility(event.show ? View.VISIBLE : View.GONE);
            PrefUtil.putBoolean(R.string.pref_key_show_bi_family_entrance, event.show);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 相册选取结果
        if (requestCode == 10086) {
            List<LocalResource> taskList = ResourceSelectorAPI.parseResult(resultCode, data);
            if (taskList != null && taskList.size() > 0) {
                LocalResource localResource = taskList.get(0);
                DoutuLocalEditActivity.start(getActivity(), localResource.path);
            }
        }
    }

    /**
     * Each failed Toutiao request lands here. The first failure, with a network, marks the
     * fallback and retries with the default fallback id without clearing items. Later failures, or
     * no network, end the cycle.
     */
    @Override
    public void onError(int code, String msg) {
        StatisticsReporter.onEvent("MainListAdsError", "Main", "JRTT", AdUtils.getAdId(4, isFallback));
        LogUtil.debug((Object) ("ToolMainMaterialAdapter loadTTAD onError code:" + code + ",msg:" + msg));
        if (!isFallback && NetTypeUtils.isNetworkAvailable(getContext())) { //头条广告加载失败时重试一次
            isFallback = true;
            requestToutiaoAds(needAdCount, null, true);
        } else {
            finishLoading();
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {

        if (!isAdded()) return;
        // An empty result returns before finishLoading.
        if (list == null || list.size() == 0) return; //加载成功0条->不处理
        LogUtil.debug((Object) ("ToolMainMaterialAdapter 成功加载头条广告：" + list.size() + "条"));

        // Each successful Toutiao request inserts its ads into the current range and ends the
        // cycle, so the first one to arrive clears isFallback for later callbacks.
        adapter.addItems(list, isFallback, adRangeStart, adRangeEnd);
        isFallback = false;
        finishLoading();
    }
}
