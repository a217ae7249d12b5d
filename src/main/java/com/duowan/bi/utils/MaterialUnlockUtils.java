/*
 * Derives a material's lock, payment, ad-unlock and badge state from bit flags in bi_required, the
 * show_toast code, the coupon flag and its toast list. Purchase checks look up PayCountCache by
 * material id and the current UserModel uid, where a count of exactly 1 means bought. Membership
 * comes from UserModel.isAuthUser. Ad unlocking is time-based, using the last unlock time stored
 * in PrefUtil per product id. Most predicates dereference the material without a null check, so
 * callers must pass a non-null item.
 */
package com.duowan.bi.utils;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.model.UserModel;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * 素材付费、会员、视频号付费、广告及角标相关的状态判断工具
 */
public class MaterialUnlockUtils {

    /**
     * 获取素材解锁状态<br/>
     * value：0-无需解锁;1-已锁定(未购买且非会员);2-需解锁但已购买或为会员
     */
    public static int getUnlockState(final MaterialItem material) {
        // Example: an item with bit 64 of bi_required set, a cached pay count of 0 and a
        // non-member user gives 1. The same item for a member, or with a pay count of 1, gives 2.
        boolean payNeeded = isPayRequired(material);
        // 需要付费，或者VIP处理
        if (payNeeded || isVipRequired(material)) {
            boolean isBuyed;
            long uid = UserModel.getUid();
            // 购买处理
            int payCount = PayCountCache.getInstance().get(material.bi_id, uid);
            // Only a pay count of exactly 1 counts as bought.
            isBuyed = payCount == 1;
            // 材料未购买且用户非会员，则认为已锁定
            if (!isBuyed && !UserModel.isAuthUser()) {
                return 1;
            }
            // 已购买或会员
            return 2;
        }
        // 无需解锁
        return 0;
    }

    /**
     * Looks up the purchase under the separate id from getWaterPayBiId. Returns 0 without bit 512,
     * otherwise 3 or 4, values that do not overlap getUnlockState's 0 to 2.
     */
    public static int getWaterPayState(MaterialItem material) {
        if (!hasWaterPayFlag(material)) return 0;
        long uid = UserModel.getUid();
        // 购买处理
        int payCount = PayCountCache.getInstance().get(material.getWaterPayBiId(), uid);
        // 已购买返回4，否则返回3
        return payCount == 1 ? 4 : 3;
    }

    public static boolean hasAnyRestriction(MaterialItem material) {
        // True if any one of the eight checks holds. It does not consult purchases or membership,
        // so a bought item still counts as restricted.
        return isPayRequired(material) || hasWaterPayFlag(material) || isVipRequired(material) || hasAdFlag(material) || hasGoodsPairToast(material) || hasMemberGoodsPair(material) || isWaitToast(material) || hasCouponPair(material);
    }

    /**
     * show_toast 是否为 1111
     */
    public static boolean isWaitToast(MaterialItem material) {
        return material.show_toast == 1111;
    }

    public static boolean isVipToast(MaterialItem material) {
        return material.show_toast == 815;
    }

    /**
     * 素材是否处于锁定状态（解锁状态为1）
     *
     * @param material MaterialItem
     * @return true=是
     */
    public static boolean isUnlocked(MaterialItem material) {
        // Despite the name, true means locked: state 1 is returned only when payment or membership
        // is required and neither holds.
        return getUnlockState(material) == 1;
    }

    /**
     * 素材是否要看广告来解锁
     *
     * @param material MaterialItem
     * @return true=是
     */
    public static boolean requiresAdUnlock(MaterialItem material) {
        // Delegates with the material's id and flags, so the stored ad-unlock time is looked up by
        // that id.
        return needsAdUnlock(material.bi_id, material.bi_required);
    }

    public static boolean isVipRequired(MaterialItem material) {
        return material != null && (material.bi_required & 1024) != 0;
    }

