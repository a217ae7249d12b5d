/*
 * Runs the launch screen: it shows a local default page, requests the splash config over the
 * network, and then, depending on the returned Splash, shows an agent image ad, a GDT or Toutiao
 * SDK splash ad, a spin ad, or simply waits, before opening BiMainActivity and finishing the host
 * activity. Every exit goes through skipToMain, which is gated by readyToExit. onPause and
 * onResume toggle that flag, so a jump asked for before the first resume, or after a non-Toutiao
 * pause, only sets the flag and onResume performs it. Delayed work runs as JumpTask, CountdownTask
 * and FallbackTask on the main handler. onDestroy removes the tasks still held in fields, and the
 * fallback timer exits after 3 s if no config has arrived.
 */
package com.duowan.bi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.duowan.bi.ad.spin.SpinAdReporter;
import com.duowan.bi.ad.spin.SpinViewModel;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.entity.Splash;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.proto.zb.wup.SplashCall;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.wup.ZB.SplashRsp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Arrays;

/**
 * The fragment is its own GDT SplashADListener, so the onAD* and onNoAD callbacks below are driven
 * by the SplashAD built in showGdtSplash.
 */
public class SplashFragment extends BaseFragment implements SplashADListener {
    /**
     * Set only in showGdtSplash. onADClicked reads its ext map, which relies on the GDT path
     * having created it.
     */
    private SplashAD gdtSplashAd;
    private ViewGroup adContainer;
    private TextView skipView;
    private ImageView descLogo;
    /**
     * Exit gate for skipToMain. A call while this is false only sets it to true, and a call while
     * it is true, with the fragment added, opens the main page. onResume sets it to true. onPause
     * clears it unless the splash is Toutiao.
     */
    private boolean readyToExit = false;
    /**
     * Config parsed from the latest SplashRsp. It stays null until fetchSplashConfig succeeds, and
     * every AdUtils type check and position-id report reads it.
     */
    private Splash splash;
    /**
     * Wall-clock time when the GDT fetch started. onNoAD uses it to keep the page on screen for at
     * least 1 s.
     */
    private long loadStartTime = 0;
    private SpinViewModel spinViewModel;
    /**
     * Only the most recent task of each kind is kept here, and onDestroy removes exactly these
     * from the main handler.
     */
    private JumpTask jumpTask;
    private CountdownTask countdownTask;
    private FallbackTask fallbackTask;
    /**
     * Set once a Splash has been parsed. FallbackTask does nothing when it is true.
     */
    private boolean splashReceived;
    private RelativeLayout rootLayout;
    private View splashContainer;
    private TextView shortDescView;
    private ImageView bgImage;
    private TextView versionNameView;
    private View logoView;
    //记录触摸事件时，点击的坐标【用于广告】
    private float touchDownX = 0, touchDownY = 0, touchUpX = 0, touchUpY = 0;

    @Override
    protected void initViews() {
    }

