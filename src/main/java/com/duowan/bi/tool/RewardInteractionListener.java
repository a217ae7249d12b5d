/*
 * Handles playback events of one reward video ad through the RewardAdListener that loaded it.
 * Every callback except bar click dismisses the loading indicator and clears the reward ad state
 * in AdUtils. Only a completed video unlocks the item; skip, playback error and reward
 * verification do not. onRewardVerify is also the only event that sends no statistics.
 */
package com.duowan.bi.tool;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.hiidostatis.defs.obj.Property;

class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    final RewardAdListener adListener;

    RewardInteractionListener(RewardAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void onAdShow() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        AdUtils.clearRewardAd();
        Property property = new Property();
        property.putString("JRTT",AdUtils.getRewardCodeId(adListener.dataItem));
        // Seconds from the load request to display, truncated, e.g. a start at 5,000 ms and a show
        // at 6,999 ms gives 1.
        int duration = (int)((System.currentTimeMillis() - adListener.startTime)/1000);
        property.putString("duration",String.valueOf(duration));
        LogUtil.debug("rewardVideoAd show "+ duration);
        StatisticsReporter.report("EditRewardAdsExposure",property);
    }

    @Override
    public void onAdVideoBarClick() {
        LogUtil.debug("rewardVideoAd bar click");
        StatisticsReporter.report("EditRewardAdsClick","JRTT",AdUtils.getRewardCodeId(adListener.dataItem));
    }

    @Override
    public void onAdClose() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        LogUtil.debug("rewardVideoAd close");
        AdUtils.clearRewardAd();
        StatisticsReporter.report("EditRewardAdsClose","JRTT",AdUtils.getRewardCodeId(adListener.dataItem));
    }

    @Override
    public void onVideoComplete() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        LogUtil.debug("rewardVideoAd complete");
        AdUtils.clearRewardAd();
        // Flagged items are unlocked locally. Others go to the server through requestUnlock with
        // the reward code id.
        if (MaterialUnlockUtils.hasAdFlag(adListener.dataItem))
            adListener.helper.onAdUnlocked(adListener.dataItem);
        else
            adListener.helper.requestUnlock(adListener.activity, adListener.dataItem, AdUtils.getRewardCodeId(adListener.dataItem));
        StatisticsReporter.report("EditRewardAdsComplete","JRTT",AdUtils.getRewardCodeId(adListener.dataItem));
    }

    @Override
    public void onVideoError() {
        // A playback error is reported without a toast and without unlocking the item.
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        LogUtil.debug("rewardVideoAd videoError");
        AdUtils.clearRewardAd();
        StatisticsReporter.report("EditRewardAdsVideoError","JRTT",AdUtils.getRewardCodeId(adListener.dataItem));
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String error) {
        // The verify result and amount are only logged. Unlocking depends on onVideoComplete, not
        // on rewardVerify.
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        LogUtil.debug("verify:" + rewardVerify + " amount:"+rewardAmount+" name:"+rewardName);
        AdUtils.clearRewardAd();
    }

    @Override
    public void onSkippedVideo() {
        // Unlike the full-screen path, a skipped reward video does not unlock the item.
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        LogUtil.debug("rewardVideoAd videoSkip");
        AdUtils.clearRewardAd();
        StatisticsReporter.report("EditRewardAdsVideoSkipped","JRTT",AdUtils.getRewardCodeId(adListener.dataItem));
    }
}