    /**
     * show_toast 为3且toast不为空
     *
     * @param item MaterialItem
     * @return true=是
     */
    public static boolean hasToastTypeThree(MaterialItem item) {
        return item != null && item.show_toast == 3 && item.toast != null
                && item.toast.size() > 0;
    }

    /**
     * 是否锁定样式，或者vip样式
     *
     * @param item MaterialItem
     * @return true=是
     */
    public static boolean isLockedOrVipToast(MaterialItem item) {
        return isPayRequired(item) || isVipToast(item);
    }

    /**
     * 优惠券对角线标签-属性条件判断
     */
    public static boolean hasCouponPair(MaterialItem item) {
        return item != null && item.coupon == 1 && item.toast != null && item.toast.size() > 1;
    }

    /**
     * 是否需要付费解锁
     */
    public static boolean isPayRequired(MaterialItem item) {
        return (item.bi_required & 64) != 0;
    }

    /**
     * 前两个toast均为商品或外部广告-属性条件判断
     */
    public static boolean hasGoodsPairToast(MaterialItem item) {
        return item.show_toast == 1 && item.toast != null && item.toast.size() > 1
                && ("goods".equals(item.toast.get(0).type) || "external_ad".equals(item.toast.get(0).type))
                && ("goods".equals(item.toast.get(1).type) || "external_ad".equals(item.toast.get(1).type));
    }

    /**
     * 无优惠券时前两个toast均为商品或一年会员-属性条件判断
     */
    public static boolean hasMemberGoodsPair(MaterialItem item) {
        // Needs show_toast 2 or 1111, coupon 0, and at least two toast entries, each of the first
        // two being of goods type or having bi_id MEMBER_ONE_YEAR.
        return (item.show_toast == 2 || isWaitToast(item)) && item.toast != null && item.toast.size() > 1
                && item.coupon == 0
                && (("goods".equals(item.toast.get(0).type) || "MEMBER_ONE_YEAR".equals(item.toast.get(0).bi_id))
                && ("goods".equals(item.toast.get(1).type) || "MEMBER_ONE_YEAR".equals(item.toast.get(1).bi_id)));
    }

    /**
     * show_toast 为1111且素材处于锁定状态
     */
    public static boolean isWaitToastUnlocked(MaterialItem item) {
        return isWaitToast(item) && isUnlocked(item);
    }

    /**
     * 是否带广告标识
     *
     * @param material MaterialItem
     */
    public static boolean hasAdFlag(MaterialItem material) {
        return isAdFlagSet(material.bi_required);
    }

    /**
     * 是否短视频付费
     */
    public static boolean hasWaterPayFlag(MaterialItem item) {
        return (item.bi_required & 512) != 0;
    }

    /**
     * 是否需要广告解锁（10分钟免广告解锁）
     */
    public static boolean needsAdUnlock(String productId, int requiredFlags) {
        // A missing entry yields time 0, so the item is treated as not recently unlocked. Example:
        // an unlock 5 minutes ago (300,000 ms) is under 600,000 ms, so no ad is needed; after 10
        // minutes the ad flag applies again.
        long unlockTime = PrefUtil.getLong("ad_unlock_time_" + productId, 0L);
        long TEN_MINUTES = 600_000L;
        boolean isUnlockedByAdRecently = System.currentTimeMillis() - unlockTime < TEN_MINUTES;
        return isAdFlagSet(requiredFlags) && !isUnlockedByAdRecently;
    }

    /**
     * 判断是否是会员相关的商品。
     *
     * @param productId 商品id
     */
    public static boolean isMemberProduct(String productId) {
        // Exact, case-sensitive match against four member product ids.
        return "MEMBER_ONE_YEAR".equals(productId) || // 一年会员
                "MEMBER_THREE_MONTHS".equals(productId) || //三月会员
                "MEMBER_ONE_MONTHS".equals(productId) || //月会员
                "MEMBER".equals(productId); // 会员
    }

    /**
     * 是否要看广告
     *
     * @param requiredFlags 广告标识
     */
    public static boolean isAdFlagSet(int requiredFlags) {
        return (requiredFlags & 256) != 0;
    }
}
