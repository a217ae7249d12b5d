/*
 * Shows one news album as a paged list with pull-to-refresh, whose items can auto-play video.
 * loadAlbum sends a network-only request built from the album id and the nextBeginId cursor, and
 * AlbumResponseCallback fills the adapter, moves the cursor and sets the footer state.
 * Pull-to-refresh resets the cursor to 0 first, while load-more and footer retries reuse the
 * current cursor.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.news.view.NewsRefreshTopItemLayout;
import com.duowan.bi.proto.request.AlbumListProto;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.AlbumListRsp;
import com.duowan.bi.wup.ZB.News;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.BiOnScrollListener;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.listener.IFullScreen;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsAlbumActivity extends BaseActivity implements IFullScreen {

    /**
     * Stays empty until initData runs, and a missing extra also leaves it empty rather than null.
     */
    private String albumId = "";
    /**
     * Paging cursor sent with each request: 0 asks for the first page, -1 means there are no more
     * pages, and other values come from the last response.
     */
    private long nextBeginId = 0;
    private BiBaseListView listView;
    private NewsListAdapter adapter;
    private BiListViewFooter footer;
    private BiPtrFrameLayout ptrLayout;
    /**
     * Views returned by getViewsOnFullScreen; the field is null until initViews runs.
     */
    private View[] fullScreenViews;

    @Override
    public int getPageId() {
        return 3;
    }

    public static void start(Context context, String albumId) {
        Intent intent = new Intent(context, NewsAlbumActivity.class);
        intent.putExtra("ext_news_album", albumId);
        context.startActivity(intent);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.news_main_fragment);
        // Reuses the news list layout but hides its own title, because initData puts the album id
        // in the title bar.
        findViewById(R.id.news_title_tv).setVisibility(View.GONE);
        ptrLayout = (BiPtrFrameLayout) findViewById(R.id.container);
        listView = (BiBaseListView) findViewById(R.id.news_lv);
        NewsRefreshTopItemLayout topItemLayout = (NewsRefreshTopItemLayout) findViewById(R.id.refresh_tip_top_bar);

        footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        adapter = new NewsListAdapter(this, NewsAlbumActivity.class.getSimpleName());
        listView.setAdapter(adapter);

        // Built after setContentView, so the title bar view exists; its parent is what the
        // full-screen player receives.
        fullScreenViews = new View[] {(View) getTitleBarView().getParent()};
        return true;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        albumId = intent.getStringExtra("ext_news_album");
        // Null becomes empty, so neither the title nor the request gets null.
        albumId = albumId == null ? "" : albumId;
        setTitleText(albumId);
        loadAlbum();
    }

    @Override
    public void bindListeners() {
        footer.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the unchanged cursor, so the page that failed is requested again.
                loadAlbum();
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Requests the next page using the cursor left by the last response.
                loadAlbum();
            }
        });

        listView.setBiOnScrollListener(new BiOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                adapter.onScrollAutoPlay(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        ptrLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the first row sits fully at the top of the list.
                return listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0 &&PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a network the page only shows a toast, and the load below still runs.
                if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
                    ToastUtil.show(R.string.net_null);
                }
                // Resetting the cursor to 0 makes the response be treated as a first page.
                nextBeginId = 0;
                loadAlbum();
            }
        });
    }

    private void loadAlbum() {
        listView.showDataLoading();
        sendWupRequest(new AlbumResponseCallback(this), CachePolicy.ONLY_NET, new AlbumListProto(nextBeginId, albumId));
    }

    /**
     * Reaches the activity through get and drops the result if the activity is gone or destroyed,
     * so late responses touch no dead views.
     */
    private static class AlbumResponseCallback extends WeakHolder<NewsAlbumActivity> implements ProtoCallback {

        public AlbumResponseCallback(NewsAlbumActivity newsAlbumActivity) {
            super(newsAlbumActivity);
        }

        @Override
        public void onResponse(WupResponse response) {
            NewsAlbumActivity activity = get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            // The loading and pull-to-refresh indicators are cleared before any result check, so
            // every outcome releases them.
            activity.dismissLoading();
            activity.ptrLayout.refreshComplete();
            int index = response.getResultCode(AlbumListProto.class);
            // A no-network failure leaves the cursor as it was, so a footer retry asks for the
            // same page.
            if (ResponseCode.ERR_NET_NULL == response.getResponseCode() && DataFrom.Net == response.getDataFrom()) {
                activity.listView.showDataError("网络不给力~");
                return;
            }
            AlbumListRsp rsp = response.getResponse(AlbumListProto.class);
            if (null != rsp && index > -1) {
                ArrayList<News> newsList = rsp.vNews;
                ArrayList<NewsListItem> items = NewsListItem.instance(newsList, 0, false);
                if (items.size() > 0) {
                    // The second argument is true only for a first-page request with cursor 0, and
                    // an empty page skips the adapter entirely.
                    activity.adapter.addAll(items, activity.nextBeginId == 0);
                }
                // Only network data advances the paging cursor.
                activity.nextBeginId = DataFrom.Net == response.getDataFrom() ? rsp.lNextBeginId : 0;
                // Example: lNextBeginId 120 makes the next load start at 120, while -1 shows the
                // no-more footer instead.
                if (activity.nextBeginId == -1) {
                    activity.listView.showDataNoMore();
                } else {
                    activity.listView.showDataLoadComplete();
                }
            } else {
                // Covers a null body or a negative result code; tapping the footer retries through
                // loadAlbum.
                activity.listView.showDataError("加载失败，点击重试");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxShareSuccess(ShareResultEvent event) {
        // Only a successful share, with errCode 0, is forwarded, as request code 0 with RESULT_OK
        // and no data.
        if (event != null && event.errCode == 0 && adapter != null) {
            adapter.onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full-screen video, and the activity closes only when the player did
        // not handle it.
        if (!YVideoPlayer.backFromFullScreen(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player and calls the adapter's unregisterBus when the page is destroyed.
        YVideoPlayer.releaseAllVideos();
        if (adapter != null) {
            adapter.unregisterBus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View[] getViewsOnFullScreen() {
        return fullScreenViews;
    }
}
