/*
 * Shows a single banner ad on the edit-result screen, with the source chosen by a server reply for
 * the "MATERIALEDITRESULT" place. loadAd sends the request. The reply is kept in agentAdInfo,
 * which each SDK loader reads through AdUtils.getAdId, and its external_ad_type picks one of four
 * loaders. The two SDK loaders remove the placeholder image from adLayout and put the SDK view in
 * its place. Render failures, load errors, dislike and the close button hide the whole layout with
 * GONE. destroyAd releases the express ad view once the screen no longer needs it.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.duowan.bi.R;
import com.duowan.bi.ad.spin.SpinAdReporter;
import com.duowan.bi.ad.spin.SpinViewModel;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.entity.AdInfoByPlaceRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.AdInfoByPlaceRequest;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.util.LogUtil;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 剪辑结果页面的广告布局类
 */
public class MaterialEditResultADLayout extends LinearLayout {
    private BannerView bannerView;// 广点通banner广告页面
    /**
     * Set when the express ad loads and cleared by destroyAd, so a second destroyAd call does
     * nothing for it.
     */
    private NativeExpressADView gdtAdView;// 广点通模板广告页面
    private SimpleDraweeView adImage;// 社区/自营Banner广告图
    private ImageView crossImage;// 广告关闭按钮
    private ImageView adIcon;
    private RelativeLayout adLayout;
    private SpinViewModel spinViewModel;
    /**
     * Null until the first successful reply. The loaders run only after it is assigned, so their
     * AdUtils.getAdId calls always see the current reply.
     */
    private AdInfoByPlaceRsp agentAdInfo;// 自营Banner广告数据实体


    public MaterialEditResultADLayout(Context context) {
        this(context, null);
    }

