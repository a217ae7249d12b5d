package com.duowan.bi.utils;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.duowan.bi.entity.AdInfoByPlaceRsp;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.Splash;
import com.duowan.bi.wup.ZB.MomComment;
import com.duowan.bi.wup.ZB.MomentListRsp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ads in the app's lists and on its splash screen.
 * <ul>
 * <li>A material list item is an ad slot when external_ad_type names an ad SDK: 2 GDT native, 4
 * Toutiao feed, 5 the app's ad server (spin); extern_id is the SDK's code id, backup_* the slot
 * to fall back to. getAdOffset numbers the slots (in action) in the order their ads are loaded.
 * Other items may be the app's own ads by type: "ad" (opens action_url by action), "operating",
 * "goods", or "link" (a plain link).</li>
 * <li>A splash picks an ad SDK by its link: "gdt:&lt;pos id&gt;", "toutiao:&lt;code id&gt;" or
 * "spin:&lt;id&gt;"; any other splash is the app's own picture.</li>
 * <li>A moment whose type is MOMENT_AD_TYPE is a slot for a feed ad in the community list.</li>
 * </ul>
 */
public class AdUtils {
    public static final int AD_TYPE_GDT = MaterialItem.EXTERNAL_AD_GDT;
    public static final int AD_TYPE_TOUTIAO = MaterialItem.EXTERNAL_AD_TT;
    public static final int AD_TYPE_SPIN = 5;
    public static final int MOMENT_AD_TYPE = 100;

    private static final String SPLASH_GDT = "gdt:";
    private static final String SPLASH_TOUTIAO = "toutiao:";
    private static final String SPLASH_SPIN = "spin:";

    /** Code ids of the SDK placements of the lists (GDT_APP_ID style placeholders of the tree). */
    private static final String GDT_FEED_CODE_ID = "GDT_FEED_POS_ID";
    private static final String GDT_FEED_BACKUP_CODE_ID = "GDT_FEED_BACKUP_POS_ID";
    private static final String TOUTIAO_FEED_CODE_ID = "TOUTIAO_FEED_CODE_ID";
    private static final String TOUTIAO_FEED_BACKUP_CODE_ID = "TOUTIAO_FEED_BACKUP_CODE_ID";
    private static final String TOUTIAO_NEW_USER_CODE_ID = "TOUTIAO_NEW_USER_CODE_ID";
    private static final String COMMUNITY_FEED_CODE_ID = "TOUTIAO_COMMUNITY_CODE_ID";

    public static TTRewardVideoAd rewardVideoAd;
    public static TTFullScreenVideoAd fullScreenVideoAd;
    private static boolean rewardAdCached;
    private static boolean fullScreenAdCached;

    // ---- splash ----

    private static boolean splashLink(Splash splash, String prefix) {
        return splash != null && splash.sLink != null && splash.sLink.startsWith(prefix);
    }

    public static boolean isGdtSplash(Splash splash) {
        return splashLink(splash, SPLASH_GDT);
    }

    public static boolean isToutiaoSplash(Splash splash) {
        return splashLink(splash, SPLASH_TOUTIAO);
    }

    public static boolean isSpinSplash(Splash splash) {
        return splashLink(splash, SPLASH_SPIN);
    }

    public static boolean isAgentSplash(Splash splash) {
        return splash != null && !isGdtSplash(splash) && !isToutiaoSplash(splash) && !isSpinSplash(splash);
    }

    /**
     * The SDK's id of the splash placement (the part of the link after the SDK's name).
     */
    public static String getAdPosId(Splash splash) {
        if (splash == null || splash.sLink == null) {
            return "";
        }
        int colon = splash.sLink.indexOf(':');
        return colon >= 0 ? splash.sLink.substring(colon + 1) : "";
    }

    // ---- list items ----

    public static boolean isNativeAd(MaterialItem item) {
        return item != null && item.external_ad_type == AD_TYPE_GDT;
    }

    public static boolean isTTFeedAd(MaterialItem item) {
        return item != null && item.external_ad_type == AD_TYPE_TOUTIAO;
    }

    public static boolean isFeedAd(MaterialItem item) {
        return isTTFeedAd(item);
    }

    public static boolean isSpinAd(MaterialItem item) {
        return item != null && item.external_ad_type == AD_TYPE_SPIN;
    }

    private static boolean isAdSlot(MaterialItem item) {
        return isNativeAd(item) || isTTFeedAd(item) || isSpinAd(item);
    }

    public static boolean isAgentAd(MaterialItem item) {
        return item != null && !isAdSlot(item) && "ad".equals(item.type);
    }

    public static boolean isOperatingAd(MaterialItem item) {
        return item != null && !isAdSlot(item) && "operating".equals(item.type);
    }

    public static boolean isGoodsAd(MaterialItem item) {
        return item != null && !isAdSlot(item) && "goods".equals(item.type);
    }

    public static boolean isLinkItem(MaterialItem item) {
        return item != null && !isAdSlot(item) && "link".equals(item.type);
    }