    /**
     * 加载Splash数据
     */
    private void fetchSplashConfig() {
        // Network-only request. Every failure branch below schedules a 1 s jump to the main page,
        // and success hands off to showSplashContent, which picks the ad type.
        WupMaster.create(new WupRequest[]{new SplashCall()}).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // A null network response, or a fragment whose state is no longer valid, ends the
                // splash early instead of showing an ad.
                if (ResponseCode.ERR_NET_NULL == response.getResponseCode() || isStateInvalid()) {
                    scheduleJump(1000L);
                    return;
                }

                // A negative result index or a missing body means the SplashCall failed.
                int index = response.getResultCode(SplashCall.class);
                final SplashRsp rsp = response.getResponse(SplashCall.class);
                if (!(index > -1 && rsp != null)) {
                    scheduleJump(1000L);
                    return;
                }

                // newInstance may return null for an unusable response. splashReceived is set
                // before dispatch, so the 3 s fallback timer stays idle while an ad is loading.
                final Splash current = Splash.newInstance(rsp);
                if (null != current) {
                    splashReceived = true;
                    splash = current;
                    showSplashContent();
                } else {
                    scheduleJump(1000);
                }
            }
        });
    }

    /**
     * 跳过开屏页面
     */
    private void skipToMain() {
        // Two-step exit. For example, a jump requested before the first onResume only flips
        // readyToExit to true, and onResume then calls back here and proceeds. When the fragment
        // is not added, the call likewise only sets the flag.
        if (!isAdded() || !readyToExit) {
            readyToExit = true;
            return;
        }
        startMainActivity();
        // Finishing the host removes the splash from the back stack, so Back from the main page
        // does not return here.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 进入主页面
     */
    private void startMainActivity() {
        Intent intent = new Intent(getActivity(), BiMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * 广点通开屏广告
     */
    private void loadGdtSplash() {
        // Passes the Splash's position id, this fragment as listener and skipView as the skip
        // control. The result arrives later through the SplashADListener callbacks.
        showGdtSplash(getActivity(), adContainer, skipView, "GDT_APP_ID_PLACEHOLDER"
        , AdUtils.getAdPosId(splash), this, 0);
    }

    /**
     * spin开屏广告
     */
    private void loadSpinSplash() {
        // The view model is scoped to the host activity, so getContext must be a FragmentActivity.
        // The observer is bound to that activity's lifecycle.
        spinViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(SpinViewModel.class);
        spinViewModel.getAdList().observe((FragmentActivity) getContext(), spinAdRspList -> {
            // Only the first ad in the list is shown. A null or empty list falls back to a 1 s
            // jump.
            if (spinAdRspList != null && !spinAdRspList.isEmpty()) {
                showSpinSplash(spinAdRspList.get(0));
            } else {
                scheduleJump(1000L);
            }
        });
        spinViewModel.loadAds(2);
    }

    /**
     * 头条开屏广告
     */
    private void loadTouTiaoSplash() {
        Context context = getContext();
        // Bails out before touching the SDK when the fragment can no longer host views.
        if (isStateInvalid() || context == null) {
            scheduleJump(1000L);
            return;
        }
        TTAdNative adNativeLoader = ToutiaoAdHelper.getAdManager().createAdNative(context);
        // Requests a 1080x1920 image with deep links allowed. The last argument to loadSplashAd
        // below gives the load a 3000 ms timeout.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdUtils.getAdPosId(splash))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNativeLoader.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // Load errors and timeouts leave through skipToMain directly, with no minimum
                // display time.
                StatisticsReporter.report("SplashAdsError", "JRTT", AdUtils.getAdPosId(splash));
                ReportEventCall.reportEventWithContent("TTSplashADError", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", code, message));
                LogUtil.log("TT AD onError:" + message);
                skipToMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                LogUtil.log("TT AD onSplashAdLoad");
                Context context = getContext();
                // The ad can arrive after the fragment has gone. In that case a 1 s jump is
                // scheduled instead of attaching views.
                if (ad == null || isStateInvalid() || context == null) {
                    scheduleJump(1000L);
                    return;
                }
                // Hides the default page first. For Toutiao, updateAdViews also hides the splash
                // container, skipView and the layout's descLogo, because the SDK view reports
                // skips through onAdSkip.
                setDefaultViewsVisible(false);
                adContainer.removeAllViews();
                // 把开屏广告放在ViewGroup中
                View view = ad.getSplashView();
                adContainer.addView(view);

                // Replaces the descLogo field with a new 110 dp white bottom bar. This must come
                // after setDefaultViewsVisible, which hid the layout's descLogo through that same
                // field.
                descLogo = new ImageView(context);
                descLogo.setPadding(ScreenUtil.dp(90), ScreenUtil.dp(30), ScreenUtil.dp(90), ScreenUtil.dp(30));
                descLogo.setImageResource(R.drawable.app_desc_logo);
                descLogo.setBackgroundColor(0XFFFFFFFF);
                RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp(110));
                ivLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descLogo.setLayoutParams(ivLp);
                rootLayout.addView(descLogo);


                ImageView logo = new ImageView(context);
                // A 15 dp ad badge pinned to the bottom-right with a 115 dp bottom margin, which
                // puts it 5 dp above the 110 dp bar.
                RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(ScreenUtil.dp(15), ScreenUtil.dp(15));
                logoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                logoLp.rightMargin = ScreenUtil.dp(5);
                logoLp.bottomMargin = ScreenUtil.dp(115);
                logo.setLayoutParams(logoLp);
                logo.setImageResource(R.drawable.toutiao_ad_logo);
                rootLayout.addView(logo);

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.log("TT AD onSplashAdClick");
                        StatisticsReporter.report("SplashAdsClick", "JRTT", AdUtils.getAdPosId(splash));
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.log("TT AD onSplashAdShow");
                        StatisticsReporter.report("SplashAdsExposure", "JRTT", AdUtils.getAdPosId(splash));
                    }

                    @Override
                    public void onAdSkip() {
                        skipToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        skipToMain();
                    }
                });
            }

            @MainThread
            @Override
            public void onTimeout() {
                StatisticsReporter.report("SplashAdsTimeOut", "JRTT", AdUtils.getAdPosId(splash));
                ReportEventCall.reportEventWithContent("TTSplashADError", "LoadSplashADFail, Timeout");
                LogUtil.log("TT AD onTimeout");
                skipToMain();
            }
        }, 3000);
        // The load is reported as soon as the request is issued, before any callback.
        StatisticsReporter.report("SplashAdsLoad", "JRTT", AdUtils.getAdPosId(splash));
    }

    /**
     * 开屏页的标语字样
     */
    private void showGdtSplashSlogan() {
        // Fixed slogan on the default page, set from setDefaultViewsVisible(true).
        shortDescView.setText("软件仅供娱乐");
    }

    /**
     * 根据当前开屏广告的类型控制各个view的显示
     */
    private void updateAdViews() {
        // Every branch hides the splash container. Only Toutiao also hides descLogo and skipView,
        // and the GDT branch and the final branch set the same visibility.
        if (AdUtils.isToutiaoSplash(splash)) {
            splashContainer.setVisibility(View.GONE);
            descLogo.setVisibility(View.GONE);
            skipView.setVisibility(View.GONE);
        } else if (AdUtils.isGdtSplash(splash)) {
            splashContainer.setVisibility(View.GONE);
            descLogo.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.VISIBLE);
        } else {
            splashContainer.setVisibility(View.GONE);
            descLogo.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示默认的启动页
     */
    private void showDefaultBackground() {
        setDefaultViewsVisible(true);
    }

    /**
     * 配置具体显示的开屏容器
     */
    private void showSplashContent() {
        //当广告数据到达的时候再根据广告类型显示相应的View
        if (splash != null) {
            // The order of checks decides the type if several AdUtils predicates match. Agent is
            // tested first, then GDT, Toutiao and spin.
            if (AdUtils.isAgentSplash(splash)) {
                showAgentSplash(splash);
            } else if (AdUtils.isGdtSplash(splash)) {
                loadGdtSplash();
            } else if (AdUtils.isToutiaoSplash(splash)) {
                loadTouTiaoSplash();
            } else if (AdUtils.isSpinSplash(splash)) {
                loadSpinSplash();
            } else {
                // With no ad type, the page stays iShowTime seconds. For example, 3 gives 3000 ms,
                // and zero or a negative value gives 1000 ms.
                int showTime = splash.iShowTime;
                scheduleJump(showTime > 0 ? showTime * 1000 : 1000);
            }
        } else {
            scheduleJump(1000L);
        }
    }

    /**
     * 开始处理开屏所需的所有数据
     */
    @Override
    protected void initData() {

        //广告拉取
        fetchSplashConfig();
        getMetaData(getActivity(), "UMENG_CHANNEL");
        //显示默认初始化需要的数据
        showDefaultBackground();
        //开始设置异常计算timer
        startFallbackTimer();
        try {
            // Devices before Lollipop lack SUPPORTED_ABIS, so the two legacy ABI fields are
            // recorded instead. Any failure is only printed and does not stop the splash.
            StatisticsUtil2.record("DevCPUABI", Arrays.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取版本号
     */
    public String getVersionText() {
        // Falls back to a fixed version text when the package lookup throws NameNotFoundException.
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            return "版本号：V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "版本号：V2.8.0";
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent. The views captured here are what the ad paths later hide,
        // replace or fill.
        final View viewRoot = inflater.inflate(R.layout.splash_fragment, null);
        splashContainer = viewRoot.findViewById(R.id.splash_container);
        shortDescView = viewRoot.findViewById(R.id.splash_short_desc_tv);
        bgImage = viewRoot.findViewById(R.id.splash_bg_iv);
        versionNameView = viewRoot.findViewById(R.id.app_version_name);
        logoView = viewRoot.findViewById(R.id.app_logo_iv);
        viewRoot.findViewById(R.id.yyb_first_icon_iv);
        adContainer = viewRoot.findViewById(R.id.ad_container);
        skipView = viewRoot.findViewById(R.id.skip_view);
        descLogo = viewRoot.findViewById(R.id.app_desc_logo);
        rootLayout = viewRoot.findViewById(R.id.rl_root_layout);
        return viewRoot;
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADClicked() {
        // gdtSplashAd is set here, because this fragment is passed as a listener only to the
        // SplashAD built in showGdtSplash.
        Log.i("AD_DEMO", "SplashADClicked clickUrl: " +
                (gdtSplashAd.getExt() != null ? gdtSplashAd.getExt().get("clickUrl") : ""));
        StatisticsReporter.report("SplashAdsClick", "GDT", AdUtils.getAdPosId(splash));
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // The GDT ad is on screen, so the default page views are hidden.
        setDefaultViewsVisible(false);
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        if (skipView != null) {
            // Rounds to whole seconds. For example, 2600 ms shows 3 and 400 ms shows 0.
            skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
        StatisticsReporter.report("SplashAdsExposure", "GDT", AdUtils.getAdPosId(splash));
    }

    /**
     * 广告消失，跳转到主页面
     */
    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        skipToMain();
    }

    /**
     * 广告加载失败的回调
     *
     * @param adError 包含错误码和错误信息的对象
     */
    @Override
    public void onNoAD(AdError adError) {
        String logMessage = String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                adError.getErrorCode(),
                adError.getErrorMsg());
        Log.i("AD_DEMO", logMessage);
        // Keeps the splash up at least 1 s from the fetch start. A failure after 400 ms waits 600
        // ms more, and one after 1500 ms jumps at once.
        long loadAdOrTickCost = System.currentTimeMillis() - loadStartTime;
        final int minSplashTime = 1000;
        long delayTime = loadAdOrTickCost > minSplashTime ? 0 : minSplashTime - loadAdOrTickCost;
        StatisticsReporter.report("SplashNoAds", "GDT", AdUtils.getAdPosId(splash));
        ReportEventCall.reportEventWithContent("GDTSplashADError",
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                        adError.getErrorCode(),
                        adError.getErrorMsg()));
        scheduleJump(delayTime);
    }


    /**
     * 设置一个变量来控制当前开屏页面是否可以跳转
     */
    @Override
    public void onPause() {
        super.onPause();
        // For Toutiao the flag is set, so the next onResume goes straight to the main page. Other
        // types clear it, so the next skipToMain call only sets it and the jump waits for
        // onResume.
        if (AdUtils.isToutiaoSplash(splash)) {
            readyToExit = true;
        } else {
            readyToExit = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A jump requested while paused, which set the flag, runs now. Afterwards the flag stays
        // true, so later requests go through at once.
        if (readyToExit) {
            skipToMain();
        }
        readyToExit = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending tasks so none fires after destruction. Each task also re-checks the
        // fragment when it runs.
        if (jumpTask != null) {
            TaskExecutor.getMainHandler().removeCallbacks(jumpTask);
        }
        if (countdownTask != null) {
            TaskExecutor.getMainHandler().removeCallbacks(countdownTask);
        }
        if (fallbackTask != null) {
            TaskExecutor.getMainHandler().removeCallbacks(fallbackTask);
        }
    }

    /**
     * Returns null for a null context or key, a missing package or a missing meta-data bundle. A
     * key that is absent from the bundle yields the text null, because of the string
     * concatenation.
     */
    public static String getMetaData(Context context, String key) {
        String val = null;
        if (context == null || key == null) {
            return val;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (appInfo != null) {
                metaData = appInfo.metaData;
            }
            if (metaData != null) {
                val = "" + metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Shows a server-supplied image ad in adContainer with a countdown. The countdown ends the
     * page, not the image load.
     */
    private void showAgentSplash(final Splash splash) {
        if (splash == null || getContext() == null) {
            return;
        }
        setDefaultViewsVisible(false);
        //开始timer opStart
        countdownTask = new CountdownTask(this, splash.iShowTime > 0 ? splash.iShowTime : 1);
        TaskExecutor.getMainHandler().post(countdownTask);
        //开始timer opEnd
        SimpleDraweeView splashIv = new SimpleDraweeView(getActivity());
        splashIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing without a link. iUrlOperType 1 opens the link through
                // ImageViewerLauncher, and any other value downloads or launches the app named by
                // sAppName and sPkgName.
                if (!TextUtils.isEmpty(splash.sLink)) {
                    if (splash.iUrlOperType == 1) {
                        ImageViewerLauncher.open((Context) getActivity(), splash.sLink);
                    } else {
                        ApkDownloadUtils.downloadOrLaunch(getContext(), splash.sLink, splash.sAppName, splash.sPkgName);
                    }
                    StatisticsReporter.report("SplashAdsClick", "AGENT", String.valueOf(splash.lAdId));
                }
            }
        });

        // Skip exits through skipToMain, so it still honours the pause gate.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });
        if (!TextUtils.isEmpty(splash.sPicUrl)) {
            // Decodes at screen width by screen height minus 110 dp, the height left above the
            // bottom bar. FIT_XY then stretches the image to fill the container.
            ResizeOptions resizeOptions = new ResizeOptions(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - ScreenUtil.dp(110));
            ImageSelectorUtil.load(splashIv, splash.sPicUrl, resizeOptions);
        }
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        splashIv.setHierarchy(hierarchyBuilder.build());
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(splashIv, lp);
        // Exposure is reported right after adding the view, without waiting for the image to load.
        StatisticsReporter.report("SplashAdsExposure", "AGENT", String.valueOf(splash.lAdId));
    }

    /**
     * 控制当前默认布局文件中各个view的显示
     *
     * @param isLaunchPage 当前是否为默认launcher页面
     */
    private void setDefaultViewsVisible(boolean isLaunchPage) {
        // true restores the local default page. false hides the version, slogan and logo and lets
        // updateAdViews set the views for the current ad type.
        if (isLaunchPage) {
            //此处为默认的布局
            bgImage.setBackgroundResource(R.drawable.app_local_splash_default_bg);
            versionNameView.setText(getVersionText());
            showGdtSplashSlogan();
        } else {
            //开启广告时，默认布局的各个图的显示控制
            versionNameView.setVisibility(View.GONE);
            shortDescView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            updateAdViews();
        }
    }

    /**
     * 开启一个timing任务，延时后跳转到主页面
     *
     * @param delay 开启任务的延时时间，delay时间后跳转
     */
    private void scheduleJump(long delay) {
        // Overwrites jumpTask, so only the latest scheduled jump is tracked for onDestroy.
        jumpTask = new JumpTask(this);
        TaskExecutor.getMainHandler().postDelayed(jumpTask, delay);
    }

    /**
     * @param activity      广告展示的Activity
     * @param adContainer   广告展示的容器
     * @param skipContainer 跳过按钮的View
     * @param appId         广点通的appId
     * @param posId         广点通广告posId
     * @param adListener    广点通广告监听
     * @param fetchDelay    广告加载超时时间
     */
    private void showGdtSplash(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        if (activity == null) {
            return;
        }
        // Start time for onNoAD's minimum display. fetchAndShowIn loads and renders the ad into
        // adContainer, and results come back through the listener callbacks.
        loadStartTime = System.currentTimeMillis();
        gdtSplashAd = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay, new LinearLayout(getContext()));
        gdtSplashAd.fetchAndShowIn(adContainer);
        StatisticsReporter.report("SplashAdsLoad", "GDT", AdUtils.getAdPosId(splash));
    }

    /**
     * 展示spin的adView
     */
    private void showSpinSplash(SpinAdRsp spinAdRsp) {
        if (spinAdRsp == null) {
            return;
        }
        // Impression trackers fire before the image is even requested.
        SpinAdReporter.SpinTracker.track(spinAdRsp, "SpinAdImpTrackers");
        setDefaultViewsVisible(false);
        //开始timer opStart
        countdownTask = new CountdownTask(this, 5);
        TaskExecutor.getMainHandler().post(countdownTask);
        //开始timer opEnd
        SimpleDraweeView splashIv = new SimpleDraweeView(getActivity());
        // Returns false so the click listener still fires. It only records the raw screen
        // coordinates of the last down and up events.
        splashIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP){
                    touchUpX = event.getRawX();
                    touchUpY = event.getRawY();
                }
                return false;
            }
        });
        splashIv.setOnClickListener(v -> {
            // Copies the coordinates captured by the touch listener into the ad before handing it
            // the click.
            spinAdRsp.setOnTouchDownX(touchDownX);
            spinAdRsp.setOnTouchDownY(touchDownY);
            spinAdRsp.setOnTouchUpX(touchUpX);
            spinAdRsp.setOnTouchUpY(touchUpY);
            spinAdRsp.onSpinAdRspItemClick(getContext(), 2);
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });
        ResizeOptions resizeOptions = new ResizeOptions(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - ScreenUtil.dp(110));
        ImageSelectorUtil.load(splashIv, spinAdRsp.imgUrl(), resizeOptions);
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        splashIv.setHierarchy(hierarchyBuilder.build());
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(splashIv, lp);
    }

    /**
     * 倒计时任务，每秒更新跳过按钮的文字，到0时跳转到主页面
     */
    private static class CountdownTask extends WeakHolder<SplashFragment> implements Runnable {

        /**
         * Seconds still to show. Each run posts a new task carrying one less.
         */
        private int showTime;

        public CountdownTask(SplashFragment reference, int showSecond) {
            super(reference);
            this.showTime = showSecond;
        }

        @Override
        public void run() {
            SplashFragment view = get();
            // The fragment may be gone or detached by the time the task runs.
            if (view == null || !view.isAdded()) {
                return;
            }
            // At zero the text shows 0 and the page exits. Otherwise it shows the count and posts
            // a successor 1 s later, stored in countdownTask so onDestroy can remove it.
            if (showTime <= 0) {
                view.skipView.setText(String.format("点击跳过 %d", 0));
                view.skipToMain();
            } else {
                view.skipView.setText(String.format("点击跳过 %d", showTime));
                view.countdownTask = new CountdownTask(view, --showTime);
                TaskExecutor.getMainHandler().postDelayed(view.countdownTask, 1000L);
            }
        }
    }

    /**
     * 跳转到主页面的任务
     */
    private static class JumpTask extends WeakHolder<SplashFragment> implements Runnable {

        public JumpTask(SplashFragment reference) {
            super(reference);
        }

        @Override
        public void run() {
            SplashFragment view = get();
            // Skips the jump if the fragment is gone or detached when the delay ends.
            if (view == null || !view.isAdded()) {
                return;
            }
            view.skipToMain();
        }
    }

    /**
     * 开启fallback异常处理的计时器
     */
    private void startFallbackTimer() {
        fallbackTask = new FallbackTask(this);
        // Fallback 3 s after initData: it exits unless a Splash has been parsed by then.
        TaskExecutor.getMainHandler().postDelayed(fallbackTask, 3000L);
    }

    /**
     * 异常处理计算的task
     */
    private static class FallbackTask extends WeakHolder<SplashFragment> implements Runnable {

        public FallbackTask(SplashFragment reference) {
            super(reference);
        }

        @Override
        public void run() {
            SplashFragment view = get();
            // This task has no isAdded check, but skipToMain itself declines to navigate when the
            // fragment is not added.
            if (view == null || view.splashReceived) {
                return;
            }
            view.skipToMain();
        }
    }
}
