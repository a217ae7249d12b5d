/*
 * Handles playback events of one full-screen video ad, reaching the originating request through
 * the stored FullScreenAdListener for its activity, item and start time. Show, close, complete and
 * skip each dismiss the loading indicator and clear the full-screen ad state in AdUtils. Complete
 * and skip also unlock the item. Every event is reported to statistics under the item's
 * full-screen code id.
 */
package com.duowan.bi.tool;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.hiidostatis.defs.obj.Property;

class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final FullScreenAdListener adListener;

    FullScreenInteractionListener(FullScreenAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void onAdShow() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        AdUtils.clearFullScreenAd();
        Property property = new Property();
        property.putString("JRTT",AdUtils.getFullScreenCodeId(adListener.dataItem));
        // Whole seconds from the load request to exposure. Integer division truncates, e.g. a
        // start at 10,000 ms and a show at 13,700 ms gives 3,700 / 1000 = 3.
        int duration = (int)((System.currentTimeMillis() - adListener.startTime)/1000);
        property.putString("duration",String.valueOf(duration));
        LogUtil.debug("onFullScreenVideoAdLoad show "+duration);
        StatisticsReporter.report("EditFullScreenAdsExposure",property);
    }

    @Override
    public void onAdVideoBarClick() {
        // A bar click only logs and reports; it changes no ad or unlock state.
        LogUtil.debug("onFullScreenVideoAdLoad bar click");
        StatisticsReporter.report("EditFullScreenAdsClick","JRTT",AdUtils.getFullScreenCodeId(adListener.dataItem));
    }

    @Override
    public void onAdClose() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        AdUtils.clearFullScreenAd();
        LogUtil.debug("onFullScreenVideoAdLoad  close");
        StatisticsReporter.report("EditFullScreenAdsClose","JRTT",AdUtils.getFullScreenCodeId(adListener.dataItem));
    }

    @Override
    public void onVideoComplete() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        AdUtils.clearFullScreenAd();
        LogUtil.debug("onFullScreenVideoAdLoad  complete");
        // Items carrying the ad flag are unlocked locally through onAdUnlocked. All others go
        // through requestUnlock, which asks the server to record the watch under this ad's code
        // id.
        if (MaterialUnlockUtils.hasAdFlag(adListener.dataItem))
            adListener.helper.onAdUnlocked(adListener.dataItem);
        else {
            adListener.helper.requestUnlock(adListener.activity, adListener.dataItem, AdUtils.getFullScreenCodeId(adListener.dataItem));
        }
        StatisticsReporter.report("EditFullScreenAdsComplete","JRTT",AdUtils.getFullScreenCodeId(adListener.dataItem));
    }

    @Override
    public void onSkippedVideo() {
        if (adListener.activity instanceof BaseActivity){
            ((BaseActivity)adListener.activity).dismissLoading();
        }
        AdUtils.clearFullScreenAd();
        LogUtil.debug("onFullScreenVideoAdLoad  skipped");
        // For full-screen ads, skipping counts the same as finishing, so the item is unlocked here
        // by the same two paths as in onVideoComplete.
        if (MaterialUnlockUtils.hasAdFlag(adListener.dataItem))
            adListener.helper.onAdUnlocked(adListener.dataItem);
        else {
            adListener.helper.requestUnlock(adListener.activity, adListener.dataItem, AdUtils.getFullScreenCodeId(adListener.dataItem));
        }
        StatisticsReporter.report("EditFullScreenAdsSkip","JRTT",AdUtils.getFullScreenCodeId(adListener.dataItem));
    }
}
