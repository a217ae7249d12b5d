/*
 * Shows one news item fetched by the id in the launching intent, either rendered by the holder
 * that matches its item type inside a single content container, or replaced by an error view with
 * a refresh action when nothing can be shown. loadNewsDetail sends the request, NewsDetailCallback
 * receives the reply, and showItem or setErrorVisibility decides which of the two views is
 * visible. The item's holder is recovered later from the container's first child tag, so share
 * results and comment events from the event bus can update its counts and comments. A share is
 * recorded in two steps: onShareClick stores the id and type, and reportShare sends them once a
 * share result arrives.
 */
package com.duowan.bi.news;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.ebevent.CommentPostedEvent2;
import com.duowan.bi.ebevent.CommentChangeEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.proto.ShareDraftRequest;
import com.duowan.bi.proto.request.NewsListProto;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.NewsListRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.listener.IFullScreen;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsItemDetailActivity extends BaseActivity implements NewsViewHolder.InterestClickCallback,IFullScreen {
    private long newsId;
    private ViewGroup contentLayout;
    private BiContentErrorRefreshView errorRefreshView;
    /**
     * Holds one entry, the parent of the title bar, which is handed to the video player through
     * getViewsOnFullScreen.
     */
    private View [] fullScreenViews;
    /**
     * shareId and shareType are written by onShareClick and read by reportShare; if no share click
     * came first, reportShare sends their defaults of zero.
     */
    private long shareId;
    private int shareType;

    /**
     * Inflates the long-image layout and binds the item at position 0; the three create methods
     * differ only in layout and holder class, and the video holder also receives this class's
     * simple name.
     */
    private View createLongImgItemView(final NewsListItem tInfo) {
        View longImgItemView = LayoutInflater.from(NewsItemDetailActivity.this).inflate(R.layout.news_list_long_img_item, null);
        LongImageViewHolder holder = new LongImageViewHolder(this, longImgItemView);
        holder.setInterestClickCallback(this);
        holder.bind(tInfo,0);
        return longImgItemView;
    }

    private View createMultiImgItemView(final NewsListItem tInfo) {
        //设置列表项视图
        View mutliImgItemView = LayoutInflater.from(NewsItemDetailActivity.this).inflate(R.layout.news_list_multi_img_item, null);
        MultiImageViewHolder holder = new MultiImageViewHolder(this, mutliImgItemView);
        holder.setInterestClickCallback(this);
        holder.bind(tInfo, 0);
        return mutliImgItemView;
    }

    private View createVideoItemView(final NewsListItem item) {
        View videoItemView = LayoutInflater.from(NewsItemDetailActivity.this).inflate(R.layout.news_list_video_item, null);
        VideoViewHolder holder = new VideoViewHolder(this, videoItemView, NewsItemDetailActivity.class.getSimpleName());
        holder.setInterestClickCallback(this);
        holder.bind(item, 0);
        return videoItemView;
    }

    /**
     * Chooses the layout from mItemType: 0 gives multi-image, 1 gives video, and 3 or any other
     * value gives long-image, so an unknown type still renders. The new view replaces whatever the
     * container held, which keeps getContentViewHolder, reading only the first child, pointed at
     * the current item.
     */
    private void showItem(final NewsListItem item) {
        //  0：多图     1：视频    其余：长图
        View contentView = null;
        switch (item.mItemType) {
            case 0:
                contentView = createMultiImgItemView(item);
                break;
            case 1:
                contentView = createVideoItemView(item);
                break;
            case 3:
                contentView = createLongImgItemView(item);
                break;
            default:
                contentView = createLongImgItemView(item);
                break;
        }
        // A view that is not VISIBLE after binding is treated as unshowable, and the error view is
        // shown instead.
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
            setErrorVisibility(false);

        } else {
            setErrorVisibility(true);
        }
    }

    /**
     * The container and the error view are toggled together, so exactly one of them is visible
     * after each call.
     */
    private void setErrorVisibility(boolean isVisible) {
        contentLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        errorRefreshView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when the container is empty or its first child's tag is not a NewsViewHolder,
     * so every caller checks before use.
     */
    private NewsViewHolder getContentViewHolder() {
        NewsViewHolder holder = null;
        if (contentLayout.getChildCount() > 0) {
            View view = contentLayout.getChildAt(0);
            if (view != null) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof NewsViewHolder) {
                    holder = (NewsViewHolder) tag;
                }
            }
        }
        return holder;
    }

    @Override
    public View[] getViewsOnFullScreen() {
        return fullScreenViews;
    }

    @Override
    public int getPageId() {
        return 3;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.news_location_activity);
        // Registered here and unregistered in onDestroy; the three subscribe methods below receive
        // events only in between.
        EventBus.getDefault().register(this);

        contentLayout=findViewById(R.id.content_fl);
        errorRefreshView=findViewById(R.id.content_error_refresh);
        fullScreenViews=new View[1];
        fullScreenViews[0]=(View) getTitleBarView().getParent();
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        setTitleText("资讯");
        // A missing extra yields id 0, which is still sent as the request id.
        newsId=getIntent().getLongExtra("news_id",0);
        loadNewsDetail();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        errorRefreshView.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNewsDetail();
            }
        });
    }

    private void loadNewsDetail() {
        // The callback calls dismissLoading before it checks the reply, so the loading state ends
        // on every reply that reaches a live activity.
        showLoading();
        sendWupRequest(new NewsDetailCallback(this), CachePolicy.ONLY_NET,
                new NewsListProto(newsId,1));
    }

    @Override
    public void onBackPressed() {
        // When the player reports it left full screen, the back press is consumed and the activity
        // stays open.
        if (YVideoPlayer.backFromFullScreen(this)) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        YVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onShareClick(View shareView, long diggId, int shareType) {
        this.shareId=diggId;
        this.shareType=shareType;
    }

    /**
     * Does nothing when no holder is shown; otherwise it fires the share request with a null
     * callback, so its result is not read, and raises the holder's share count for shareId right
     * away.
     */
    private void reportShare() {
        NewsViewHolder holder = getContentViewHolder();
        if (holder != null) {
            ShareDraftRequest request = new ShareDraftRequest(shareId, shareType);
            WupMaster.create(hashCode(), request).execute((ProtoCallback) null);
            holder.incrementShareCount(shareId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK results for request codes 10103 and 10104 are logged with label qq; request code 0 is
        // logged with label wx and reported whatever resultCode holds.
        if (resultCode == Activity.RESULT_OK && (requestCode == 10103 || requestCode == 10104)) {
            MobclickAgent.onEvent(this, "newsshareclick", "qq");
            reportShare();
        } else if (requestCode == 0) {
            MobclickAgent.onEvent(this, "newsshareclick", "wx");
            reportShare();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.pauseVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxShareSuccess(ShareResultEvent ev) {
        // An errCode of 0 counts as success; any other code, or a null event, reports nothing.
        if (ev != null && ev.errCode == 0) {
            reportShare();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostComment(CommentPostedEvent2 ev) {
        NewsViewHolder holder = getContentViewHolder();
        // Null events and an empty container are ignored.
        if (holder != null && ev != null) {
            holder.refreshComments(ev.newsId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveComment(CommentChangeEvent ev) {
        NewsViewHolder holder = getContentViewHolder();
        if (holder != null && ev != null) {
            ArrayList<Comment> comments = ev.comments;
            // A null comment list is ignored rather than passed to the holder.
            if (comments != null) {
                holder.refreshCommentsWithList(ev.targetId, comments);
            }
        }
    }


    /**
     * Static, so it holds no implicit reference to the activity; the activity is reached only
     * through get().
     */
    private static class NewsDetailCallback extends WeakHolder<NewsItemDetailActivity> implements ProtoCallback {

        public NewsDetailCallback(NewsItemDetailActivity holder) {
            super(holder);
        }

        /**
         * On failure an item already on screen stays visible, and the error view appears only when
         * the container has no child. Example: a retry that fails after a successful load leaves
         * the old item shown.
         */
        private void showErrorIfEmpty(NewsItemDetailActivity activity) {
            activity.setErrorVisibility(activity.contentLayout.getChildCount() == 0);
        }

        @Override
        public void onResponse(WupResponse response) {
            NewsItemDetailActivity activity = get();
            // Replies that arrive after get() yields null or the activity is finishing are
            // dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissLoading();
            // A negative index marks the news request as failed; any value from 0 up counts as
            // success below.
            int index = response.getResultCode(NewsListProto.class);

            // A no-network code on a reply from the net shows the error view directly, even if an
            // earlier item is on screen.
            if (ResponseCode.ERR_NET_NULL == response.getResponseCode() && DataFrom.Net == response.getDataFrom()) {
                activity.setErrorVisibility(true);
                return;
            }
            NewsListRsp newsRsp = response.getResponse(NewsListProto.class);
            if (newsRsp != null && index > -1) {
                // Only the first converted item is displayed; any further items in the reply are
                // not shown.
                ArrayList<NewsListItem> newsListItems = NewsListItem.instance(newsRsp.vNews, newsRsp.iGetTime, true);
                if (newsListItems.size() > 0) {
                    NewsListItem item = newsListItems.get(0);
                    if (item != null) {
                        activity.showItem(item);
                    } else {
                        showErrorIfEmpty(activity);
                    }
                } else {
                    showErrorIfEmpty(activity);
                }
            } else {
                showErrorIfEmpty(activity);
            }
        }
    }

}
