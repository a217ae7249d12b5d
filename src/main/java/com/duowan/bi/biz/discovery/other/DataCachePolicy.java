package com.duowan.bi.biz.discovery.other;

import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.funbox.lang.wup.DataFrom;

import java.io.Serializable;
import java.util.List;

/**
 * How a moment list turns responses into rows. It travels in fragment arguments, so it is
 * Serializable.
 */
public interface DataCachePolicy extends Serializable {

    /**
     * The rows to show after a response: with append the new page follows the shown rows,
     * otherwise it replaces them.
     */
    List<FeedItem> getShowData(DataFrom from, boolean append, List<FeedItem> shown, MomentListRsp rsp);

    /**
     * The policy's own cache, shown instead of the request cache; null when it has none.
     */
    MomentListRsp getCacheData();

    /**
     * The rows with a new one (a moment just posted) at their head.
     */
    List<FeedItem> insertIntoHead(List<FeedItem> shown, FeedItem item);
}
