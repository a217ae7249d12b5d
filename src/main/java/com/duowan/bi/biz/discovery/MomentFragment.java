/*
 * Shows a paged, pull-to-refresh list of community moments for one tab type, with an optional
 * banner header and feed ads mixed in. loadData requests a page starting at beginId.
 * showMomentList merges that page through the DataCachePolicy and moves beginId to the server's
 * next id; a negative id ends load-more. Pull, retry and scrollToTop reset beginId to 0. For type
 * 0, each network page gets ad slot ids from AdUtils, which are queued in pendingAdIds and paired
 * in order with the ads delivered to onFeedAdLoad. New posts arrive over EventBus as
 * CommunityRefreshEvent and go to the head of the list, and scroll state goes out as
 * DiscoverTabEvent 10 or 11.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BiApplication;
import com.duowan.bi.R;
import com.duowan.bi.ad.toutiao.FeedAdManager;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.biz.discovery.adapter.ExtendedMomentAdapter;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.discovery.other.DataCachePolicy;
import com.duowan.bi.biz.discovery.other.DefaultMomentDataPolicy;
import com.duowan.bi.biz.discovery.other.NotifyShouldCheckDiscoveryTabState;
import com.duowan.bi.biz.discovery.other.PendingPost;
import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.ebevent.DiscoverTabEvent;
import com.duowan.bi.entity.MainBanner;
import com.duowan.bi.me.phoneverification.PhoneVerifyHelper;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.BannerRequest;
import com.duowan.bi.proto.request.MomentListRequest;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.tool.view.ToolBannerLayout;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.Banner;
import com.duowan.bi.wup.ZB.BannerRsp;
import com.duowan.bi.wup.ZB.MomComment;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/// 社区动态
public class MomentFragment extends BiLazyFragment implements NotifyShouldCheckDiscoveryTabState, TTAdNative.FeedAdListener {

    /**
     * These views are assigned in createView, and the listeners and loaders below assume they are
     * set.
     */
    BiPtrFrameLayout ptrFrame;
    RecyclerView recyclerView;
    ToolBannerLayout bannerLayout;
    MultiStatusView statusView;
    ViewGroup loginTipView;
    View loginButton;
    TextView refreshTipView;

    ExtendedMomentAdapter adapter;

    /**
     * Holds -2 until initData reads it from the arguments, with -1 as the default. Type 0 turns on
     * cache substitution, the refresh tip, ads and tab events. Type 5 shows a login prompt instead
     * of loading while logged out.
     */
    int type = -2;
    /**
     * The paging cursor sent with each MomentListRequest. A value of 0 or less makes the next
     * response replace the list, a positive value makes it append, and a negative value stored
     * from a response ends load-more.
     */
    long beginId = 0;
    /**
     * This default is replaced in initData when the arguments carry a policy.
     */
    DataCachePolicy dataPolicy = new DefaultMomentDataPolicy();

    ArrayList<MainBanner> banners;                          //头部广告
    /**
     * adCount is the number of ad slots computed for the latest network page. feedCount adds up
     * the slots placed so far and is passed to AdUtils.computeAdSlots. removeExpiredAds subtracts
     * the latest adCount from it, clamping at 0.
     */
    private int adCount;                                    //头条信息流广告
    private long feedCount;

    public static MomentFragment newInstance(int type) {
        return newInstance(type, new DefaultMomentDataPolicy());
    }

    /**
     * The policy travels through the arguments as a Serializable, so any implementation passed
     * here must be serializable. initData reads it back.
     */
    public static MomentFragment newInstance(int type, DataCachePolicy policy) {
        MomentFragment fragment = new MomentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putSerializable("extra_policy", policy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.moment_fragment, null);
        ptrFrame = root.findViewById(R.id.pull_to_refresh_framelayout);
        recyclerView = root.findViewById(R.id.recycler_view);
        refreshTipView = root.findViewById(R.id.tv_refresh_tip);
        // The login prompt is inflated on its own and swapped in as the adapter's empty view for
        // type 5 when no user is logged in.
        loginTipView = (ViewGroup) inflater.inflate(R.layout.goto_login_layout, null);
        loginButton = loginTipView.findViewById(R.id.error_button_1);
        // statusView serves as the adapter's empty view. The click handler only treats status 2 as
        // retryable, and loadData sets status 1 before each request.
        statusView = new MultiStatusView(getActivity());
        statusView.setStatus(1);
        statusView.setEmptyText("暂无内容~");
        statusView.setErrorText("加载失败，点击重试");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The check stops a repeated createView from registering twice. Unregistering happens only
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    @Override
    protected void initData() {
        if (getActivity() == null)
            return;
        // getArguments() is assumed non-null, which holds for fragments built through newInstance.
        beginId = 0;
        type = getArguments().getInt("extra_type", -1);
        if (getArguments().getSerializable("extra_policy") != null) {
            dataPolicy = (DataCachePolicy) getArguments().getSerializable("extra_policy");
        }
        // The adapter must exist before the empty-view setup below and before loadData, since both
        // use it.
        initAdapter();
        if (type == 5) {
            statusView.setEmptyImage(R.drawable.img_user_dont_saved_edit);
            statusView.setEmptyText("空空如也，关注其他小伙伴试试吧");
        } else if (type == 99990000) {
            statusView.setEmptyImage(R.drawable.img_user_dont_saved_edit);
            statusView.setEmptyText("快去社区点赞吧~");
        }
        // For type 5 while logged out, no request is sent here. onResume triggers the refresh once
        // the user has logged in.
        if (type == 5 && !UserModel.isLogined()) {
            adapter.setEmptyView(loginTipView);
            loginTipView.setVisibility(View.VISIBLE);
        } else {
            loadData(CachePolicy.CACHE_NET, false);
            loadBanner();
        }
    }

    @Override
    protected void initListener() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is blocked while the type 5 login prompt is showing.
                if (type == 5 && !UserModel.isLogined())
                    return false;
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the cursor makes the response replace the list. ONLY_NET skips the
                // cache for a manual refresh.
                beginId = 0;
                loadData(CachePolicy.ONLY_NET, false);
                loadBanner();
            }
        });

        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error status 2 retries; taps in any other state do nothing.
                if (statusView.getStatus() == 2) {
                    beginId = 0;
                    loadData(CachePolicy.ONLY_NET, false);
                    loadBanner();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewerLauncher.launchLogin(MomentFragment.this.getContext());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != adapter)
            adapter.release();
        // FeedAdManager is a shared singleton, and its stored ads are cleared when this fragment
        // is destroyed.
        FeedAdManager.getInstance().clearFeedAds();
        // Uses the same tag that request builds, so only this instance's requests are cancelled.
        WupMaster.cancel(hashCode() + MomentFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reports the tab state for type 0. postRefreshEvent turns 11 into 10
        // unless the adapter has reached its last position.
        if (type == 0 && isVisibleToUser) {
            postRefreshEvent(11);
        }
    }

    @Override
    protected void request(ProtoCallback callback, CachePolicy cachePolicy, WupRequest... requests) {
        // The tag combines this instance's hashCode with the class name, which lets onDestroy
        // cancel exactly these requests.
        WupMaster.create(hashCode() + MomentFragment.class.getName(), requests).execute(cachePolicy, callback);
    }

    void loadData(CachePolicy policy, final boolean isLoadMore) {
        statusView.setStatus(1);
        final CachePolicy finalPolicy = policy;
        ProtoCallback callback = new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                try {
                    // Any exception from finishing the refresh or load-more indicators is printed
                    // and ignored, so the rest of the response is still handled.
                    ptrFrame.refreshComplete();
                    adapter.loadMoreComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (getActivity() == null)
                    return;
                // The adapter is rebuilt if it is missing, so the code below can use it.
                if (adapter == null)
                    initAdapter();
                // Under CACHE_NET the cached page sets beginId to its next id, for example 120.
                // Resetting to 0 when the network response follows makes that response replace the
                // cached list rather than be appended as page two.
                if (finalPolicy == CachePolicy.CACHE_NET && response.getDataFrom() == DataFrom.Net) {
                    beginId = 0;
                }
                int code = response.getResultCode(MomentListRequest.class);
                MomentListRsp rsp = response.getResponse(MomentListRequest.class);
                // For type 0, a cache hit shows the body kept by dataPolicy instead of the one in
                // the response. AdUtils.processCachedMoments runs on it only for the first cache
                // hit, which the firstCache flag tracks.
                if (DataFrom.Cache == response.getDataFrom() && type == 0) {
                    MomentListRsp cacheData = dataPolicy.getCacheData();
                    if (null != cacheData) {
                        if (firstCache) {
                            AdUtils.processCachedMoments(cacheData);
                            firstCache = false;
                        }
                        rsp = cacheData;
                    }
                }
                // A negative code or a missing body counts as failure. Cache failures change
                // nothing, so only network results move the status view.
                if (code >= 0 && rsp != null) {
                    if (DataFrom.Net == response.getDataFrom()) {
                        statusView.setStatus(0);
                        // The tip only appears for a first page of type 0, not for load-more
                        // pages.
                        if (beginId <= 0 && type == 0) {
                            showRefreshTip(rsp.vMomCom != null ? rsp.vMomCom.size() : 0);
                        }
                        if (type == 0) {
                            // Ads are planned before showMomentList runs, from feedCount and the
                            // new page. insertAds queues the slot ids and requests that many ads.
                            insertAds(rsp);
                        }
                    }
                    showMomentList(rsp, response.getDataFrom());
                } else {
                    if (DataFrom.Net == response.getDataFrom()) {
                        statusView.setStatus(2);
                        if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力~~");
                        } else {
                            if (!isViewDestroyed()) {
                                statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                                statusView.setErrorText("加载失败，点击重试");
                            }
                        }
                        // Only a load-more request marks its footer as failed.
                        if (isLoadMore)
                            adapter.loadMoreFail();
                        // This replaces the error text set just above for a logged-out type 5 tab.
                        if (type == 5 && !UserModel.isLogined())
                            statusView.setErrorText("未登录");
                    }
                }

                // After each network response, a post held in PendingPost is passed to
                // onEventMainThread on the UI thread. That handler clears PendingPost when it
                // consumes the same event.
                if (response.getDataFrom() == DataFrom.Net) {
                    if (PendingPost.getPendingEvent() != null) {
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onEventMainThread(PendingPost.getPendingEvent());
                            }
                        });
                    }
                }
            }
        };

        // The request reads beginId at call time, so a reset must come before loadData.
        MomentListRequest request = new MomentListRequest(beginId, type);
        request(callback, policy, request);
    }

    void loadBanner() {
        BannerRequest request = new BannerRequest();
        ProtoCallback callback = new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // A null response is logged and dropped, and a negative code keeps the current
                // banner. A non-negative code with no body still reaches updateBanner, which then
                // removes the header.
                if (null == response) {
                    LogUtil.log("加载失败，点击重试");
                    return;
                }
                int code = response.getResultCode(BannerRequest.class);
                BannerRsp rsp = response.getResponse(BannerRequest.class);
                if (code < 0) {
                    return;
                }
                updateBanner(rsp);

            }
        };
        // Banners are always fetched from the network, never served from cache.
        request(callback, CachePolicy.ONLY_NET, request);
    }

    void updateBanner(BannerRsp rsp) {
        Context context = getContext();
        if (context == null)
            return;
        if (rsp != null && rsp.mBanners != null) {
            // mBanners is looked up by tab type, and entries whose iTabId differs from type are
            // filtered out again. If all are filtered, banners ends up empty and the header is
            // removed below.
            ArrayList<Banner> dbs = rsp.mBanners.get(type);
            if (dbs != null && dbs.size() > 0) {
                banners = new ArrayList<>();
                for (Banner b : dbs) {
                    if (b.iTabId == type) {
                        MainBanner mb = new MainBanner();
                        mb.img = b.sPicUrl;
                        mb.text = "";
                        mb.url = b.sJumpUrl;
                        banners.add(mb);
                    }
                }
            } else {
                banners = null;
            }
        } else {
            banners = null;
        }
        if (banners != null && banners.size() > 0) {
            // The header is created once and reused. Its height is 27% of the screen width, for
            // example 1080 px wide gives (int) 291.6 = 291 px.
            if (bannerLayout == null) {
                bannerLayout = (ToolBannerLayout) LayoutInflater.from(context).inflate(R.layout.moment_banner_layout, null, false);
                int bannerHeight = (int) (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) * 0.27);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bannerHeight);
                bannerLayout.setLayoutParams(lp);
                adapter.addHeaderView(bannerLayout);
            }
            bannerLayout.setBanners(banners, 2);
            bannerLayout.setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is turned off while the banner pager is being dragged or
                    // settling, so a horizontal swipe is not taken as a pull. It is turned back on
                    // once the pager is idle.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                        ptrFrame.setEnabled(false);
                    } else {
                        ptrFrame.setEnabled(true);
                    }
                }
            });
            bannerLayout.setUmengReportAction(new ToolBannerLayout.UmengReportAction() {
                @Override
                public void onReport(Context context, MainBanner banner) {
                    StatisticsUtil2.onEvent(context, "DiscoveryBannerClick", banner.url);
                }
            });
        } else {
            if (bannerLayout != null) {
                // This removes every header view, not just the banner. Nulling bannerLayout makes
                // the next non-empty response build it again.
                adapter.removeAllHeaderView();
                bannerLayout = null;
            }
        }
    }

    private void initAdapter() {
        // This can also run from loadData's callback if the adapter is missing. Every call creates
        // a fresh adapter and installs it on the recycler.
        adapter = new ExtendedMomentAdapter(getContext(), type);
        adapter.setEmptyView(statusView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more always goes to the network. It appends because showMomentList has
                // moved beginId past 0 by then.
                loadData(CachePolicy.ONLY_NET, true);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);

        if (type == 0 ) {
            // Only for type 0, this adapter click handler scrolls to the top, which also starts a
            // refresh, and records a statistics event.
            adapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                    StatisticsUtil2.onEvent(getContext(), "CommunityLastPositionClick");
                }
            });
        }

        if (type == 0 ) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Each time type 0 stops scrolling, the tab state is reported again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        postRefreshEvent(11);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    protected void showMomentList(MomentListRsp rsp, DataFrom from) {
        // getShowData receives false for a first page and true for later pages, and the policy
        // decides how rsp combines with the current data.
        if (beginId <= 0) {
            adapter.setNewData(dataPolicy.getShowData(from, false, adapter.getData(), rsp));
        } else {
            adapter.setNewData(dataPolicy.getShowData(from, true, adapter.getData(), rsp));
        }
        if (rsp != null)
            beginId = rsp.lNextBeginId;
        // A negative next id from the server shows the end footer and stops further load-more
        // requests.
        if (beginId < 0) {
            adapter.loadMoreEnd();
        }
    }

    public void scrollToTop() {
        // Does nothing when the list is empty. Otherwise it jumps to the top and starts an
        // automatic pull, whose onRefreshBegin resets beginId and reloads, then reports state 10.
        if (adapter == null)
            return;
        if (adapter.getData().size() > 0) {
            recyclerView.scrollToPosition(0);
            ptrFrame.autoRefresh();
            postRefreshEvent(10);
        }
    }

    @Override
    public void onShouldCheckDiscoveryTabState(int currentPosition) {
        // Only the type 0 fragment reports. A position of 10 passes 10 through, and any other
        // value asks for 11, which postRefreshEvent may still turn into 10.
        if (type == 0) {
            if (currentPosition == 10) {
                postRefreshEvent(10);
            } else {
                postRefreshEvent(11);
            }
        }
    }

    // Posts state 11 only when the adapter reports its last position reached, otherwise 10
    private void postRefreshEvent(int pos) {
        if (pos == 11 && hasLoadedData()) {
            EventBus.getDefault().post(new DiscoverTabEvent(11));
        } else {
            EventBus.getDefault().post(new DiscoverTabEvent(10));
        }
    }

    private boolean hasLoadedData() {
        if (null != adapter) {
            // Returns false while there is no adapter, so the state stays at 10 before the first
            // load.
            return adapter.isLastPositionReached();
        }
        return false;
    }

    private void showRefreshTip(int size) {
        // The count shown is the number of moments in the refreshed page.
        refreshTipView.setText(String.format(Locale.getDefault(), "为你刷新了%s条帖子", size));
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        refreshTipView.startAnimation(inAnimation);
        refreshTipView.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the 2000 ms window when refreshes come close
        // together.
        TaskExecutor.getMainHandler().removeCallbacks(hideTipTask);
        TaskExecutor.getMainHandler().postDelayed(hideTipTask, 2000);
    }

    Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            // Uses the application context, so the fade-out does not depend on the fragment still
            // being attached. The tip is set to GONE only once the fade ends.
            Animation animation = AnimationUtils.loadAnimation(BiApplication.getInstance(), R.anim.alpha_out);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshTipView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            refreshTipView.startAnimation(animation);
        }
    };

    @Subscribe
    public void onEventMainThread(CommunityRefreshEvent event) {
        // A type 0 fragment accepts events for every tab, while other types accept only a matching
        // tabType. Events rejected here stay in PendingPost.
        if (event == null || (type != 0 && type != event.tabType) || event.moment == null || adapter == null)
            return;
        if (PendingPost.getPendingEvent() == event) {
            PendingPost.setPendingEvent(null);
        }
        MomComment comment = new MomComment();
        comment.tMoment = event.moment;
        // The new moment is wrapped in a fresh MomComment and given to dataPolicy.insertIntoHead,
        // and the list it returns replaces the adapter data.
        adapter.setNewData(dataPolicy.insertIntoHead(adapter.getData(), new FeedItem(1, comment)));
        recyclerView.scrollToPosition(0);
        // Every source other than 1 triggers the phone-binding check after inserting.
        if (event.source != 1) {
            PhoneVerifyHelper.checkBindPhone(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles login changes while away. Logging out empties the list and shows the prompt;
        // after logging in, the status view returns and ptrFrame.autoRefresh() is called.
        if (type == 5 && !UserModel.isLogined()) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            statusView.setStatus(0);
            adapter.setEmptyView(loginTipView);
            loginTipView.setVisibility(View.VISIBLE);
        } else if (type == 5 && loginTipView.getVisibility() == View.VISIBLE) {
            statusView.setStatus(0);
            adapter.setEmptyView(statusView);
            loginTipView.setVisibility(View.GONE);
            ptrFrame.autoRefresh();
        }
    }

    /**
     * Becomes false after the first cached type 0 body has been processed, so later cache hits are
     * shown as they are.
     */
    private boolean firstCache = true;

    // 信息流广告
    private void loadAdFeed(int count) {
        if (!isAdded()) {
            return;
        }
        try {
            // At most 3 ads are requested at once, so a count of 5 asks for 3. The 2 extra slot
            // ids stay queued in pendingAdIds for later deliveries.
            int needCount = count > 3 ? 3 : count;
            ToutiaoAdHelper.getAdManager().createAdNative(getContext())
                    .loadFeedAd(new AdSlot.Builder()
                            .setCodeId(AdUtils.getCommunityFeedCodeId())
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(ScreenUtil.getScreenWidth() / 2 - ScreenUtil.dp2px(8.0F), ScreenUtil.dp2px(160.0F))
                            .setAdCount(needCount)
                            .build(), this);
            // The load is reported only after the request was issued. Any exception while building
            // or sending it is logged and no report is made.
            StatisticsReporter.report("MainListAdsLoad", "Community", "JRTT", AdUtils.getCommunityFeedCodeId());
        } catch (Exception ex) {
            LogUtil.log(ex);
        }
    }

    @Override
    public void onError(int code, String message) {
        LogUtil.log((Object) ("TTCommunityFeedADManager onError code：" + code + ",msg：" + message));
        removeExpiredAds();
        StatisticsReporter.report("MainListAdsError", "Community", "JRTT", AdUtils.getCommunityFeedCodeId());
    }

    /**
     * Queue of slot ids from computeAdSlots that are still waiting for an ad. Each delivered ad
     * takes the oldest id, and the pair is stored in FeedAdManager under that id, which
     * removeExpiredAds compares with the lMomId of ad-type moments.
     */
    private CopyOnWriteArrayList<Long> pendingAdIds;

    // Drops the feed items whose loaded ad reports interaction type -1
    private void removeExpiredAds() {
        Map<Long, TTFeedAd> feedAdMap = FeedAdManager.getInstance().getFeedAdMap();
        if (feedAdMap == null || feedAdMap.size() <= 0) {
            return;
        }
        for (Map.Entry<Long, TTFeedAd> entry : feedAdMap.entrySet()) {
            if (entry.getValue().getInteractionType() == -1) {
                // Stops after the first match, so at most one list item is removed for each stored
                // ad id.
                Iterator<FeedItem> iterator = adapter.getData().iterator();
                while (iterator.hasNext()) {
                    FeedItem f = iterator.next();
                    if (f != null && f.getComment() != null && f.getComment().tMoment != null && f.getComment().tMoment.iType == AdUtils.MOMENT_AD_TYPE && f.getComment().tMoment.lMomId == entry.getKey()) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Subtracts the latest page's slot count whatever the number of items removed, with a
        // floor of 0. For example, feedCount 4 with adCount 6 gives 0.
        feedCount = feedCount - adCount;
        if (feedCount < 0) {
            feedCount = 0;
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> feedAds) {
        if (!isAdded()) {
            return;
        }
        if (feedAds == null || feedAds.size() == 0) {
            return;
        }
        LogUtil.log((Object) ("TTCommunityFeedADManager 成功加载头条广告：" + feedAds.size() + "条"));
        ConcurrentHashMap<Long, TTFeedAd> tempAdMap = new ConcurrentHashMap<>();
        // Ads beyond the queued ids are dropped. pendingAdIds is non-null here because loadAdFeed,
        // the only sender of this request, runs only after insertAds has created it.
        for (int i = 0; i < feedAds.size(); i++) {
            if (pendingAdIds.size() > 0) {
                tempAdMap.put(pendingAdIds.remove(0), feedAds.get(i));
            }
        }
        FeedAdManager.getInstance().putFeedAds(tempAdMap);
        // Redraws the list so that ad-type items can show their newly stored ads.
        adapter.notifyDataSetChanged();
    }

    private boolean insertAds(MomentListRsp rsp) {
        // Reset on every network page, so it stays 0 when no slots are computed and feedCount is
        // left unchanged.
        adCount = 0;
        if (null != rsp) {
            CopyOnWriteArrayList<Long> adList = AdUtils.computeAdSlots((int) feedCount, rsp.vMomCom);
            if (adList != null && adList.size() > 0) {
                if (pendingAdIds == null) {
                    pendingAdIds = new CopyOnWriteArrayList<>();
                }
                adCount = adList.size();
            }
            if (adCount > 0) {
                feedCount += adCount;
                // The ids are queued before the request so that onFeedAdLoad can pair the ads as
                // they arrive.
                pendingAdIds.addAll(adList);
                loadAdFeed(adCount);
                return true;
            }
        }
        return false;
    }
}
