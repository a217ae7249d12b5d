package com.duowan.bi.utils;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.ToastItem;

/**
 * Materials unlocked by watching a video ad: the material's offers (toast) of type
 * ToastItem.TYPE_EXTERNAL_AD say which ad (Toutiao reward 40 "tt1", Toutiao full screen 41 "tt2",
 * Vungle 50). The lock is the first such offer; an ad is an option when any offer has it.
 */
public class AdLockUtils {

    /**
     * The ad type of the material's first ad offer, or 0.
     */
    public static int getAdLockType(MaterialItem item) {
        if (item != null && item.toast != null) {
            for (ToastItem toast : item.toast) {
                if (toast != null && ToastItem.TYPE_EXTERNAL_AD.equals(toast.type)) {
                    return toast.external_ad_type;
                }
            }
        }
        return 0;
    }

    private static boolean hasOption(MaterialItem item, int adType) {
        if (item != null && item.toast != null) {
            for (ToastItem toast : item.toast) {
                if (toast != null && ToastItem.TYPE_EXTERNAL_AD.equals(toast.type) && toast.external_ad_type == adType) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVungleLock(MaterialItem item) {
        return getAdLockType(item) == ToastItem.VUNGLE_REWARD_AD;
    }

    public static boolean isTT1Lock(MaterialItem item) {
        return getAdLockType(item) == ToastItem.TT_REWARD_AD;
    }

    public static boolean isTT2Lock(MaterialItem item) {
        return getAdLockType(item) == ToastItem.TT_FULL_SCREEN_AD;
    }

    public static boolean isVungleRewardOption(MaterialItem item) {
        return hasOption(item, ToastItem.VUNGLE_REWARD_AD);
    }

    public static boolean isTT1RewardOption(MaterialItem item) {
        return hasOption(item, ToastItem.TT_REWARD_AD);
    }

    public static boolean isTT2RewardOption(MaterialItem item) {
        return hasOption(item, ToastItem.TT_FULL_SCREEN_AD);
    }
}
