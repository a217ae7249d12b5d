/*
 * Shows news items of type 1 as a row with an inline video player. bind sizes the player from the
 * item's width/height ratio, loads a thumbnail into one reusable image view, and passes the item's
 * id, length, fetch time and play settings to the player. The list position saved on each bind is
 * later compared with VideoPlayerManager's play position in autoPlayIfVisible, which releases all
 * videos once the playing row is mostly off screen. Tapping share builds a web share entity for a
 * share dialog, and bindComments releases this row's player.
 */
package com.duowan.bi.news;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.common.video.BiStandardVideoPlayer;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageUrlUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.ShareDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.video.YStandardVideoPlayer;

/**
 * 功能描述：视频Holder定义
 */
public class VideoViewHolder extends NewsViewHolder {
    /**
     * 播放位置
     */
    private int position;
    /**
     * Reused buffer for getLocationOnScreen, so scroll checks allocate nothing. bind zeroes it for
     * each non-null item.
     */
    private int[] location = new int[2];
    /**
     * 播放类别
     */
    private String playTag = "";

    /**
     * Item 布局
     */
    private View rootView;

    /**
     * video player
     */
    private BiStandardVideoPlayer videoPlayer;

    private SimpleDraweeView thumbView;

    VideoViewHolder(Context context, View rootView, String playTag) {
        super(context, rootView);
        this.rootView = rootView;
        this.playTag = playTag;

        videoPlayer = (BiStandardVideoPlayer) rootView.findViewById(R.id.video_item_player);
        // One thumbnail view per holder, made in code and not taken from the layout. It is moved
        // into the player again on every bind.
        thumbView = new SimpleDraweeView(context);
        rootView.setTag(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_news_tv) {
            if (interestCallback != null) {
                // newsItem here is the item stored by the parent bind, so share assumes a bind has
                // already happened.
                interestCallback.onShareClick(v, newsItem.mNewsId, newsItem.mGetTimeI);
            }

            // With no images the share entity carries an empty image URL.
            String imageUrl = "";
            if (newsItem.mImages != null && newsItem.mImages.size() > 0) {
                imageUrl = newsItem.mImages.get(0);
                imageUrl = ImageUrlUtils.getImageUrl(imageUrl);
            }

            ShareEntity.Builder builder = new ShareEntity.Builder();
            ShareEntity entity = builder.setShareObjectType(ShareEntity.ObjectType_WEB).setUrl("http://share.example/app/index.php?r=binews/news&id=" + newsItem.mNewsId).setTitle(newsItem.mTitle).setDescription(newsItem.mContent)
                    .setImageUrl(imageUrl).build();
            // The last argument is false when the image URL is a GIF.
            new ShareDialog((Activity)context, entity, !UrlStringUtils.isGifUrl(imageUrl)).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void bind(NewsListItem newsItem, int position) {
        // Stored before the null and type checks, so even a hidden row remembers its latest
        // position.
        this.position = position;

        if (newsItem != null) {
            location[0] = 0;
            location[1] = 0;
            if (newsItem.mItemType == 1) {
                rootView.setVisibility(View.VISIBLE);
                super.bind(newsItem, position);

                if (newsItem.mImages != null) {
                    videoPlayer.setVisibility(View.VISIBLE);
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels - DensityUtil2.dip2px(15.0f) - DensityUtil2.dip2px(15.0f);
                    // Example: a 1080px screen at density 3 leaves 1080 - 45 - 45 = 990. A ratio
                    // of 1.78 gives a height of 556.
                    int height = (int) (width / newsItem.mRatio);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.bottomMargin = DensityUtil2.dip2px(15.0f);
                    layoutParams.leftMargin = DensityUtil2.dip2px(15.0f);
                    layoutParams.rightMargin = DensityUtil2.dip2px(15.0f);
                    layoutParams.topMargin = DensityUtil2.dip2px(10.0f);
                    videoPlayer.setLayoutParams(layoutParams);
                    // An Android view can have only one parent, so the thumbnail is detached from
                    // its last player before being handed to this one.
                    if (thumbView.getParent() != null) {
                        ((ViewGroup) thumbView.getParent()).removeView(thumbView);
                    }
                    // With an empty image list, the thumbnail is cleared instead of loading an image.
                    if (newsItem.mImages.size() > 0) {
                        ImageSelectorUtil.loadImage(thumbView, ImageUrlUtils.getImageUrl(newsItem.mImages.get(0)));
                    } else {
                        thumbView.setImageURI((Uri) null);
                    }
                    videoPlayer.setNewsId(newsItem.mNewsId);
                    videoPlayer.setCoverTotalTime(newsItem.mVideoTotalTime);
                    videoPlayer.setDataGetTime(newsItem.mGetTimeI);
                    videoPlayer.setThumbImageView(thumbView);

                    videoPlayer.setUp(newsItem.mVideo, true, null, "");
                    videoPlayer.setThumbPlay(true);
                    videoPlayer.getTitleTextView().setVisibility(View.GONE);
                    videoPlayer.getBackButton().setVisibility(View.GONE);
                    //全屏
                    videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterFullscreen(videoPlayer);
                        }
                    });
                    //大小屏切换，旋转屏幕的时候配置对应的横竖屏
                    videoPlayer.setRotateViewAuto(true);
                    videoPlayer.setLockLand(true);
                    videoPlayer.setPlayTag(playTag);
                    videoPlayer.setShowFullAnimation(true);
                    //是否需要全屏锁定屏幕功能
                    videoPlayer.setNeedLockFull(false);
                    videoPlayer.setLockLand(true);
                    videoPlayer.setRotateViewAuto(false);
                    // This is the position that autoPlayIfVisible compares against
                    // VideoPlayerManager's play position.
                    videoPlayer.setPlayPosition(position);
                } else {
                    videoPlayer.setVisibility(View.GONE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    public void bindComments() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * 全屏幕按键处理
     */
    private void enterFullscreen(YStandardVideoPlayer detailPlayer) {
        // Logs a full-screen tap event before switching the player to full screen.
        MobclickAgent.onEvent(context, "NewsVideoFullBtnClick");
        detailPlayer.startWindowFullscreen(context, true, true);
    }

    /**
     * Only acts when this row's saved position equals the manager's play position. It reads the
     * player's current on-screen top and releases all videos if the row is mostly hidden. The
     * adapter and the visible-range arguments are not read.
     */
    public void autoPlayIfVisible(BaseListAdapter adapter, int firstVisibleItem, int visibleCount) {
        int playingPosition = VideoPlayerManager.getInstance().getPlayPosition();
        if (position == playingPosition) {
            videoPlayer.getLocationOnScreen(location);
            if (isPartiallyHidden(location[1], videoPlayer.getMeasuredHeight())) {
                YVideoPlayer.releaseAllVideos();
            }
        }
    }

    /**
     * Hidden means more than half the height is above the screen top, or the top sits at or below
     * 90% of the screen height. With a height of 600, a top of -301 counts and -300 does not. On a
     * 1920px screen, any top of 1728 or more counts.
     */
    private boolean isPartiallyHidden(int top, int height) {
        double visibleRatio = 0.9;
        return (top < 0 && Math.abs(top) > (height >> 1)) || top >= (int) (ScreenUtil.getScreenHeight(AppContextHolder.getAppContext()) * visibleRatio);
    }
}
