/*
 * Builds a fresh row list for each response or insert and leaves the shown list untouched; the
 * data source is not consulted.
 */
package com.duowan.bi.biz.discovery.other;

import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.funbox.lang.wup.DataFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages as they come: the first replaces the list, later ones are appended. No cache of its own.
 */
public class DefaultMomentDataPolicy implements DataCachePolicy {

    @Override
    public List<FeedItem> getShowData(DataFrom from, boolean append, List<FeedItem> shown, MomentListRsp rsp) {
        List<FeedItem> rows = new ArrayList<>();
        if (append && shown != null) {
            rows.addAll(shown);
        }
        // A null response adds nothing, so a replace with no response gives an empty list.
        if (rsp != null) {
            rows.addAll(FeedItem.fromMomComments(rsp.vMomCom));
        }
        return rows;
    }

    @Override
    public MomentListRsp getCacheData() {
        return null;
    }

    @Override
    public List<FeedItem> insertIntoHead(List<FeedItem> shown, FeedItem item) {
        List<FeedItem> rows = new ArrayList<>();
        // The new row goes first even when shown is null.
        rows.add(item);
        if (shown != null) {
            rows.addAll(shown);
        }
        return rows;
    }
}
