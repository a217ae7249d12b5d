/*
 * Shows one community bar: a header, a two-tab pager of moment lists, a ranking strip and a button
 * for posting. The bar id, name and source come in through the Intent that start() builds;
 * initData() uses them to set up the pager, log a statistics event and ask for the
 * recommended-user ranking. The header, title and post button stay idle until a moment fragment
 * passes the bar details back through setBarInfo(). Pulling the app bar fully open refreshes the
 * current tab, and the lock this sets is released only when a fragment calls refreshComplete().
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.CommunityTopicPagerAdapter;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.biz.discovery.behavior.BiTopicScrollViewBehavior;
import com.duowan.bi.biz.discovery.view.TopicActionBarLayout;
import com.duowan.bi.biz.discovery.view.TopicHeaderInfoLayout;
import com.duowan.bi.biz.discovery.view.TopicHeaderRankLayout;
import com.duowan.bi.biz.user.view.UserProfilePhotoWallLayout;
import com.duowan.bi.doutu.CreateEmoticonPkgActivity;
import com.duowan.bi.ebevent.EmoticonDetailEvent;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.proto.request.RecomUserRequest;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.wup.ZB.BarInfo;
import com.duowan.bi.wup.ZB.RecomUserRsp;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityTopicActivity extends BaseActivity implements View.OnClickListener, CommunityTopicMomentFragment.IOnRefreshListener {

    /**
     * Keys shared by start(), which writes the extras, and initData(), which reads them back.
     */
    private static final String EXT_BAR_ID = "ext_bar_id";
    private static final String EXT_BAR_NAME = "ext_bar_name";
    private static final String EXT_FROM_TYPE = "ext_from_type";

    private TopicHeaderInfoLayout headerLayout;
    private int headerHeight;
    private ViewPager viewPager;
    private CommunityTopicPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private TopicHeaderRankLayout rankLayout;
    private FromType fromType;

    private TopicActionBarLayout actionBarLayout;

    private BarInfo barInfo;
    private View bottomPostLayout;

    private int barId;
    private String barName;

    @Override
    public boolean initViews() {

        // This registration is paired with the unregister in onDestroy(); both refresh events are
        // delivered to this instance only while it is registered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.community_topic_activity);

        headerLayout = findViewById(R.id.header_layout);
        viewPager = findViewById(R.id.content_viewpager);

        tabLayout = findViewById(R.id.tabstrip);
        appBarLayout = findViewById(R.id.app_bar);
        rankLayout = findViewById(R.id.rank_layout);
        actionBarLayout = findViewById(R.id.action_bar_layout);
        bottomPostLayout = findViewById(R.id.bottom_post_moment_layout);

        return true;
    }

    @Override
    public void initData() {

        pagerAdapter = new CommunityTopicPagerAdapter(getSupportFragmentManager());

        Intent intent = getIntent();
        if (null != intent) {
            // If the extra is missing, barId falls back to 1. When the Intent itself is null, the
            // adapter's fragment type and the post button's visibility are left at their defaults.
            barId = intent.getIntExtra(EXT_BAR_ID, 1);
            barName = intent.getStringExtra(EXT_BAR_NAME);
            fromType = (FromType) intent.getSerializableExtra(EXT_FROM_TYPE);
            pagerAdapter.setFragmentType(barId);

            // Bar 14 gets no post button; CommunityTopicMomentFragment also drops its list's
            // bottom margin for the same bar.
            if(14 == barId){
                bottomPostLayout.setVisibility(View.GONE);
            }else{
                bottomPostLayout.setVisibility(View.VISIBLE);
            }
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Opens on the second tab (index 1) rather than the first.
        viewPager.setCurrentItem(1);

        if (fromType == FromType.MATERIAL_PAGE_RECOMMENDED_MOMENT) {
            StatisticsUtil2.onEventWithContext(this, "CommunityTopicDetail", "素材");
        } else {
            StatisticsUtil2.onEventWithContext(this, "CommunityTopicDetail", "社区");
        }
        loadData(LoadType.FIRST_IN);
    }

    @Override
    public void bindListeners() {

        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the header height after its first layout, then removes the listener so
                // later layouts do not overwrite it.
                headerHeight = headerLayout.getHeight();
                headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        bottomPostLayout.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 0 logs one tab value, and any other index logs the second.
                StatisticsUtil2.onEventWithValue("CommunityTopicTabClickEvent", position == 0 ? "最新" : "最热");
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                appBarLayout.setExpanded(false, true);
            }

            @Override
            public void onTabReselect(int position) {
                appBarLayout.setExpanded(false, true);
            }
        });
        // Logs the second tab's value once up front, which matches the tab that initData() opens
        // on.
        StatisticsUtil2.onEventWithValue("CommunityTopicTabClickEvent", "最热");

        // Casts without checking, so the layout must give the app bar a BiTopicScrollViewBehavior;
        // any other behavior throws ClassCastException here.
        BiTopicScrollViewBehavior behavior = (BiTopicScrollViewBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.attach(this);
        // A full pull of the header starts a refresh; it stays locked until refreshComplete()
        behavior.setOnScrollProgressListener((offset, expanded) -> {
            // While locked, every callback is dropped, including progress updates, so only one
            // refresh can run at a time.
            if(!locked)
                if (offset == 1 && expanded == true) {
                    locked = true;
                    pagerAdapter.refreshCurrentFragment();
                    actionBarLayout.startRefreshAnim();
                } else
                    actionBarLayout.updateScrollProgress(offset, expanded);
        });
    }

    @Override
    public void onClick(View v) {
        if (v == bottomPostLayout) {
            if (null != barInfo) {
                // Nothing happens until setBarInfo() has stored the bar details. Bar 10 opens
                // emoticon-package creation; every other bar opens the moment composer.
                if(barId == 10) {
                    CreateEmoticonPkgActivity.start(this, 3);
                    StatisticsUtil2.onEventWithValue("CreateEmojiPackageEnryBtnClick", "CommunityTopicList");
                }else {
                    PostMomentActivity.launch(this, barInfo, 1);
                    StatisticsUtil2.onEvent("CommunityTopicPostClick");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CommunityRefreshEvent event) {
        if (null != viewPager) {
            // Either event switches the pager to the first tab, so the item that was just posted
            // or edited can be seen there.
            viewPager.setCurrentItem(0);
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonDetailEvent event) {
        if (null != viewPager) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rank layout is resumed and stopped along with the activity's own onResume/onStop.
        rankLayout.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        rankLayout.stop();
    }

    /**
     * Set by the scroll listener when a full pull starts a refresh, and cleared by
     * refreshComplete().
     */
    private boolean locked = false;

    @Override
    public void refreshComplete() {
        locked = false;
        actionBarLayout.stopRefreshAnim();
    }

    private void loadData(LoadType loadType) {
        // Only the first load reads the cache before the network; any other load type goes to the
        // network alone. Here it is called only with FIRST_IN.
        CachePolicy cachePolicy = CachePolicy.ONLY_NET;
        if (loadType == LoadType.FIRST_IN) {
            cachePolicy = CachePolicy.CACHE_NET;
        }

        ProtoCallback callback = new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Drops responses that arrive after the activity is destroyed, so views are not
                // touched afterwards.
                if (isDestroyed()) {
                    return;
                }
                int index = response.getResultCode(RecomUserRequest.class);
                RecomUserRsp rsp = response.getResponse(RecomUserRequest.class);
                // A negative result code, a missing response or an empty user list leaves the rank
                // layout as it is. Only the first user in the list is shown.
                if (index < 0 || rsp == null || rsp.vUserSort == null || rsp.vUserSort.size() <= 0) {
                    return;
                }
                rankLayout.setTopUser(rsp.vUserSort.get(0), barId, (UserProfilePhotoWallLayout) (findViewById(R.id.photo_wall_layout)), getPageId());
            }
        };

        sendWupRequest(callback, cachePolicy, new RecomUserRequest(barId));
    }

    /**
     * Stores its arguments under the same keys that initData() reads.
     */
    public static void start(Context context, int barId, String barName, FromType fromType) {
        Intent intent = new Intent(context, CommunityTopicActivity.class);
        intent.putExtra(EXT_BAR_ID, barId);
        intent.putExtra(EXT_BAR_NAME, barName);
        intent.putExtra(EXT_FROM_TYPE, fromType);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public int getPageId(){
        return 2;
    }

    /**
     * A null argument is ignored. Otherwise the bar is stored, which enables the post button, and
     * its name replaces the one from the Intent for both the header and the title.
     */
    public void setBarInfo(BarInfo barInfo) {
        if (barInfo != null) {
            this.barInfo = barInfo;
            barName = barInfo.sName;
            headerLayout.setBarInfo(barInfo);
            actionBarLayout.setTitle(barName);
        }
    }
}
