/*
 * Feeds the news feed list with four kinds of row: multi-image, video, long-image and a refresh
 * tip. The row kind comes from each item's mItemType. The first getView call captures the
 * ListView, and the EventBus handlers and share reporting later walk that list's attached children
 * to patch NewsViewHolder data in place without a full rebind. onShareClick records which item was
 * shared and onActivityResult reports it. onScrollAutoPlay hands visible video rows to their
 * holders for auto-play. The constructor registers with EventBus, so unregisterBus must be called
 * when the list goes away.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.ebevent.CommentChangeEvent;
import com.duowan.bi.ebevent.CommentPostedEvent2;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.proto.ShareDraftRequest;
import com.duowan.bi.wup.ZB.Comment;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsListAdapter extends BaseListAdapter<NewsListItem> implements NewsViewHolder.InterestClickCallback {

    private View.OnClickListener itemClickListener;
    /**
     * -1 means no pending request; otherwise it names the video row whose comments are bound on
     * its next getView.
     */
    private int playingPosition = -1;
    /**
     * Taken from the parent of the first getView call; until then the event handlers, reportShare
     * and onScrollAutoPlay do nothing with the list.
     */
    private ListView listView;
    private String channelId = "";

    /**
     * Set by onShareClick together with shareType and read later by reportShare, once the share
     * activity returns.
     */
    private long newsId;
    private int shareType;

    public NewsListAdapter(Context context, String channelId) {
        super(context);
        this.channelId = channelId;
        // Registering here keeps the adapter reachable from the bus until unregisterBus runs.
        EventBus.getDefault().register(this);
    }

    private View getMultiImageView(int position, View convertView, ViewGroup parent) {
        MultiImageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_multi_img_item, parent, false);
            // The else branch reads the holder back from getTag, so the holder must be reachable
            // through the row's tag.
            holder = new MultiImageViewHolder(context, convertView);
            holder.setInterestClickCallback(this);
        } else {
            holder = (MultiImageViewHolder) convertView.getTag();
        }

        // With no items the recycled row is hidden rather than bound.
        if (items != null && items.size() > 0) {
            holder.bind(items.get(position), position);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View getVideoView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_video_item, null);
            holder = new VideoViewHolder(context, convertView, channelId);
            holder.setInterestClickCallback(this);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        if (items != null && items.size() > 0) {
            holder.bind(items.get(position), position);
        } else {
            convertView.setVisibility(View.GONE);
        }

        // For example, after setPlayingPosition(3), the getView call for row 3 binds its comments,
        // and the reset to -1 stops later rebinds of row 3 from repeating it.
        if (position == playingPosition) {
            holder.bindComments();
            // only bind once
            playingPosition = -1;
        }
        return convertView;
    }

    /**
     * Removes only the first item of type 100, the refresh tip, and stops there.
     */
    private void removeRefreshTip() {
        if (null != items && items.size() > 0) {
            for (Iterator<NewsListItem> iterator = items.iterator(); iterator.hasNext(); ) {
                NewsListItem item = iterator.next();
                if (null != item && item.mItemType == 100) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Ignored unless the position is inside the list and the item there is type 1, a video; an
     * accepted position triggers a redraw so getVideoView can bind comments.
     */
    public void setPlayingPosition(int playingPosition) {
        if (null != items && items.size() > playingPosition && items.get(playingPosition).mItemType == 1) {
            this.playingPosition = playingPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four values 0 to 3 that getItemViewType can return, so the ListView keeps a
        // separate recycle pool for each.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps item types 0, 1 and 2 to themselves and 100 to 3; a null item or any other type
        // falls back to 0, the multi-image row.
        NewsListItem newsListItem = items.get(position);
        if (null != newsListItem) {
            switch (newsListItem.mItemType) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 100:
                    return 3;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casts the parent to ListView once; the later list walks depend on this reference.
        if (listView == null && parent != null) {
            listView = (ListView) parent;
        }

        int type = getItemViewType(position);
        switch (type) {
            case 0:
                return getMultiImageView(position, convertView, parent);
            case 1:
                return getVideoView(position, convertView, parent);
            case 2:
                return getLongImageView(position, convertView, parent);
            case 3:
                return getRefreshTipView(position, convertView, parent);
            default:
                return getMultiImageView(position, convertView, parent);
        }
    }

    /**
     * Runs on the main thread. The first pass updates the data of every attached row showing
     * event.newsId: it adds one to the comment count and puts the new comment at the front of a
     * copied list. The second pass redraws the comments of the visible rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostComment(CommentPostedEvent2 event) {
        if (null == listView || null == event || null == event.comment) return;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (null == child || null == child.getTag() || !(child.getTag() instanceof NewsViewHolder)) continue;
            NewsViewHolder holder = (NewsViewHolder) child.getTag();
            if (null == holder || null == holder.newsItem || holder.newsItem.mNewsId != event.newsId) continue;
            // Changing the item itself, not just the row, means a later rebind after scrolling
            // also shows the new count and comment.
            holder.newsItem.mCommentI++;
            ArrayList<Comment> comments = new ArrayList<>();
            if (null != holder.newsItem.mComments && holder.newsItem.mComments.size() > 0) {
                comments.addAll(holder.newsItem.mComments);
            }
            comments.add(0, event.comment);
            holder.newsItem.mComments = comments;
        }
        // The number of visible rows minus one; for example, first visible 5 and last visible 9
        // gives child indices 0 to 4.
        int last = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
        for (int i = 0; i <= last; i++) {
            View child = listView.getChildAt(i);
            if (null == child || null == child.getTag() || !(child.getTag() instanceof NewsViewHolder)) continue;
            NewsViewHolder holder = (NewsViewHolder) child.getTag();
            if (null != holder && null != holder.newsItem && holder.newsItem.mNewsId == event.newsId) {
                holder.refreshComments(event.newsId);
            }
        }
    }

    /**
     * Runs on the main thread. Matching items lose one from the count and take event.comments as
     * their comment list. refreshCommentsWithList is called on every attached NewsViewHolder with
     * the event's newsId, and the second pass repeats it for the visible rows that match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveComment(CommentChangeEvent event) {
        if (null == listView || null == event || null == event.comments) return;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (null == child || null == child.getTag() || !(child.getTag() instanceof NewsViewHolder)) continue;
            NewsViewHolder holder = (NewsViewHolder) child.getTag();
            if (null == holder) continue;
            if (null != holder.newsItem && holder.newsItem.mNewsId == event.newsId) {
                holder.newsItem.mCommentI--;
                holder.newsItem.mComments = event.comments;
            }
            holder.refreshCommentsWithList(event.newsId, event.comments);
        }

        int last = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
        for (int i = 0; i <= last; i++) {
            View child = listView.getChildAt(i);
            if (null == child || null == child.getTag() || !(child.getTag() instanceof NewsViewHolder)) continue;
            NewsViewHolder holder = (NewsViewHolder) child.getTag();
            if (null != holder && null != holder.newsItem && holder.newsItem.mNewsId == event.newsId) {
                holder.refreshCommentsWithList(event.newsId, event.comments);
            }
        }
    }

    /**
     * Remembers the shared item and share type for reportShare, and stops all video playback.
     */
    @Override
    public void onShareClick(View view, long pId, int type) {
        newsId = pId;
        shareType = type;
        YVideoPlayer.releaseAllVideos();
    }

    private View getLongImageView(int position, View convertView, ViewGroup parent) {
        LongImageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_long_img_item, parent, false);
            holder = new LongImageViewHolder(context, convertView);
            holder.setInterestClickCallback(this);
        } else {
            holder = (LongImageViewHolder) convertView.getTag();
        }

        if (items != null && items.size() > 0) {
            holder.bind(items.get(position), position);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View getRefreshTipView(int position, View convertView, ViewGroup parent) {
        RefreshTipViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_refresh_tip_item, parent, false);
            holder = new RefreshTipViewHolder(context, convertView);
        } else {
            holder = (RefreshTipViewHolder) convertView.getTag();
        }

        if (items != null && items.size() > 0) {
            holder.bind(items.get(position), position, itemClickListener);
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A null or empty list changes nothing, even when clear is true. Otherwise the existing
     * refresh tip is removed and the new items go in front; for example, [tip, a, b] with [x, y]
     * becomes [x, y, a, b].
     */
    public void prependItems(List<NewsListItem> referItems, boolean clear) {
        if (null != referItems && referItems.size() > 0) {
            if (clear) {
                items.clear();
            }
            removeRefreshTip();
            items.addAll(0, referItems);
            notifyDataSetChanged();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103 and 10104 are the QQ share request codes
        if (requestCode == 10103 || requestCode == 10104) {
            MobclickAgent.onEvent(context, "newsshareclick", "qq");
            reportShare();
        } else if (requestCode == 0) {
            MobclickAgent.onEvent(context, "newsshareclick", "wx");
            reportShare();
        }
    }

    /**
     * Sends the share report with a null callback, so its result is ignored. It uses the newsId
     * and shareType from the latest onShareClick, then asks each attached NewsViewHolder to add
     * one to the share count for that id.
     */
    private void reportShare() {
        ShareDraftRequest shareDraftRequest = new ShareDraftRequest(newsId, shareType);
        WupMaster.create(hashCode(), shareDraftRequest).execute((ProtoCallback) null);

        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (null == child || null == child.getTag() || !(child.getTag() instanceof NewsViewHolder)) continue;
                NewsViewHolder holder = (NewsViewHolder) child.getTag();
                holder.incrementShareCount(newsId);
            }
        }
    }

    /**
     * Must be called when the list is torn down, or the bus keeps this adapter and its views
     * alive.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns early when no video is playing, when the playing video belongs to another channel's
     * list, or when the ListView has not been captured. The check is loose: for example, with
     * first visible 4, 1 header, playing 5 and 6 children, 5+1 >= 4 and 5 <= 10 both hold. Only
     * the first and last attached children are then checked, since those are the rows entering or
     * leaving view.
     */
    public void onScrollAutoPlay(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        if (VideoPlayerManager.getInstance().getPlayPosition() < 0) return;
        int playingPosition = VideoPlayerManager.getInstance().getPlayPosition();
        if (!VideoPlayerManager.getInstance().getPlayTag().equals(channelId) || listView == null) return;
        int listViewItemCount = listView.getChildCount();
        int headerViewsCount = listView.getHeaderViewsCount();
        if (playingPosition + headerViewsCount >= firstVisibleItem && playingPosition <= firstVisibleItem + listViewItemCount &&
                listViewItemCount > 0) {
            autoPlayVideoInView(listView.getChildAt(0), firstVisibleItem, lastVisibleItem);
            if (listViewItemCount > 1) {
                autoPlayVideoInView(listView.getChildAt(listViewItemCount - 1), firstVisibleItem, lastVisibleItem);
            }
        }
    }

    /**
     * Acts only on rows whose tag is a VideoViewHolder; other row kinds are skipped.
     */
    private void autoPlayVideoInView(View child, int firstVisibleItem, int lastVisibleItem) {
        if (null == child || null == child.getTag() || !(child.getTag() instanceof VideoViewHolder)) return;
        VideoViewHolder holder = (VideoViewHolder) child.getTag();
        if (null != holder) {
            holder.autoPlayIfVisible(this, firstVisibleItem, lastVisibleItem);
        }
    }
}
