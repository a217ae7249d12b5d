/*
 * Keeps one shared cache of feed ads, keyed by a long ad id, that is created on first use.
 * putFeedAds creates the map on its first call and merges in the given entries, while getFeedAd,
 * getFeedAdMap and clearFeedAds only read or empty it. Until putFeedAds has run once, the map is
 * null, so both getters return null and clearing does nothing.
 */
package com.duowan.bi.ad.toutiao;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedAdManager {
    private ConcurrentHashMap<Long, TTFeedAd> feedAdMap;
    private static FeedAdManager instance;

    private FeedAdManager() {
    }

    public static FeedAdManager getInstance() {
        if (instance == null) {
            synchronized (FeedAdManager.class) {
                if (instance == null) {
                    instance = new FeedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty argument adds nothing but still creates the map. An id that is already
     * cached is overwritten by the new ad.
     */
    public void putFeedAds(Map<Long, TTFeedAd> feedAdMap) {
        if (this.feedAdMap == null) {
            this.feedAdMap = new ConcurrentHashMap<>();
        }

        if (feedAdMap != null && feedAdMap.size() > 0) {
            this.feedAdMap.putAll(feedAdMap);
        }

        // Logs every cached entry, including ones from earlier calls, not only those just added.
        for (Map.Entry<Long, TTFeedAd> entry : this.feedAdMap.entrySet()) {
            tv.athena.klog.api.KLog.debug("TTCommunityFeedADManager", "putFeedADMap adId:" + entry.getKey() + ",FeedAD:" + (entry.getValue() == null ? null : entry.getValue().getTitle()));
        }
    }

    /**
     * Returns the live cache, so callers see later puts and clears and can change it.
     */
    public Map<Long, TTFeedAd> getFeedAdMap() {
        return this.feedAdMap;
    }

    /**
     * Returns null both when nothing has been cached yet and when the id is absent.
     */
    public TTFeedAd getFeedAd(long adId) {
        if (this.feedAdMap != null) {
            TTFeedAd feedAd = this.feedAdMap.get(adId);
            tv.athena.klog.api.KLog.debug("TTCommunityFeedADManager", "getTTFeedAd adId:" + adId + ",FeedAD:" + (feedAd != null ? feedAd.getTitle() : null));
            return this.feedAdMap.get(adId);
        } else {
            return null;
        }
    }

    public void clearFeedAds() {
        if (this.feedAdMap != null) {
            this.feedAdMap.clear();
        }
    }
}
