/*
 * Turns News objects into rows for a news feed: instance copies each News into a NewsListItem and
 * keeps its iType as mItemType, while createRefreshTipItem makes a bare row carrying only the tip
 * type. Both are static factories; callers can mix their results in one list, since each row is
 * told apart only by mItemType.
 */
package com.duowan.bi.entity;

import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.News;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the news feed. mItemType: 0 pictures, 1 video, 2 long picture, 100 the "refreshed
 * here" tip.
 */
public class NewsListItem implements Serializable {
    public static final int TYPE_IMAGES = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_LONG_IMAGE = 2;
    public static final int TYPE_REFRESH_TIP = 100;

    public int mItemType;
    public long mNewsId;
    public String mTitle;
    public String mContent;
    public ArrayList<String> mImages;
    public float mRatio;
    public String mVideo;
    public int mVideoTotalTime;
    public String mAlbum;
    public int mCommentI;
    public int mFavorI;
    public boolean mFavored;
    public int mShareI;
    public int mGetTimeI;
    public ArrayList<Comment> mComments;

    /**
     * Only mItemType is set; every other field keeps its default, so strings and lists are null
     * and counts are 0.
     */
    public static NewsListItem createRefreshTipItem() {
        NewsListItem item = new NewsListItem();
        item.mItemType = TYPE_REFRESH_TIP;
        return item;
    }

    /**
     * One row a news item; getTime is the time the list was fetched. With knownTypesOnly, items of
     * a type the feed cannot show are left out.
     */
    public static ArrayList<NewsListItem> instance(List<News> newsList, int getTime, boolean knownTypesOnly) {
        ArrayList<NewsListItem> items = new ArrayList<>();
        // A null list gives an empty list; null entries inside it are skipped.
        if (newsList == null) {
            return items;
        }
        for (News news : newsList) {
            if (news == null) {
                continue;
            }
            // With knownTypesOnly true only types 0, 1 and 2 pass, so an iType of 100 or 5 is
            // dropped; with false every non-null item is kept, whatever its type.
            if (knownTypesOnly && news.iType != TYPE_IMAGES && news.iType != TYPE_VIDEO && news.iType != TYPE_LONG_IMAGE) {
                continue;
            }
            NewsListItem item = new NewsListItem();
            item.mItemType = news.iType;
            item.mNewsId = news.lNewsId;
            item.mTitle = news.sTitle;
            item.mContent = news.sContent;
            // A null picture list becomes an empty one; a non-null list is shared with the News
            // object, not copied.
            item.mImages = news.vPic != null ? news.vPic : new ArrayList<String>();
            // A ratio of zero or below is replaced by 1; fRatio 0 gives 1.0, while 0.75 stays
            // 0.75.
            item.mRatio = news.fRatio > 0 ? news.fRatio : 1f;
            item.mVideo = news.sVideoUrl;
            item.mVideoTotalTime = news.iVideoTime;
            item.mAlbum = news.sAlbumId;
            item.mCommentI = news.iCommentNum;
            item.mFavorI = news.iFavorNum;
            // Only iFavored exactly 1 counts as favored; 0, 2 or -1 all give false.
            item.mFavored = news.iFavored == 1;
            item.mShareI = news.iShareNum;
            // Every row built in one call gets the same getTime.
            item.mGetTimeI = getTime;
            item.mComments = news.vComment;
            items.add(item);
        }
        return items;
    }
}
