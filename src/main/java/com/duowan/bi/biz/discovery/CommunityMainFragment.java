/*
 * Hosts the community tab: a three-page ViewPager with a sliding tab strip, a search button and a
 * post button. createView inflates the layout, finds the views and registers with EventBus.
 * initViews and initData use those views, so they must run after it, and onDestroy unregisters.
 * Page selection reports the tab title and tells the first page whether it is showing, with 11 for
 * showing and 10 for not. DiscoveryTabEvent sends 11 to the current page, CommunityRefreshEvent
 * returns to the first page after 300 ms, and re-tapping the tab scrolls the current moment page
 * to the top.
 */
package com.duowan.bi.biz.discovery;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.other.NotifyShouldCheckDiscoveryTabState;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.ebevent.DiscoveryTabEvent;
import com.duowan.bi.proto.request.MomentMenuCall;
import com.duowan.bi.square.NearbyAndSearchActivity;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ScrollOptionViewPager;
import com.duowan.bi.wup.ZB.MomentMenu;
import com.duowan.bi.wup.ZB.MomentMenuRsp;
import com.flyco.tablayout.SlidingTabLayout;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 社区TAB
 */
public class CommunityMainFragment extends BaseFragment implements View.OnClickListener, BiMainActivity.TabClickListener, DiscoveryFragment.IGetMainViewPager {

    private SlidingTabLayout tabLayout;
    private ScrollOptionViewPager viewPager;
    private View searchButton;
    private View postMomentButton;
    private CommunityMainPagerAdapter pagerAdapter;

    /**
     * Filled only by loadMomentMenu, and replaced only when a non-empty menu arrives, so an empty
     * reply keeps the previous list.
     */
    private ArrayList<MomentMenu> momentMenus; //启动 默认加载

    private void loadMomentMenu() {
        MomentMenuCall request = new MomentMenuCall();
        // CACHE_NET allows a cached menu as well as the network one.
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(final WupResponse response) {
                // Responses that arrive after the fragment has left its activity are dropped.
                if (getActivity() != null) {
                    int code = response.getResultCode(MomentMenuCall.class);
                    final MomentMenuRsp rsp = response.getResponse(MomentMenuCall.class);
                    // Result codes of 0 or higher count as success here, unlike the coupon
                    // screen's threshold of 1.
                    if (code >= 0 && rsp != null) {
                        ArrayList<MomentMenu> cacheMomentMenu = rsp.vPostMenu;
                        if (cacheMomentMenu != null && cacheMomentMenu.size() > 0) {
                            momentMenus = new ArrayList<>(rsp.vPostMenu);
                        }

                    }

                }
            }
        }, CachePolicy.CACHE_NET, request);
    }

    @Override
    protected void initViews() {
        searchButton.setOnClickListener(this);
        postMomentButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Makes the tab strip visible again whenever the pager scrolls, in case it was
                // hidden.
                if (tabLayout.getVisibility() != View.VISIBLE) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                reportTabClick(position);
                // getItem(0) returns the adapter's cached first page, or creates and caches it, so
                // the state call reaches the same instance the pager shows.
                Fragment fragment = pagerAdapter.getItem(0);
                if (fragment instanceof NotifyShouldCheckDiscoveryTabState) {
                    // Selecting page 0 sends 11 and any other page sends 10; e.g. swiping to "关注"
                    // (position 2) sends 10.
                    if (position == 0) {
                        ((NotifyShouldCheckDiscoveryTabState) fragment).onShouldCheckDiscoveryTabState(11);
                    } else {
                        ((NotifyShouldCheckDiscoveryTabState) fragment).onShouldCheckDiscoveryTabState(10);
                    }
                }
            }
        });
    }

    @Override
    public ScrollOptionViewPager getViewpager() {
        return viewPager;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            getArguments().getString("ext_open_sub_tab");
        }

        loadMomentMenu();

        // The adapter must be set before the tab strip is bound to the pager, because the strip
        // builds its tabs from the adapter's titles.
        pagerAdapter = new CommunityMainPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // ViewPager does not call onPageSelected for the initial page, so page 0 is reported here
        // once.
        reportTabClick(0);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            NearbyAndSearchActivity.start(getContext());
            StatisticsUtil2.onEvent("CommunitySearchButtonClick");
        } else if (v == postMomentButton) {
            PostMomentActivity.launch(getContext(),0);
            StatisticsUtil2.onEvent("CommunityGlobalPostClick");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DiscoveryTabEvent event) {
        // primaryFragment is null until the pager first sets a primary item; instanceof is false
        // for null, so nothing is sent then.
        final Fragment fragment = pagerAdapter.getPrimaryFragment();
        if (fragment instanceof NotifyShouldCheckDiscoveryTabState) {
            ((NotifyShouldCheckDiscoveryTabState) fragment).onShouldCheckDiscoveryTabState(11);
        }
    }

    @Override
    public void tabOnClick(View v) {
        // The adapter is only created in initData, so a tab click before that is ignored.
        if (pagerAdapter != null) {
            pagerAdapter.refreshPrimaryFragment(v);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.community_main_fragment, null);

        tabLayout = view.findViewById(R.id.tabstrip);
        viewPager = view.findViewById(R.id.content_viewpager);
        searchButton = view.findViewById(R.id.btn_search);
        postMomentButton = view.findViewById(R.id.post_moment_iv);
        // With a limit of 3 and only three pages, every page stays attached once created.
        viewPager.setOffscreenPageLimit(3);
        // Guards against registering twice when the view is created again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Subscribe
    public void onEventMainThread(CommunityRefreshEvent event) {
        // After 300 ms, switches to the first page with animation, unless it is already showing.
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null && viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        }, 300);
    }

    private void reportTabClick(int position) {
        // The cast works because getPageTitle returns String literals; e.g. position 1 reports
        // "发现".
        StatisticsUtil2.onEventWithParam(getContext(), "CommunityTabClick", (String) pagerAdapter.getPageTitle(position));
    }
}