    public static int getGdtAdCount(List<MaterialItem> list) {
        int count = 0;
        if (list != null) {
            for (MaterialItem item : list) {
                if (isNativeAd(item)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static List<String> codeIds(List<MaterialItem> list, int adType) {
        ArrayList<String> ids = new ArrayList<>();
        if (list != null) {
            for (MaterialItem item : list) {
                if (item != null && item.external_ad_type == adType) {
                    ids.add(item.extern_id);
                }
            }
        }
        return ids;
    }

    public static List<String> getToutiaoCodeIds(List<MaterialItem> list) {
        return codeIds(list, AD_TYPE_TOUTIAO);
    }

    public static List<String> getSpinAdIds(List<MaterialItem> list) {
        return codeIds(list, AD_TYPE_SPIN);
    }

    /**
     * Numbers the ad slots of a page (in action), going on from offset; returns the offset for the
     * next page.
     */
    public static int getAdOffset(int offset, List<MaterialItem> list) {
        if (list != null) {
            for (MaterialItem item : list) {
                if (isAdSlot(item)) {
                    item.action = offset++;
                }
            }
        }
        return offset;
    }

    public static int calcAdOffset(int offset, List<MaterialItem> list) {
        return getAdOffset(offset, list);
    }

    /**
     * Turns the slots numbered start..end-1 of type fromType into slots of toType, with their
     * backup code id when they have one.
     */
    public static void replaceAdType(List<MaterialItem> list, int start, int end, int fromType, int toType) {
        if (list == null) {
            return;
        }
        for (MaterialItem item : list) {
            if (item != null && item.external_ad_type == fromType && item.action >= start && item.action < end) {
                item.external_ad_type = toType;
                if (!TextUtils.isEmpty(item.backup_extern_id)) {
                    item.extern_id = item.backup_extern_id;
                }
            }
        }
    }

    public static String getAdId(int adType, boolean fallback) {
        if (adType == AD_TYPE_GDT) {
            return fallback ? GDT_FEED_BACKUP_CODE_ID : GDT_FEED_CODE_ID;
        }
        return fallback ? TOUTIAO_FEED_BACKUP_CODE_ID : TOUTIAO_FEED_CODE_ID;
    }

    public static String getCodeId(int adType, boolean fallback) {
        return getAdId(adType, fallback);
    }

    public static String getDefaultCodeId(int adType) {
        return getAdId(adType, false);
    }

    /**
     * The code id reported with a feed ad: new users see ads of their own placement.
     */
    public static String getAdInfo(int adType, boolean newUser) {
        return newUser && adType == AD_TYPE_TOUTIAO ? TOUTIAO_NEW_USER_CODE_ID : getAdId(adType, false);
    }

    /**
     * The id of the ad of a place (its SDK code id, else its own id).
     */
    public static String getAdId(AdInfoByPlaceRsp adInfo) {
        return adInfo == null ? "" : adInfo.id;
    }

    // ---- ads that unlock a material ----

    public static boolean isRewardItem(MaterialItem item) {
        return item != null && item.external_ad_type == AD_TYPE_TOUTIAO && !isFullScreenItem(item);
    }

    /**
     * A material unlocked by a full-screen video ad: its backup slot is a Toutiao one.
     */
    public static boolean isFullScreenItem(MaterialItem item) {
        return item != null && item.backup_external_ad_type == AD_TYPE_TOUTIAO && !TextUtils.isEmpty(item.backup_extern_id);
    }

    public static String getRewardCodeId(MaterialItem item) {
        return item != null ? item.extern_id : "";
    }

    public static String getFullScreenCodeId(MaterialItem item) {
        return item != null ? item.backup_extern_id : "";
    }

    public static void setRewardAdCached(boolean cached) {
        rewardAdCached = cached;
    }

    public static void setFullScreenAdCached(boolean cached) {
        fullScreenAdCached = cached;
    }

    public static boolean isRewardAdReady() {
        return rewardAdCached && rewardVideoAd != null;
    }

    public static boolean isFullScreenAdReady() {
        return fullScreenAdCached && fullScreenVideoAd != null;
    }

    public static void clearRewardAd() {
        rewardVideoAd = null;
        rewardAdCached = false;
    }

    public static void clearFullScreenAd() {
        fullScreenVideoAd = null;
        fullScreenAdCached = false;
    }

    public static void release() {
        clearRewardAd();
        clearFullScreenAd();
    }

    // ---- community list ----

    public static String getCommunityFeedCodeId() {
        return COMMUNITY_FEED_CODE_ID;
    }

    private static boolean isAdMoment(MomComment comment) {
        return comment != null && comment.tMoment != null && comment.tMoment.iType == MOMENT_AD_TYPE;
    }

    /**
     * Cached lists keep no ads: the ad slots are taken out.
     */
    public static void processCachedMoments(MomentListRsp rsp) {
        if (rsp == null || rsp.vMomCom == null) {
            return;
        }
        Iterator<MomComment> it = rsp.vMomCom.iterator();
        while (it.hasNext()) {
            if (isAdMoment(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * The ids of the ad slots of a page of moments; feedCount is the number of feed ads shown
     * before (the slots of a page are not counted twice).
     */
    public static CopyOnWriteArrayList<Long> computeAdSlots(int feedCount, List<MomComment> moments) {
        CopyOnWriteArrayList<Long> ids = new CopyOnWriteArrayList<>();
        if (moments != null) {
            for (MomComment comment : moments) {
                if (isAdMoment(comment)) {
                    ids.add(comment.tMoment.lMomId);
                }
            }
        }
        return ids;
    }
}
