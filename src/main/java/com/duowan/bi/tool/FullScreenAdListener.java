/*
 * Receives the outcome of a full-screen video ad load started by TTADLockHelper.loadFullScreenAd,
 * and holds that request's helper, activity, item, show flag and start time. On success it stores
 * the ad in the shared AdUtils.fullScreenVideoAd slot and attaches a FullScreenInteractionListener
 * that reads these same fields. When showWhenLoaded is set, it also shows the ad at once. On error
 * it clears the full-screen ad state and reports. Both outcomes dismiss the loading indicator and
 * reset helper.adLoading.
 */
package com.duowan.bi.tool;

import android.app.Activity;

import com.duowan.bi.entity.MaterialItem;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.LogUtil;

class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener {
    final TTADLockHelper helper;
    final Activity activity;
    final boolean showWhenLoaded;
    final MaterialItem dataItem;
    /**
     * Wall-clock millis taken just before the load call. FullScreenInteractionListener subtracts
     * it to report the seconds until the ad appears.
     */
    final long startTime;

    FullScreenAdListener(TTADLockHelper helper, final Activity activity, final boolean showWhenLoaded, final MaterialItem dataItem,
                         final long startTime) {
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
        // Must be reset here, or the helper's adLoading guard would block every later full-screen
        // or reward load.
        helper.adLoading = false;
        LogUtil.debug("loadFullScreenVideoAd onError code = "+i+",message = " + s);
        // The failure toast appears only when the caller wanted the ad shown now; a preload fails
        // silently.
        if (showWhenLoaded) {
            ToastUtil.showToast(R.string.unlock_error);
        }
        AdUtils.clearFullScreenAd();
        StatisticsReporter.report("EditFullScreenAdsError","JRTT",AdUtils.getFullScreenCodeId(dataItem));
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissLoading();
        }
        helper.adLoading = false;
        // With a null ad the flag is still reset but nothing is cached, so the next load call
        // starts a fresh request.
        if (ttFullScreenVideoAd != null) {
            AdUtils.setFullScreenAdCached(true);
            LogUtil.debug("onFullScreenVideoAdLoad");
            AdUtils.fullScreenVideoAd = ttFullScreenVideoAd;
            // Attached before any show call so that this ad's show, close, skip and complete
            // events carry this request's item and start time.
            AdUtils.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
            if (showWhenLoaded)
                helper.showFullScreenAd(activity);
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        LogUtil.debug("onFullScreenVideoAdLoad video cached");
        StatisticsReporter.report("EditFullScreenAdsCached","JRTT",AdUtils.getFullScreenCodeId(dataItem));
    }
}