    public MaterialEditResultADLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialEditResultADLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById lookups below search inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.material_edit_result_ad_layout, this);

        adLayout = rootView.findViewById(R.id.ad_layout);
        adImage = rootView.findViewById(R.id.ad_iv);
        crossImage = rootView.findViewById(R.id.ad_cross_iv);
        adIcon = rootView.findViewById(R.id.ad_icon);
    }

    public void loadAd() {
        getADInfoByPlace();
    }

    public void destroyAd() {
        if(bannerView != null){
            bannerView.destroy();
        }
        if(gdtAdView != null){
            gdtAdView.destroy();
            gdtAdView = null;
        }
    }

    /**
     * 根据类型拉取广告
     */
    private void getADInfoByPlace(){
        AdInfoByPlaceRequest.load("MATERIALEDITRESULT", new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse resp) {
                // 返回数据
                AdInfoByPlaceRsp adInfoByPlaceRsp = resp.getResponse(AdInfoByPlaceRequest.class);

                // A negative result code or a missing body hides the layout. A good reply is
                // stored before the switch so that the loaders can read the ad id from it.
                if (resp.resultCode >= 0 && adInfoByPlaceRsp != null) {
                    agentAdInfo = adInfoByPlaceRsp;
                    // For example, type 2 calls loadGdtAd, which reads the ad id from the reply
                    // stored just above.
                    switch (agentAdInfo.external_ad_type) {
                        case 1:
                            setAgentAD(agentAdInfo);
                            break;
                        case 2:
                            loadGdtAd();
                            break;
                        case 4:
                            loadTtBannerAd();
                            break;
                        case 5:
                            getSpinAD();
                            break;
                        // Any other type leaves the inflated placeholder as it is and starts no
                        // loader.
                        default:
                    }
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }

    /***************************************  后台广告 start ********************************************/

    /**
     * 自营广告
     * @param adInfo
     */
    private void setAgentAD(AdInfoByPlaceRsp adInfo) {
        if (adInfo != null) {
            ImageSelectorUtil.load(adImage, adInfo.bi_img);
            adLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 1 opens the URL in the in-app viewer and action 2 downloads or
                    // launches the app named by package and class. Any other action only reports
                    // the click, which is sent in every case.
                    if (adInfo.action == 1) {
                        // App应用内浏览器跳转
                        ImageViewerLauncher.open(getContext(), adInfo.url);
                    } else if (adInfo.action == 2) {
                        // App应用下载
                        ApkDownloadUtils.downloadOrLaunchWithAction(getContext(), adInfo.url, adInfo.app_name, adInfo.app_package, adInfo.class_name);
                    }
                    StatisticsReporter.report("EditResultAdsClick","AGENT", adInfo.id);
                }
            });
            // The close button only hides this layout; the ad data stays in agentAdInfo.
            crossImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                }
            });
        }
    }

    /***************************************  后台广告 end ********************************************/

    /***************************************  广点通广告 start ********************************************/

    /**
     * 加载广点通广告
     */
    private void loadGdtAd(){
        // The ad fills the available width, and its height is left to the SDK.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(getContext(), adSize, "GDT_APP_ID", AdUtils.getAdId(agentAdInfo), new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // An empty result returns early and leaves the placeholder visible.
                if (list == null || list.size() == 0){
                    return;
                }

                // The close button and icon are removed and added again after the ad view, because
                // later children of a RelativeLayout draw on top; this keeps both above the ad.
                adLayout.removeView(adImage);
                adLayout.removeView(crossImage);
                adLayout.removeView(adIcon);
                gdtAdView = list.get(0);
                adLayout.addView(list.get(0));
                adLayout.addView(crossImage);
                adLayout.addView(adIcon);
                crossImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisibility(GONE);
                    }
                });

                list.get(0).render(); //调用render方法后sdk才会开始展示广告
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onRenderFail = " + nativeExpressADView.toString());
                // A render failure hides the layout and reports the failure with the ad id.
                setVisibility(GONE);
                StatisticsReporter.report("EditResultAdsRenderFail","GDT", AdUtils.getAdId(agentAdInfo));
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onADClosed = " + nativeExpressADView.toString());
                setVisibility(GONE);
            }

            @Override
            public void onNoAD(AdError adError) {
                // A no-ad result is reported and logged but does not hide the layout, so the
                // placeholder stays.
                StatisticsReporter.report("EditResultNoAds","GDT", AdUtils.getAdId(agentAdInfo));
                LogUtil.log(String.format("广告加载失败，错误码：%d，错误信息：%s", adError.getErrorCode(),adError.getErrorMsg()));
            }

            @Override
            public void onADExposure(NativeExpressADView data) {
                LogUtil.log("onADExposure = " + data.toString());
                StatisticsReporter.report("EditResultAdsExposure","GDT", AdUtils.getAdId(agentAdInfo));
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onRenderSuccess = " + nativeExpressADView.toString());
                StatisticsReporter.report("EditResultAdsRenderSuccess","GDT", AdUtils.getAdId(agentAdInfo));
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onADClicked = " + nativeExpressADView.toString());
                StatisticsReporter.report("EditResultAdsClick","GDT", AdUtils.getAdId(agentAdInfo));
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onADOpenOverlay = " + nativeExpressADView.toString());
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onADLeftApplication = " + nativeExpressADView.toString());
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                LogUtil.log("onADCloseOverlay = " + nativeExpressADView.toString());
            }
        });

        // Asks for one ad. The load report is sent right after the request, before any callback
        // has run.
        nativeExpressAD.loadAD(1);
        StatisticsReporter.report("EditResultAdsLoad","GDT", AdUtils.getAdId(agentAdInfo));
    }

    /***************************************  广点通广告 end ********************************************/

    /***************************************  穿山甲广告 start ********************************************/

    /**
     * 加载穿山甲Banner广告
     */
    private void loadTtBannerAd(){
        // Deep links are allowed, and the accepted image size is 690 by 388.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdUtils.getAdId(agentAdInfo))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(690, 388)
                .build();

        // A new native loader is created each time this runs.
        TTAdNative mTTAdNative = ToutiaoAdHelper.getAdManager().createAdNative(getContext());
        //调用Banner拉取方法
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int code, String message) {
                StatisticsReporter.report("EditResultAdsError","JRTT", AdUtils.getAdId(agentAdInfo));
                LogUtil.log("load error code: "+code+",msg: "+message);
                setVisibility(GONE);
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ttBannerAd) {
                if (ttBannerAd == null) {
                    setVisibility(GONE);
                    return;
                }
                //获取到广告后才能去拿view渲染，然后放到已有的布局中。
                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    setVisibility(GONE);
                    return;
                }

                adLayout.removeView(adImage);
                adLayout.removeView(crossImage);
                // Unlike the express-ad path, the close button and icon are not added back here,
                // so the dislike callback below is the way this banner gets dismissed.
                adLayout.removeView(adIcon);
                //把banner广告条放入布局中
                bannerView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth()-ScreenUtil.dpToPx(20),  ScreenUtil.dpToPx(170)));
                // The banner is sized to the screen width minus 20dp and a height of 170dp. For
                // example, on a 1080px-wide screen at density 3 it is 1020px wide and 510px tall.
                adLayout.addView(bannerView);
                //设置广告的交互监听
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.log("TT BANNER AD onAdClicked");
                        StatisticsReporter.report("EditResultAdsClick","JRTT", AdUtils.getAdId(agentAdInfo));
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.log("TT BANNER AD onAdShow");
                        StatisticsReporter.report("EditResultAdsExposure","JRTT", AdUtils.getAdId(agentAdInfo));
                    }
                });
                //设置反馈dislike的监听
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        //用户选择不喜欢原因后，移除广告展示
                        setVisibility(GONE);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onRefuse() {

                    }
                });
            }
        });

        // As with the express ad, the load report is sent when the request is made, not when it
        // succeeds.
        StatisticsReporter.report("EditResultAdsLoad","JRTT", AdUtils.getAdId(agentAdInfo));
    }

    /***************************************  穿山甲广告 end ********************************************/

    /***************************************  Spin广告 start ********************************************/
    float downX = 0;
    /**
     * Together with downX, these hold the raw screen coordinates of the latest down and up touches
     * on adLayout, written by the touch listener set in getSpinAD.
     */
    float downY = 0;
    float upX = 0;
    float upY = 0;
    /**
     * Spin广告
     */
    private void getSpinAD() {
        // The ViewModel is scoped to the activity, which needs a FragmentActivity context; any
        // other context hides the layout.
        if (getContext() instanceof FragmentActivity) {
            spinViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(SpinViewModel.class);
            // Each list the LiveData emits rebinds the image, the touch and click listeners, and
            // the close button, and tracks an impression for the first ad.
            spinViewModel.getSpinAds().observe((FragmentActivity) getContext(), list -> {
                if (list == null || list.isEmpty()) {
                    setVisibility(GONE);
                    return;
                }
                // Only the first ad's image is shown, though the click listener receives the whole
                // list.
                ImageSelectorUtil.load(adImage, list.get(0).imgUrl());

                adLayout.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getRawX();
                        upY = event.getRawY();
                    }
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // fires after the coordinates are recorded.
                    return false;
                });

                // Inside a lambda, this still refers to the enclosing MaterialEditResultADLayout.
                adLayout.setOnClickListener(new SpinAdClickListener(this, list));
                crossImage.setOnClickListener(new AdCloseListener(this));
                SpinAdReporter.SpinTracker.track(list.get(0), "SpinAdImpTrackers");
            });
            // The observer is registered before the load starts, so the result is delivered to it.
            spinViewModel.load(0);
        } else {
            setVisibility(GONE);
        }
    }

    /***************************************  Spin广告 end ********************************************/

}
