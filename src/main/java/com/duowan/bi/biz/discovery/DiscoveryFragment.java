/*
 * Builds the discovery screen: a collapsible app bar holding a photo wall, a highlighted top user
 * and a horizontal list of recommended users, above a tabbed pager of topic lists. Two requests
 * drive it: loadTotalBar fills the tabs and loadRecommendUsers fills the app bar. Both run with
 * CACHE_NET from initData, and with ONLY_NET on pull-to-refresh or on a tap on the status view
 * while it is in status 2. The app bar stays hidden until a recommended-user response succeeds,
 * and a failed network answer shows the status view only while no recommended-user data has been
 * held. Touch state from the horizontal list, the app bar behavior and the status view together
 * decide whether pull-to-refresh may start. A RefreshEvent received through EventBus sets
 * pendingRefresh, which becomes the adapter's top-user flag.
 */
package com.duowan.bi.biz.discovery;

import android.view.LayoutInflater;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.RecommendedUserAdapter;
import com.duowan.bi.biz.discovery.behavior.RecommendedUserBehavior;
import com.duowan.bi.biz.discovery.view.RecommendedUserItemView;
import com.duowan.bi.biz.discovery.view.RecommendedUserRecyclerView;
import com.duowan.bi.biz.user.view.UserProfilePhotoWallLayout;
import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.ebevent.RefreshEvent;
import com.duowan.bi.proto.request.RecomUserRequest;
import com.duowan.bi.proto.request.TotalBarReq;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.view.ScrollOptionViewPager;
import com.duowan.bi.view.SectionView;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.RecomUserRsp;
import com.duowan.bi.wup.ZB.TotalBarRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.bi.wup.ZB.UserSort;
import com.flyco.tablayout.SlidingTabLayout;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.google.android.material.appbar.AppBarLayout;
import com.dralavo.commonutil.util.LogUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoveryFragment extends BiLazyFragment {

    /**
     * Lets the parent fragment hand over its pager, so the horizontal user list can stop that
     * pager from swiping while the list is touched.
     */
    public interface IGetMainViewPager {
        public ScrollOptionViewPager getViewpager();
    }

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    /**
     * Every field used here is assigned in createView, so this relies on createView having run
     * first.
     */
    @Override
    protected void bindListeners() {
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only in status 2, the status the load callbacks set alongside the error
                // text; taps in any other status do nothing.
                if(statusView.getStatus() == 2){
                    loadTotalBar(CachePolicy.ONLY_NET);
                    loadRecommendUsers(CachePolicy.ONLY_NET);
                }
            }
        });

        // Refresh may start only when the behavior allows it, the user list is not being touched,
        // the status view is not showing status 2 and the content is at its top. A failed first
        // load is therefore retried by a tap, not by a pull.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 推荐用户列表左右拖动时不允许下拉刷新
                return behavior.canRefresh() && !isTouching && (statusView.getVisibility() != View.VISIBLE || statusView.getStatus() != 2)
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each of the two callbacks calls refreshComplete on its own response.
                loadTotalBar(CachePolicy.ONLY_NET);
                loadRecommendUsers(CachePolicy.ONLY_NET);
            }
        });

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Keeps the latest app bar offset, which is 0 when fully expanded and negative as
                // the bar collapses.
                appBarOffset = verticalOffset;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's own data, which is the vUserSort list set in
                // showRecommendUsers.
                ImageViewerLauncher.openUserHome(getContext(), DiscoveryFragment.this.adapter.getData().get(position).lUid, "社区");
            }
        });

        sectionView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewerLauncher.openWeb(getContext(), "http://app.example/app/index.php?r=h5page/backgroundWall&action=interweb");
                StatisticsUtil2.onEvent("CommunityDiscoveryGuideButtonClick");
            }
        });

        // Touch reporting is wired only when the parent implements IGetMainViewPager. Otherwise
        // isTouching stays false and the parent pager is never locked.
        if(getParentFragment() instanceof IGetMainViewPager){
            final ScrollOptionViewPager mainViewPager = ((IGetMainViewPager)getParentFragment()).getViewpager();
            recyclerView.setTouchEvent(new RecommendedUserRecyclerView.ITouchEvent() {
                @Override
                public void touch(boolean istouch) {
                   // While the list is touched, the parent pager cannot scroll, so horizontal
                   // drags go to the list; isTouching also blocks pull-to-refresh for that time.
                   mainViewPager.setScrollable(!istouch);
                   isTouching = istouch;
                }
            });
        }

        photoWallLayout.setPhotoInterceptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topUser stays null until a successful response carries a non-empty vUserSort, so
                // photo taps before that are ignored.
                if (topUser != null) {
                    ImageViewerLauncher.openUserHome(getActivity(), topUser.lUid, "社区");
                    StatisticsUtil2.onEvent("CommunityDiscoveryPhotoWallClick");
                }
            }
        });
    }

    /**
     * Holds the last response shown and stays null until the first success; loadRecommendUsers
     * tests it to decide whether a network failure may replace the screen.
     */
    RecomUserRsp recomUserRsp;
    RecommendedUserAdapter adapter;

    UserProfilePhotoWallLayout photoWallLayout;
    SectionView sectionView;
    RecommendedUserItemView topUserView;
    RecommendedUserRecyclerView recyclerView;
    BiPtrFrameLayout ptrFrame;
    MultiStatusView statusView;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    AppBarLayout appBar;
    /**
     * Set from RefreshEvent and passed as showRing on every later display of recommended users.
     */
    boolean pendingRefresh = false;
    int appBarOffset;
    TopicListFragmentPagerAdapter pagerAdapter;
    RecommendedUserBehavior behavior;
    boolean isTouching = false;

    @Override
    protected void initData() {
        loadTotalBar(CachePolicy.CACHE_NET);
        loadRecommendUsers(CachePolicy.CACHE_NET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in createView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Applies the flag to the adapter at once and keeps it for the next response.
        pendingRefresh = event.show;
        adapter.setIncludeTopUser(pendingRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The photo wall runs only between onResume and onStop.
        photoWallLayout.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        photoWallLayout.stop();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.discovery_fragment, null);
        ptrFrame = (BiPtrFrameLayout) findView(R.id.pull_to_refresh_framelayout);
        appBar = (AppBarLayout) findView(R.id.scene_appbar_layout);
        tabLayout = (SlidingTabLayout) findView(R.id.sliding_tab_layout);
        viewPager = (ViewPager) findView(R.id.content_viewpager);

        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // The layout must attach a RecommendedUserBehavior to the app bar, or this cast throws.
        // The behavior is later used by the refresh check, the state updates and the expansion
        // check before the animation.
        behavior = (RecommendedUserBehavior) layoutParams.getBehavior();

        photoWallLayout = (UserProfilePhotoWallLayout) findView(R.id.user_profile_photo_walllayout);
        photoWallLayout.setStyle(2);
        sectionView = (SectionView) findView(R.id.recommended_user_section_view);
        sectionView.setSectionBackgroundColor(0xFFFFFFFF);

        topUserView = (RecommendedUserItemView) findView(R.id.recommended_user_view);
        recyclerView = (RecommendedUserRecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecommendedUserAdapter(getContext());
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        statusView = (MultiStatusView) findView(R.id.multi_status_view);
        // Starts in status 1, the same status loadTotalBar sets before each request.
        statusView.setStatus(1);
        statusView.setEmptyText("暂无话题~");
        statusView.setErrorText("加载失败，点击重试");
        // Hidden until the first successful recommended-user response.
        appBar.setVisibility(View.GONE);
        // This empty adapter is replaced by a new one on every successful tab load.
        pagerAdapter = new TopicListFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // The guard keeps a second createView call from registering the same fragment twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }


    private void loadRecommendUsers(CachePolicy cachePolicy) {
        request(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Runs before the null and lifecycle checks, so the pull-to-refresh header
                // finishes even when the answer is dropped.
                ptrFrame.refreshComplete();
                if (response == null || isDestroyed() || isDetached())
                    return;
                int errorCode = response.getResultCode(RecomUserRequest.class);
                RecomUserRsp rsp = response.getResponse(RecomUserRequest.class);
                if (errorCode < 0 || rsp == null) {
                    // Cache misses are ignored. A network failure replaces the screen only when
                    // nothing was ever shown, so a failed refresh keeps the old data.
                    if (response.getDataFrom() == DataFrom.Net && recomUserRsp == null) {
                        appBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setStatus(2);
                        // ERR_NET_NULL gets the network message and image; any other failure gets
                        // the generic retry text.
                        if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力~~");
                        } else if(!isDestroyed()) {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                        LogUtil.log("loadRecommendUserData error~~" + errorCode);
                    }
                } else {
                    // On the first display the behavior is reset with updateState(false) and no
                    // animation is played. Later displays pass animation as true.
                    if (appBar.getVisibility() != View.VISIBLE) {
                        behavior.updateState(false);
                        showRecommendUsers(rsp, pendingRefresh, response.getDataFrom(), false);
                    } else {
                        showRecommendUsers(rsp, pendingRefresh, response.getDataFrom(), true);
                    }
                    statusView.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                }
            }
        }, cachePolicy, new RecomUserRequest());
    }

    private UserSort topUser;

    /**
     * Compares the old and new vUser lists before recomUserRsp is overwritten, then sets the
     * section title. When vUserSort is non-empty, its first entry fills the photo wall and the top
     * user view, and the whole list goes to the adapter.
     */
    private void showRecommendUsers(RecomUserRsp rsp, boolean showRing, DataFrom dataFrom, boolean animation) {
        // Must be read before recomUserRsp is reassigned below, or the comparison would see the
        // new list on both sides.
        final List<UserProfile> oldValue = recomUserRsp == null ? null : recomUserRsp.vUser;
        final List<UserProfile> newValue = rsp == null ? null : rsp.vUser;
        refreshBehaviorIfChanged(oldValue, newValue, dataFrom);
        recomUserRsp = rsp;
        // rsp is non-null here because the caller only passes successful responses.
        sectionView.setSectionTitle(recomUserRsp.sName);
        ArrayList<UserSort> users = recomUserRsp.vUserSort;
        // A null or empty vUserSort leaves topUser, the photo wall and the list showing their
        // previous values.
        if (users != null && users.size() > 0) {
            topUser = recomUserRsp.vUserSort.get(0);
            photoWallLayout.setPhotos(topUser.vPic, false);
            topUserView.setUserName(topUser.sNickname);
            topUserView.setUserNameTextColor(0xFFFFFFFF);
            topUserView.setUserAvatar(topUser.sIcon);
            topUserView.setUserRibbon(topUser.sSortMsg);
            topUserView.setUserRibbonSize(ScreenUtil.dip2px(getContext(), 67.0F), ScreenUtil.dip2px(getContext(), 16.0F));
            topUserView.setUserRibbonBackground(R.drawable.bg_ribbon_1);
            topUserView.setUserRankIcon(R.drawable.icon_rank_1);
            topUserView.setUserRankIconVisible(true);
            // The listener reads the field topUser when clicked, so it follows later responses.
            topUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerLauncher.openUserHome(getContext(), topUser.lUid, "社区");
                    StatisticsUtil2.onEvent("CommunityDiscoveryRecommendedUserClick");
                }
            });
            // The top user animates only on refreshes while the behavior reports the bar expanded.
            if (animation) {
                if (behavior.isExpanded()) {
                    topUserView.playAnimation();
                }
            }
            adapter.setIncludeTopUser(showRing);
            adapter.setNewData(recomUserRsp.vUserSort);
        }
    }

    /**
     * Asks the behavior to updateState(true) in two cases: on the first network response while
     * nothing was held, or when both lists exist and differ in size or in tId.lUid at some index.
     * Example: old uids [5,7] against new [5,9] differ at index 1, so an update runs; [5,7]
     * against [5,7,9] differ in size, so an update runs. A null new list, or a null old list from
     * cache, changes nothing.
     */
    private void refreshBehaviorIfChanged(List<UserProfile> oldValue, List<UserProfile> newValue, DataFrom dataFrom) {
        boolean needUpdate = false;
        if (oldValue == null && dataFrom == DataFrom.Net) {
            needUpdate = true;
        } else if (!(oldValue == null || newValue == null)) {
            if (oldValue.size() == newValue.size()) {
                for (int i = 0, size = oldValue.size(); i < size; ++i) {
                    final UserProfile oldUser = oldValue.get(i);
                    final UserProfile newUser = newValue.get(i);
                    // An index where either tId is null is skipped and never triggers an update by
                    // itself.
                    if (oldUser.tId != null && newUser.tId != null && oldUser.tId.lUid != newUser.tId.lUid) {
                        needUpdate = true;
                        break;
                    }
                }
            } else {
                needUpdate = true;
            }
        }
        if (needUpdate) {
            // Delayed 300 ms on the main handler; behavior is checked again when the task runs.
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (behavior != null) {
                        behavior.updateState(true);
                    }
                }
            }, 300);
        }
    }

    /**
     * Hides the tabs when the response has at most one item; a null rsp or null vItem shows them.
     * A new pager adapter is built and set each time before the tab layout is notified. Any
     * exception is printed, and the state reached up to that point stays.
     */
    private void showTopicTabs(TotalBarRsp rsp) {
        try {
            // Example: a vItem of size 1 hides the tab strip, while size 2 shows it.
            if (rsp != null && rsp.vItem != null && rsp.vItem.size() <= 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }

            if (rsp != null) {
                pagerAdapter = new TopicListFragmentPagerAdapter(getChildFragmentManager());
                pagerAdapter.setData(rsp.vItem);
            } else {
                pagerAdapter = new TopicListFragmentPagerAdapter(getChildFragmentManager());
                pagerAdapter.setData(new ArrayList<>());
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTotalBar(CachePolicy cachePolicy) {
        // statusView is shared with the recommended-user load, so this also resets that view's
        // status.
        statusView.setStatus(1);
        request(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                ptrFrame.refreshComplete();
                if (response == null) {
                    LogUtil.log("加载失败，点击重试");
                    return;
                }
                int errorCode = response.getResultCode(TotalBarReq.class);
                TotalBarRsp rsp = response.getResponse(TotalBarReq.class);
                // A failed answer never changes the tabs; it is only logged when it came from the
                // network and the pager has no pages yet.
                if (errorCode < 0 || rsp == null) {
                    if (response.getDataFrom() == DataFrom.Net) {
                        if (pagerAdapter.getCount() <= 0) {
                            LogUtil.log("loadTotalBarData error~~" + errorCode);
                        }
                    }
                } else {
                    showTopicTabs(rsp);
                }
            }
        }, cachePolicy, new TotalBarReq());
    }
}
