/*
 * Loads and shows full-screen or reward video ads that unlock a MaterialItem, then records the
 * unlock. A load call first reuses an ad that is already ready. Otherwise it builds an AdSlot from
 * the item's code id and hands a FullScreenAdListener or RewardAdListener to the SDK. Those
 * listeners reset adLoading and call showFullScreenAd or showRewardAd, and their interaction
 * listeners call onAdUnlocked or requestUnlock when playback ends. State is shared through the
 * adLoading flag and the ad slots in AdUtils.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.widget.Toast;

import com.duowan.bi.entity.MaterialItem;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.proto.LogWatchAdRequest;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.PrefUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 头条广告锁
 */
public class TTADLockHelper {
    /**
     * Private, so the only instance is the one held by the enum constant.
     */
    private TTADLockHelper(){}
    /**
     * The JVM creates the enum constant once, when Singleton is first initialized, which happens
     * lazily and thread-safely on the first getInstance2 call.
     */
    private enum Singleton {
        INSTANCE;
        private final TTADLockHelper instance;
        Singleton(){
            instance = new TTADLockHelper();
        }
        public TTADLockHelper getInstance(){
            return instance;
        }
    }
    public static TTADLockHelper getInstance2(){
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * One flag covers both ad kinds: while any load is pending, neither load method starts
     * another. It is set before the SDK call and cleared only by the listeners' load and error
     * callbacks.
     */
    boolean adLoading;

    public void loadFullScreenAd(final Activity activity, final boolean showWhenLoaded, final MaterialItem dataItem){
        if (dataItem == null || activity == null){
            return;
        }
        // Checked before adLoading, so a ready ad is shown even while another load is pending.
        if (AdUtils.isFullScreenAdReady()) {
            showFullScreenAd(activity);
            return;
        }
        if (adLoading){
            return;
        }
        // The listener callbacks dismiss this indicator.
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).showLoading();
        }
        TTAdNative ttAdNative = ToutiaoAdHelper.getAdManager().createAdNative(activity);
        // Uses a fixed 1080x1920 portrait size, whereas the reward slot uses the screen size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdUtils.getFullScreenCodeId(dataItem))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adLoading = true;
        long startTime = System.currentTimeMillis();
        StatisticsReporter.report("EditFullScreenAdsLoad","JRTT",AdUtils.getFullScreenCodeId(dataItem));
        ttAdNative.loadFullScreenVideoAd(adSlot, new FullScreenAdListener(this, activity, showWhenLoaded, dataItem, startTime));
    }

    void showFullScreenAd(Activity activity){
        if (AdUtils.fullScreenVideoAd != null && activity != null){
            AdUtils.fullScreenVideoAd.showFullScreenVideoAd(activity);
            // Emptying the slot after showing means each loaded ad is shown once. Showing again
            // needs a new load.
            AdUtils.fullScreenVideoAd = null;
        }
    }

    public void loadRewardAd(final Activity activity, final boolean showWhenLoaded, final MaterialItem dataItem){
        if (dataItem == null || activity == null){
            return;
        }
        if (AdUtils.isRewardAdReady()) {
            showRewardAd(activity);
            return;
        }
        if (adLoading){
            return;
        }
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).showLoading();
        }
        TTAdNative ttAdNative = ToutiaoAdHelper.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdUtils.getRewardCodeId(dataItem))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtil.getScreenWidth(),ScreenUtil.getScreenHeight())
                .setRewardName("素材解锁") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID(UserModel.getUid()+"")//用户id
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adLoading = true;
        long startTime = System.currentTimeMillis();
        StatisticsReporter.report("EditRewardAdsLoad","JRTT",AdUtils.getRewardCodeId(dataItem));
        ttAdNative.loadRewardVideoAd(adSlot, new RewardAdListener(this, activity, showWhenLoaded, dataItem, startTime));
    }

    final void showRewardAd(Activity activity){
        if (AdUtils.rewardVideoAd != null && activity != null){
            AdUtils.rewardVideoAd.showRewardVideoAd(activity);
            // Same one-shot rule as showFullScreenAd.
            AdUtils.rewardVideoAd = null;
        }
    }

    public void onAdUnlocked(MaterialItem dataItem){
        if (dataItem == null){
            return;
        }
        // The key is built per material id, e.g. id 42 gives "ad_unlock_time_42". It holds the
        // millis of the last local unlock.
        PrefUtil.putLong("ad_unlock_time_" + dataItem.bi_id, System.currentTimeMillis());
        EventBus.getDefault().post(new SubmitTextEvent(dataItem.bi_id));
        StatisticsUtil2.report("MaterialEditADUnlockSuccess",dataItem.bi_name);
        ToastUtil.showToastWithIcon("解锁成功",R.drawable.material_edit_ad_lock_icon2, Toast.LENGTH_LONG);
    }

    void requestUnlock(Activity activity, MaterialItem dataItem, String adId){
        // With a null item or ad id, no loading text is shown and no request is sent.
        if (dataItem == null || adId == null){
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showLoadingText("解锁中...");
        }
        ProtoCallback2 callback2 = new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).dismissLoading();
                }
                // A response count of at least 1 means unlocked. The pay count cache then gets 1
                // for this item and user, and a MaterialChangeEvent is posted.
                if (protoResponse.count >= 1){
                    PayCountCache.getInstance().put(dataItem.bi_id, UserModel.getUid(), 1);
                    EventBus.getDefault().post(new MaterialChangeEvent(dataItem.bi_id, UserModel.getUid()));
                    ToastUtil.showSuccessToast("解锁成功");
                    StatisticsUtil2.report("PayWithADUnlockSuccess", dataItem.bi_name);
                }else {
                    ToastUtil.showToast("解锁失败");
                }
                // Whatever the outcome, the ad state of the item's kind is cleared. An item of
                // neither kind leaves both untouched.
                if (AdUtils.isFullScreenItem(dataItem)){
                    AdUtils.clearFullScreenAd();
                }else if (AdUtils.isRewardItem(dataItem)) {
                    AdUtils.clearRewardAd();
                }

            }
        };
        ProtoRequest2 request = new LogWatchAdRequest(dataItem.bi_id, adId);
        sendRequest(callback2, request);
    }

    /**
     * Tags the request with this singleton's hash code and executes it with CachePolicy.ONLY_NET,
     * so the callback runs with the server response.
     */
    protected void sendRequest(ProtoCallback2 callback2, ProtoRequest2 request2){
        ProtoRequest.create(this.hashCode(), request2)
                .execute(CachePolicy.ONLY_NET, callback2);
    }
}
