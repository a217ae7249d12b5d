/*
 * Shows a paged news feed in a pull-to-refresh list, with a banner header when the fragment is
 * created without arguments, and passes scrolling to the adapter for video playback. loadNews
 * requests the news page at nextBeginId together with the banner list, and NewsListCallback fills
 * the banner and the adapter and moves nextBeginId on. nextBeginId is the shared paging cursor: 0
 * means the first page, -1 means no more pages, and any other value is where the next page starts,
 * so pull-to-refresh resets it to 0 and load-more reuses it. When arguments carry an existing
 * list, that list is shown as given and loading resumes from the passed cursor.
 */
package com.duowan.bi.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.MainBanner;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.news.view.NewsRefreshTopItemLayout;
import com.duowan.bi.proto.request.NewsListProto;
import com.duowan.bi.proto.request.SelectedDraftProto;
import com.duowan.bi.tool.view.ToolBannerLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.NewsListRsp;
import com.duowan.bi.wup.ZB.SelectedDraftRsp;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.BiOnScrollListener;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.VideoPlayerManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsMainFragment extends BaseFragment implements BiMainActivity.TabClickListener{
    private NewsListAdapter newsAdapter;
    private BiBaseListView newsListView;
    private View backView;
    private BiPtrFrameLayout pullRefreshLayout;
    private BiListViewFooter listFooter;
    /**
     * Written by initData, onRefreshBegin and NewsListCallback; read by loadNews to pick both the
     * page and the cache policy.
     */
    private long nextBeginId=0;
    private ToolBannerLayout bannerLayout;
    private NewsRefreshTopItemLayout refreshTopBar;

    private View createHeaderView() {
        FrameLayout headerLayout = new FrameLayout(getActivity());
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        bannerLayout = new ToolBannerLayout(getActivity());
        // The banner is 27% of the screen width tall, truncated to whole pixels; on a
        // 1080-pixel-wide screen that is 291.6, giving 291.
        int height=(int) (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) * 0.27);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        bannerLayout.setLayoutParams(params);
        headerLayout.addView(bannerLayout);
        return headerLayout;
    }

    private void loadNews() {
        newsListView.showDataLoading();
        // Only the first page may be served from cache; later pages use ONLY_NET.
        CachePolicy policy=(nextBeginId== 0) ? CachePolicy.CACHE_NET:CachePolicy.ONLY_NET;
        sendWupRequest(new NewsListCallback(this), policy,
                new NewsListProto(nextBeginId,0),new SelectedDraftProto());
    }

    @Override
    protected void initData() {
        Bundle data=getArguments();
        // Without arguments the banner header is created here, the only place bannerLayout is set;
        // with arguments no header exists, bannerLayout stays null, and every banner step guarded
        // by a null check is skipped.
        if (data == null) {
            newsListView.addHeaderView(createHeaderView());
            loadNews();
        } else {
            ArrayList<NewsListItem> datas=(ArrayList<NewsListItem>) data.getSerializable("ext_news_list");
            int position=data.getInt("ext_position");
            nextBeginId=data.getLong("ext_next_begin_id");
            // Restores the passed list, then scrolls to the passed position and marks it as
            // playing; load-more continues from the cursor read just above.
            newsAdapter.addAll(datas, true);
            newsListView.setSelection(position);
            newsAdapter.setPlayingPosition(position);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK stop here and never reach the adapter.
        if (resultCode == Activity.RESULT_OK) {
            if (newsAdapter != null) {
                newsAdapter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YVideoPlayer.releaseAllVideos();
        if (newsAdapter != null) {
            // The adapter's own bus registration is released here, after all players.
            newsAdapter.unregisterBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.pauseVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxShareSuccess(ShareResultEvent ev) {
        if (ev != null && ev.errCode==0) {
            if (newsAdapter != null) {
                // A share event with errCode 0 is handed to the adapter as an OK result with
                // request code 0 and no data, through the same method onActivityResult uses.
                newsAdapter.onActivityResult(0, Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public void tabOnClick(View clickView) {
        // Ignored while the list is empty; otherwise it scrolls to the top and pauses video before
        // autoRefresh, whose onRefreshBegin resets the cursor and reloads the first page.
        if (newsListView != null && newsAdapter!=null && newsAdapter.getCount() > 0) {
            newsListView.setSelection(0);
            VideoPlayerManager.pauseVideo();
            pullRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View v=inflater.inflate(R.layout.news_main_fragment,null);
        pullRefreshLayout = (BiPtrFrameLayout) v.findViewById(R.id.container);
        newsListView = (BiBaseListView) v.findViewById(R.id.news_lv);
        refreshTopBar = (NewsRefreshTopItemLayout) v.findViewById(R.id.refresh_tip_top_bar);
        // The footer is also the list's load displayer, so showDataLoading, showDataError and the
        // other state calls on the list appear in it, and its error click retries loadNews.
        listFooter=new BiListViewFooter(getActivity());
        newsListView.addFooterView(listFooter);
        newsListView.setDataLoadDisplayer(listFooter);
        newsAdapter=new NewsListAdapter(getActivity(), NewsMainFragment.class.getSimpleName());
        newsListView.setAdapter(newsAdapter);
        backView=v.findViewById(R.id.back_iv);
        return v;
    }

    @Override
    protected void initViews() {
        // A click reported through this listener acts like a tab click: back to the top, then
        // refresh.
        newsAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "NewsListLastViewBtnClick");
                tabOnClick(null);
            }
        });
        listFooter.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews();
            }
        });
        newsListView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadNews();
            }
        });
        newsListView.setBiOnScrollListener(new BiOnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback is handed to the adapter together with the visible range.
                newsAdapter.onScrollAutoPlay(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }
        });
        pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when the list sits at its very top, with the first
                // row's top edge at 0 and position 0 first visible, and the library's own check
                // also passes.
                return newsListView.getChildAt(0).getTop()==0&&newsListView.getFirstVisiblePosition()==0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no network a toast is shown but the request is still sent, so the callback
                // still ends the refresh and shows the error text.
                if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())){
                    ToastUtil.showToast(R.string.net_null);
                }
                // Resetting to 0 makes loadNews ask for the first page with CACHE_NET and makes
                // the callback treat a net reply as a refresh.
                nextBeginId=0;
                loadNews();
            }
        });
        if (bannerLayout != null) {
            bannerLayout.setPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Pull-to-refresh is off while the banner is dragged or settling, so a
                    // sideways swipe on it cannot start a refresh, and is turned back on in any
                    // other state.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                        pullRefreshLayout.setEnabled(false);
                    } else {
                        pullRefreshLayout.setEnabled(true);
                    }
                }
            });
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Static callback that reaches the fragment only through get(); replies are dropped when that
     * is null or the fragment is no longer added.
     */
    private static class NewsListCallback extends WeakHolder<NewsMainFragment> implements ProtoCallback {
        public NewsListCallback(NewsMainFragment holder) {
            super(holder);
        }

        @Override
        public void onResponse(WupResponse response) {
            NewsMainFragment fragment=get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            fragment.dismissLoading();
            // The refresh indicator is ended on every reply that reaches an added fragment, before
            // any result is checked.
            fragment.pullRefreshLayout.refreshComplete();
            // This one news index gates both the banner and the news list; a negative value means
            // the news request failed.
            int newsIndex= response.getResultCode(NewsListProto.class);
            if (ResponseCode.ERR_NET_NULL==response.getResponseCode() && DataFrom.Net== response.getDataFrom()) {
                fragment.newsListView.showDataError("网络不给力~");
                return;
            }
            // Skipped when no header was created.
            if (fragment.bannerLayout != null) {
                SelectedDraftRsp bannerRsp = response.getResponse(SelectedDraftProto.class);
                if (bannerRsp != null && newsIndex>-1) {
                    ArrayList<MainBanner> banners = MainBanner.instance(bannerRsp.vSelected);
                    if (banners != null && banners.size() > 0) {
                        fragment.bannerLayout.setVisibility(View.VISIBLE);
                        fragment.bannerLayout.setBanners(banners, 2);
                    } else {
                        fragment.bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    fragment.bannerLayout.setVisibility(View.GONE);
                }
            }
            NewsListRsp newsRsp=response.getResponse(NewsListProto.class);
            String failString="加载失败，点击重试";
            // Only net replies count as new items, move the cursor forward or bring up the refresh
            // tip.
            boolean fromNet = DataFrom.Net == response.getDataFrom();
            if (newsRsp != null && newsIndex>-1) {
                ArrayList<NewsListItem> newsListItems=NewsListItem.instance(newsRsp.vNews,newsRsp.iGetTime,true);
                int newItemCount=0;
                if (fromNet) {
                    newItemCount=newsListItems.size();
                }
                if (newsListItems.size() > 0) {
                    // A first-page net reply while items are already listed is a refresh: the new
                    // items, followed by a refresh tip item, go to the top, and the tip count
                    // excludes that extra item. Example: 5 fetched items become 6 with the tip,
                    // and the bar reports 5. With an empty list the items simply fill it.
                    if (fromNet && fragment.nextBeginId==0) {
                        if (fragment.newsAdapter.getCount() > 0) {
                            newsListItems.add(NewsListItem.createRefreshTipItem());
                            fragment.newsAdapter.prependItems(newsListItems, false);
                            fragment.showRefreshTip(newsListItems.size() - 1);
                        } else {
                            fragment.newsAdapter.addAll(newsListItems, true);
                        }
                    } else  if (fromNet){
                        fragment.newsAdapter.addAll(newsListItems, false);
                    } else if (fragment.newsAdapter.getCount() ==  0){
                        fragment.newsAdapter.addAll(newsListItems, true);
                    }
                }
                if (fromNet) {
                    fragment.nextBeginId = newsRsp.lNextBeginId;
                } else {
                    // After a cache reply the cursor returns to 0, so the next load asks for the
                    // first page again.
                    fragment.nextBeginId = 0;
                }
                // -1 takes precedence over the other states; otherwise an empty net page shows the
                // retry text even though its cursor was stored. Example: a net reply with 0 items
                // and lNextBeginId 42 shows failString, and a retry then asks for the page at 42.
                if (fragment.nextBeginId == -1) {
                    fragment.newsListView.showDataNoMore();
                } else if (fromNet && newItemCount == 0) {
                    fragment.newsListView.showDataError(failString);
                } else {
                    fragment.newsListView.showDataLoadComplete();
                }
            } else {
                String tip = failString;
                // A first-page failure on a cache reply shows the loading text instead of the
                // retry text; any other failure shows the retry text.
                if (fragment.nextBeginId == 0 && DataFrom.Cache == response.getDataFrom()) {
                    tip = "加载中...";
                }
                fragment.newsListView.showDataError(tip);
            }
        }
    }

    /**
     * count is the number of new items and already excludes the tip item.
     */
    private void showRefreshTip(int count) {
        refreshTopBar.setText("又为你截获" + count + "条搞笑情报");
        refreshTopBar.show();
    }
}
