/*
 * Receives the outcome of a reward video ad load started by TTADLockHelper.loadRewardAd, in the
 * same way as FullScreenAdListener but with the reward slot and reward code id. On success it
 * stores the ad in AdUtils.rewardVideoAd and attaches a RewardInteractionListener. When
 * showWhenLoaded is set, it also shows the ad. On error it clears the reward ad state.
 */
package com.duowan.bi.tool;

import android.app.Activity;

import com.duowan.bi.entity.MaterialItem;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.LogUtil;

class RewardAdListener implements TTAdNative.RewardVideoAdListener {
    final TTADLockHelper helper;
    final Activity activity;
    final boolean showWhenLoaded;
    final MaterialItem dataItem;
    final long startTime;

    RewardAdListener(TTADLockHelper helper, final Activity activity, final boolean showWhenLoaded, final MaterialItem dataItem, final long startTime) {
        this.helper = helper;
        this.activity = activity;
        this.showWhenLoaded = showWhenLoaded;
        this.dataItem = dataItem;
        this.startTime = startTime;
    }

    @Override
    public void onError(int i, String s) {
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissLoading();
        }
        // The flag is shared with full-screen loads, so leaving it set would block every later
        // load of either kind.
        helper.adLoading = false;
        LogUtil.debug("rewardVideoAd code:"+i+",message:"+s);
        // Only a load meant for immediate display tells the user that unlocking failed.
        if (showWhenLoaded)
            ToastUtil.showToast("解锁失败");
        AdUtils.clearRewardAd();
        StatisticsReporter.report("EditRewardAdsError","JRTT",AdUtils.getRewardCodeId(dataItem));
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissLoading();
        }
        helper.adLoading = false;
        // A null ad resets the flag without caching anything.
        if (ttRewardVideoAd != null) {
            LogUtil.debug("rewardVideoAd loaded");
            AdUtils.setRewardAdCached(true);
            AdUtils.rewardVideoAd = ttRewardVideoAd;
            AdUtils.rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));
            if (showWhenLoaded)
                helper.showRewardAd(activity);
        }
    }

    @Override
    public void onRewardVideoCached() {
        // Unlike the full-screen cached callback, this one also dismisses the loading indicator.
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissLoading();
        }
        LogUtil.debug("rewardVideoAd video cached");
        StatisticsReporter.report("EditRewardAdsCached","JRTT",AdUtils.getRewardCodeId(dataItem));
    }
}
