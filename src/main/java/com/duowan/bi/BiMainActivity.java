/*
 * Hosts the app's main screen: four bottom tabs, each backed by one fragment, plus the consent and
 * startup chain that runs before the main work begins. On first launch, initData shows a privacy
 * dialog. Accepting it, or having accepted before, leads through checkPhoneStatePermission and
 * checkPushAndStart to startMainFlow, which runs the startup tasks and then handles any push or
 * notification extras in the intent. A tab click reaches OnTabSelected, which calls switchTab;
 * switchTab hides every tagged fragment, shows or creates the chosen one, and stores it in
 * currentFragment. currentFragment then receives forwarded back presses, permission results and
 * activity results. EventBus subscribers are active between the register call in onCreate and the
 * unregister call in onDestroy.
 */
package com.duowan.bi;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bigger.share.ShareManager;
import com.duowan.bi.account.login.AutoLoginHelper;
import com.duowan.bi.account.login.phone.PhoneLoginApi;
import com.duowan.bi.biz.discovery.CommunityMainFragment;
import com.duowan.bi.biz.discovery.other.PendingPost;
import com.duowan.bi.biz.tool.NewToolMainFragment;
import com.duowan.bi.biz.view.MainTabLayout;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.doutu.DouTuMainFragment;
import com.duowan.bi.ebevent.CacheClearEvent;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.ebevent.DiscoveryTabEvent;
import com.duowan.bi.ebevent.DiscoverTabEvent;
import com.duowan.bi.ebevent.ImageSelectEvent;
import com.duowan.bi.ebevent.ReopenMainEvent;
import com.duowan.bi.ebevent.FestivalEvent;
import com.duowan.bi.ebevent.FlowImageEvent;
import com.duowan.bi.ebevent.TabSwitchEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.CheckPromotionAlertRsp;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.floatwindow.FloatWindowService;
import com.duowan.bi.me.MeMainFragment;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.module.cache.CacheManager;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.proto.CheckPromotionAlertRequest;
import com.duowan.bi.proto.DeviceStatReporter;
import com.duowan.bi.proto.request.ReportFirstClickProto;
import com.duowan.bi.proto.request.AppStartReportRequest;
import com.duowan.bi.proto.request.InstallStatReporter;
import com.duowan.bi.proto.request.TabStatReporter;
import com.duowan.bi.proto.request.UserInfoRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.FestivalSimpleActivity;
import com.duowan.bi.tool.MaterialVideoEditFragment;
import com.duowan.bi.tool.CacheFileCleaner;
import com.duowan.bi.utils.CommonUtils;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.UnreadMsgUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UnreadMsgCount;
import com.duowan.bi.utils.AppUpgradeUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.RomUtils;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.DeviceInfoUtil;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.SessionManager;
import com.duowan.bi.view.PromotionPopDialogFragment;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.PrivacyExitDialog;
import com.duowan.bi.view.PrivacyPolicyDialog;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserInfoRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.dwpush.DWPushUtil;
import com.duowan.dwpush.PushIntentHandler;
import com.duowan.dwpush.PushPermissionHelper;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.PrefUtil;
import com.qq.gdt.action.GDTAction;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.flowimage.api.FlowImageLauncher;
import com.yy.flowimage.api.FlowImageOptions;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as its own listener twice: bindListeners passes this to unreadMsgUtil.setCallback and to
 * each MainTabLayout.setup, so tab clicks and unread counts both come back into this activity.
 */
public class BiMainActivity extends BaseActivity implements UnreadMsgUtil.UnreadMsgCountCallback, com.duowan.bi.biz.view.MainTabLayout.OnTabSelectedListener {

    /**
     * A tab fragment that implements this is told when its tab is clicked while already selected;
     * OnTabSelected sends only re-clicks here, not tab switches.
     */
    public interface TabClickListener {
        void tabOnClick(View v);
    }

    /**
     * Holds whichever of PrivacyPolicyDialog or PrivacyExitDialog was shown last, so onDestroy can
     * dismiss a dialog that is still open.
     */
    private Dialog privacyDialog;

    /**
     * Time in milliseconds of the back press that showed the exit toast; handleBackPress compares
     * later presses against it with a 1500 ms window.
     */
    private long lastBackPressTime = 0;

    /**
     * Statistics index sent to TabStatReporter on show and hide; OnTabSelected sets it to 0, 1, 2
     * or 4 depending on the tab tag.
     */
    private int currentTabIndex = 0;

    /**
     * Filled from the "from" and "url" intent extras, or from a vendor push payload in
     * handlePushIntent; a "from" value of "notification" makes handleNotificationIntent open
     * pushUrl.
     */
    private String fromSource = null;
    private String pushUrl = null;

    private MainTabLayout homeTab;
    private MainTabLayout emoticonTab;
    private MainTabLayout discoverTab;
    private MainTabLayout meTab;

    /**
     * Set only by switchTab; stays null until the first tab is selected, and every forwarding call
     * checks for null.
     */
    private BaseFragment currentFragment;
    private UnreadMsgUtil unreadMsgUtil;

    /**
     * startMainFlow posts this task once, ten minutes after startup, to refresh unread counts;
     * onDestroy removes it from the handler and then nulls the field.
     */
    private RefreshTask refreshTask = new RefreshTask(this);
    private static class RefreshTask extends WeakHolder<BiMainActivity> implements Runnable {

        RefreshTask(BiMainActivity biMainActivity) {
            super(biMainActivity);
        }

        @Override
        public void run() {
            // The task reaches the activity only through WeakHolder.get(), so it must handle a
            // null result as well as an activity that was destroyed during the delay.
            BiMainActivity activity = get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            activity.unreadMsgUtil.refresh();
        }
    }

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Stays false until initGdt runs after privacy consent, so an onResume that comes before
     * consent sends no START_APP action.
     */
    private boolean gdtInitialized = false;

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, and unregistering in onDestroy, keeps every @Subscribe method below
        // active for the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback comes before refreshTask is nulled, because the handler
        // can only match the runnable while the reference still exists.
        handler.removeCallbacks(refreshTask);
        refreshTask = null;
        MaterialVideoEditFragment.setPlayerMuted(false);

        // Resets a static flag on ReportFirstClickProto; static state outlives this activity, so
        // the next main screen starts with it cleared.
        ReportFirstClickProto.reported = false;
        EventBus.getDefault().unregister(this);
        VideoPlayerManager.getInstance().release();
        logoutPhoneLogin();
        AdUtils.release();
        // Cancels the Wup requests grouped under SessionManager's class hash code, so their
        // callbacks do not arrive after destruction.
        WupMaster.cancel(SessionManager.class.hashCode());
        dismissPrivacyDialog();
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        // Caches whether the profile has a non-empty phone number under the same preference key
        // that checkPhoneVerified reads; a null profile or base leaves the cached value unchanged.
        if (null != event) {
            UserProfile profile = event.profile;
            if (null != profile && null != profile.tBase) {
                PrefUtil.putBoolean(R.string.pref_key_had_verified_phone, !TextUtils.isEmpty(profile.tBase.sPhone));
            }
            SessionManager.refresh(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extras from the new intent rather than from getIntent(). handlePushIntent runs
        // before handleNotificationIntent because it may fill fromSource and pushUrl from a vendor
        // payload when both extras are empty.
        fromSource = intent.getStringExtra("from");
        pushUrl = intent.getStringExtra("url");
        int pushSrv = intent.getIntExtra("push_srv", -1);
        int pushId = intent.getIntExtra("push_id", -1);
        handlePushIntent(intent);
        // Missing push extras default to -1, so the event content is "srv-id": for example, 3 and
        // 7 give "3-7", and two missing values give "-1--1".
        MobclickAgent.onEvent(this, "PushNotificationClick", pushSrv + "-" + pushId);
        ReportEventCall.reportEventWithContent("PushNotificationClick", pushSrv + "-" + pushId);
        handleNotificationIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
        // Pairs with TabStatReporter.onTabShow in onResume, so time spent in the background is not
        // counted for the visible tab.
        TabStatReporter.onTabHide(currentTabIndex);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2021 only shows a toast if storage is still denied. Code 2018 comes from
        // checkStoragePermission. Code 2020 comes from checkPhoneStatePermission and continues
        // startup whatever the user chose.
        if (requestCode == 2021) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                ToastUtil.showTextRes(R.string.rs_no_permission_to_access_external_storage);
            }
            return;
        } else if (2018 == requestCode) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                // Posting FlowImageEvent again sends the request back into
                // onEventMainThread(FlowImageEvent), which now passes the permission check and
                // opens the image selector.
                EventBus.getDefault().post(new FlowImageEvent());
            } else {
                DialogUtil.showPermissionDialog(this);
            }
            return;
        } else if (2020 == requestCode) {
            checkPushAndStart();
            return;
        }

        // Any other code is forwarded to the visible tab fragment, except 2019, which the activity
        // keeps to itself.
        if (currentFragment != null && requestCode != 2019) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until initGdt has set gdtInitialized.
        logGdtStart();
        MobclickAgent.onResume(this);
        HiidoSDK.instance().onResume(CommonUtils.getStatUid(), this);
        TabStatReporter.onTabShow(currentTabIndex);

        // The float window starts only when the manager reports that it is enabled and that its
        // tips layout was already shown.
        if (FloatWindowManager.instance.isEnable() && FloatWindowManager.instance.hadShowFloatWinTipsLayout()) {
            FloatWindowService.startFloatWindow(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the push fields under the same keys used by the intent extras.
        outState.putString("from", fromSource);
        outState.putString("url", pushUrl);
    }

    /**
     * Called after privacy consent, or from initData when consent was given before. It logs
     * START_APP right away because the first onResume may already have passed while the flag was
     * false.
     */
    private void initGdt() {
        //初始化渠道监控
        GDTAction.init(getApplicationContext(), "YOUR_GDT_APP_ID", "YOUR_GDT_SECRET_KEY");
        gdtInitialized = true;
        logGdtStart();
    }

    private void logGdtStart() {
        if (gdtInitialized) {
            GDTAction.logAction("START_APP");
        }
    }

    private void checkPushAndStart() {
        // Both branches end in startMainFlow: directly when notifications are enabled, or through
        // requestPushPermission otherwise.
        if (!PushPermissionHelper.isNotificationEnabled(this)) {
            requestPushPermission();
        } else {
            startMainFlow();
        }
    }

    private void checkPhoneVerified() {
        //检查是否已经验证过手机号码
        if (UserModel.isLogined() && !PrefUtil.getBoolean(R.string.pref_key_had_verified_phone, false)) {
            sendWupRequest(new ProtoCallback() {
                @Override
                public void onResponse(WupResponse response) {
                    int resultCode = response.getResultCode(UserInfoRequest.class);
                    UserInfoRsp rsp = response.getResponse(UserInfoRequest.class);
                    // A negative result code or a missing body leaves the preference untouched, so
                    // the check runs again on the next launch.
                    if (resultCode < 0 || rsp == null) {
                        return;
                    }

                    if (null != rsp.tProfile && null != rsp.tProfile.tBase) {
                        PrefUtil.putBoolean(R.string.pref_key_had_verified_phone, !TextUtils.isEmpty(rsp.tProfile.tBase.sPhone));
                    }
                }
            }, CachePolicy.ONLY_NET, new UserInfoRequest(UserModel.getUid()));
        }
    }

    private void logoutPhoneLogin() {
        // Only a phone login has a pending PhoneLoginApi call to cancel; other login types are
        // left alone.
        if (UserModel.getLoginType() == UserModel.LoginType.PHONE) {
            PhoneLoginApi.getInstance().cancel();
        }
    }

    private void autoLogin() {
        // Passes the activity's hash code to AutoLoginHelper together with the stored login type.
        new AutoLoginHelper().autoLogin(hashCode(), UserModel.getLoginType());
    }

    private void checkPromotionAlert() {
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                // The response arrives asynchronously, so it can come after the activity is gone;
                // showing a dialog then would attach it to a dead window.
                if (BiMainActivity.this.isDestroyed()) {
                    return;
                }
                CheckPromotionAlertRsp rsp = protoResponse.getResponse(CheckPromotionAlertRequest.class);
                // -1 表示返回错误
                if (protoResponse.resultCode > -1 && rsp != null) {
                    // Only alert == 1 shows the dialog; any other value is ignored.
                    if (rsp.alert == 1) {
                        showPromotionDialog(rsp.bgm_url, rsp.action_url);
                    }
                }
            }
        }, CachePolicy.ONLY_NET, new CheckPromotionAlertRequest());
    }

    /**
     * 显示活动弹框
     *
     * @param bg_url     背景图
     * @param actionUrl  跳转地址
     */
    private void showPromotionDialog(String bg_url, String actionUrl) {
        // Passes the image and action URLs as fragment arguments under the keys
        // PromotionPopDialogFragment reads, and shows it with a fixed tag.
        PromotionPopDialogFragment promotionPopDialogFragment = new PromotionPopDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_promotion_img_url", bg_url);
        bundle.putString("arg_action_url", actionUrl);
        promotionPopDialogFragment.setArguments(bundle);
        promotionPopDialogFragment.showDialog(this, "PromotionPopDialogFragment");
    }

    private void checkPhoneStatePermission() {
        // Request code 2020 sends the answer to onRequestPermissionsResult, which calls
        // checkPushAndStart whether or not the permission was granted. An already-granted
        // permission skips straight there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2020);
        } else {
            checkPushAndStart();
        }
    }

    private void startMainFlow() {
        // Runs the startup tasks first, then reads the "from" and "url" extras from the launch
        // intent and handles a possible push or notification.
        clearSdTempCache();
        autoLogin();
        checkPhoneVerified();
        AppUpgradeUtils.checkAppUpgrade(this, true, null);
        // 10 * 60 * 1000 = 600,000 ms, or ten minutes; the task is posted once, not repeated.
        handler.postDelayed(refreshTask, 10 * 60 * 1000);
        reportStartupStats();
        reportDeviceInfo();
        checkPromotionAlert();
        SessionManager.start(this);

        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
        pushUrl = intent.getStringExtra("url");
        // 有可能是推送过来的
        handlePushIntent(intent);
        handleNotificationIntent();
    }

    private void reportStartupStats() {
        DeviceStatReporter.report();
        // The pending install count is sent once and then cleared, so the next startup does not
        // report it again.
        if (InstallStatReporter.getPendingCount() > 0) {
            StatMaster.report(new InstallStatReporter(InstallStatReporter.getPendingCount()));
            InstallStatReporter.clearPendingCount();
        }
        TabStatReporter.report();

        //统计启动来源
        if (!"notification".equals(fromSource)) {
            AppStartReportRequest.reportAppStart(2);
        }
        ReportEventCall.reportFloatWindowState();
    }

    private void handleNotificationIntent() {
        // For a notification launch, the image viewer gets the first chance at pushUrl. If
        // tryLaunch returns false, the URL opens as a web page titled "详情" (details). The launch
        // is reported as 1 even when pushUrl is null.
        if ("notification".equals(fromSource)) {
            if (pushUrl != null) {
                if (ImageViewerLauncher.tryLaunch(this, pushUrl, 1)) {
                    DWPushUtil.onPushOpened(this);
                } else {
                    ImageViewerLauncher.openWebPage(this, pushUrl, "详情");
                }
            }
            AppStartReportRequest.reportAppStart(1);
        }
    }

    private void clearSdTempCache() {
        // clear sdcard tmp files
        new CacheFileCleaner(this).clean(CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp), 48 * 60 * 60 * 1000L);
    }

    private void reportDeviceInfo() {
        ReportEventCall.reportEventWithContent("DeviceOptionalInfo", DeviceInfoUtil.getOptionalInfo());
    }

    private void requestPushPermission() {
        // Counts how many times the prompt has been shown across launches. A stored 0 or 1 shows
        // the dialog and saves 1 or 2; a stored 2 or more skips straight to startMainFlow, so the
        // prompt appears at most twice.
        int showTime = PrefUtil.getInt(R.string.pre_key_open_push_notification, 0);
        if (showTime >= 2) {
            startMainFlow();
        } else {
            showTime += 1;
            new ConfirmDialog2(this).setTitleRes(R.string.str_open_push_notification_title)
                    .setMessage(R.string.str_open_push_notification_msg).setNegativeTextRes(R.string.str_reject_btn).setPositiveTextRes(R.string.ok).setPositiveTextColor(0xFF000000)
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Button 1 opens the system notification settings first. Either button
                            // then continues to startMainFlow, so refusing does not block startup.
                            if (which == 1) {
                                PushPermissionHelper.openNotificationSettings(BiMainActivity.this);
                            }
                            BiMainActivity.this.startMainFlow();
                        }
                    }).show();
            // The incremented count is saved as soon as the dialog is shown, before any button is
            // pressed.
            PrefUtil.putInt(R.string.pre_key_open_push_notification, showTime);
        }
    }

    private void showPrivacyExitDialog() {
        // Offered after the privacy policy is declined. Result 2 follows the same acceptance path
        // as in initData; result 1 closes the dialog and finishes the activity.
        privacyDialog = new PrivacyExitDialog(BiMainActivity.this);
        ((PrivacyExitDialog) privacyDialog).setResultListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int what) {
                if (2 == what) {
                    startHiidoSdk();
                    checkPhoneStatePermission();
                    PrefUtil.putBoolean("privacy_portal_showed", true);

                    initGdt();
                } else if (1 == what) {
                    privacyDialog.dismiss();
                    finish();
                }
            }
        });
        privacyDialog.show();
    }

    @Override
    public boolean initViews() {
        // Only looks up the four tab views; their listeners and the first selection are set up
        // later in bindListeners.
        setContentView(R.layout.main_activity);
        homeTab = (MainTabLayout) findViewById(R.id.main_tab_home);
        emoticonTab = (MainTabLayout) findViewById(R.id.main_tab_emoticon);
        discoverTab = (MainTabLayout) findViewById(R.id.main_tab_discover);
        meTab = (MainTabLayout) findViewById(R.id.main_tab_me);

        return true;
    }

    @Override
    public void initData() {
        // The "privacy_portal_showed" flag is written only after acceptance. Until then every
        // launch shows the policy dialog and starts none of Hiido, GDT or the startup chain.
        if (!PrefUtil.getBoolean("privacy_portal_showed", false)) {
            privacyDialog = new PrivacyPolicyDialog(BiMainActivity.this);
            ((PrivacyPolicyDialog) privacyDialog).setResultListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int what) {
                    // Acceptance starts Hiido, begins the permission and startup chain, saves the
                    // flag, and initializes GDT.
                    if (2 == what) {
                        startHiidoSdk();
                        checkPhoneStatePermission();
                        PrefUtil.putBoolean("privacy_portal_showed", true);

                        initGdt();
                    } else if (1 == what) {
                        // Declining does not exit right away; it swaps in the exit dialog, which
                        // can still lead to acceptance.
                        privacyDialog.dismiss();
                        showPrivacyExitDialog();
                    }
                }
            });
            privacyDialog.show();
        } else {
            initGdt();
            checkPhoneStatePermission();
        }
    }

    private void startHiidoSdk() {
        HiidoSDK.instance().appRun();
    }

    private void dismissPrivacyDialog() {
        // Dismisses only a dialog that is still showing.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    public MainTabLayout getMeTab() {
        return meTab;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the visible fragment and to ShareManager before the activity
        // checks its own request code.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (isShareEnabled()) ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // 10010 is the request code set in openImageSelector. Only the first selected resource
        // goes to the editor; a null or empty selection does nothing.
        if (requestCode == 10010) {
            List<LocalResource> resources = ResourceSelectorAPI.parseResult(resultCode, data);
            if (resources != null && resources.size() > 0) {
                openImageEditor(resources.get(0).path);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered in turn to a full-screen video player, then to the visible fragment;
        // only when neither handles it does the double-press exit check run.
        if (YVideoPlayer.backFromFullScreen(this)) {
            return;
        }
        if ((currentFragment != null && currentFragment.onBackPressed())) {
            return;
        }

        handleBackPress();
    }

    private void handleBackPress() {
        // A press more than 1500 ms after the stored time shows the toast "再按一次退出程序" (press again
        // to exit) and resets the time. For example, presses at 10,000 and 11,200 ms exit; presses
        // at 10,000 and 12,000 ms show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 1500) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showText("再按一次退出程序");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void OnTabSelected(MainTabLayout mainTabLayout) {
        int newIndex = 0;
        // An unselected tab is switched to; an already-selected tab is passed on as a re-click to
        // a fragment that implements TabClickListener.
        if (!mainTabLayout.isSelected()) {
            //取消前一项的统计
            TabStatReporter.onTabHide(currentTabIndex);
            String tag = mainTabLayout.getTabTag();
            switchTab(tag, null);
            mainTabLayout.setSelected(true);
            //切换到tab统计
            switch (tag) {
                case "tab_home":
                    newIndex = 0;
                    break;
                case "tab_discover":
                    newIndex = 2;
                    break;
                case "tab_emoticon":
                    newIndex = 1;
                    break;
                case "tab_me":
                    newIndex = 4;
                    break;

            }
            currentTabIndex = newIndex;
            TabStatReporter.onTabShow(currentTabIndex);
        } else {
            if (currentFragment instanceof TabClickListener) {
                String tabTag = mainTabLayout.getTabTag();
                // The discover tab carries the name "刷新" (refresh) only after a DiscoverTabEvent
                // of type 11, so this logs clicks on the refresh button only.
                if ("tab_discover".equals(tabTag) && "刷新".contentEquals(mainTabLayout.getTabName())) {
                    StatisticsUtil2.onEvent(this, "CommunityRefreshTabButtonClick");
                }
                ((TabClickListener)currentFragment).tabOnClick(mainTabLayout);
            }
        }
    }

    @Override
    public void bindListeners() {
        // Unread counts are fetched right away; onUnreadMsgCountCallback turns the results into
        // the red dot on the me tab.
        unreadMsgUtil = new UnreadMsgUtil();
        unreadMsgUtil.setCallback(this);
        unreadMsgUtil.refresh();

        // Each tab is set up with its tag, which OnTabSelected, switchTab and the fragment manager
        // all use as the key.
        homeTab.setup(this, "tab_home");
        emoticonTab.setup(this, "tab_emoticon");
        discoverTab.setup(this, "tab_discover");
        meTab.setup(this, "tab_me");

        // Starts from "tab_home" unless the launch intent carries a non-empty "ext_target_tab"
        // extra, then selects that tab.
        String initialTab = getInitialTab("tab_home");
        updateTabBadge(initialTab);
    }

    private void handlePushIntent(Intent intent) {
        try {
            PushIntentHandler.handle(intent);

            // The vendor payload is read only when the intent left both fromSource and pushUrl
            // empty, so explicit extras always take priority.
            if (intent != null && TextUtils.isEmpty(fromSource) && TextUtils.isEmpty(pushUrl)) {
                if (RomUtils.isXiaomi()) {
                    // A missing message or extra, invalid JSON, or a missing key throws, and the
                    // catch below swallows it. If "from" parses but "url" is missing, fromSource
                    // is set while pushUrl stays empty.
                    MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
                    JSONObject jsonObject = new JSONObject(miPushMessage.getExtra());
                    fromSource = jsonObject.getString("from");
                    pushUrl = jsonObject.getString("url");
                } else if (RomUtils.isHuawei()) {
                    String dataString = intent.getDataString();
                    // A data URI that starts with the configured push scheme is treated as a
                    // notification launch, and the whole URI becomes pushUrl.
                    if (dataString != null && dataString.startsWith(getString(R.string.huawei_push_scheme))) {
                        fromSource = "notification";
                        pushUrl = dataString;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Subscribe
    public void onEventMainThread(TabSwitchEvent event) {
        updateTabBadge(event.tabTag);
    }

    @Subscribe
    public void onEventMainThread(CommunityRefreshEvent event) {
        // Only event types 0 and 2 are handled.
        if (event.type != 2 && event.type != 0) {
            return;
        }
        // Returns when the discover fragment exists and the visible fragment is a
        // CommunityMainFragment.
        if (hasDiscoverFragment() && currentFragment instanceof CommunityMainFragment) {
            return;
        }
        // Otherwise the event is parked in PendingPost, and the main screen is reopened on the
        // discover tab.
        PendingPost.setPendingEvent(event);
        onEventMainThread(new ReopenMainEvent(null));
    }

    @Subscribe
    public void onEventMainThread(ReopenMainEvent event) {
        if (event != null) {
            // Starts this activity class again and then selects the discover tab.
            startActivity(new Intent(this, BiMainActivity.class));
            discoverTab.select(true);
        }
    }

    @Subscribe
    public void onEventMainThread(DiscoverTabEvent event) {
        // Type 11 switches the discover tab to the refresh icon and the name "刷新". Any other type,
        // or a null event, restores the community icon and the name "社区". switchTab sends type 10
        // whenever a tab other than discover is chosen.
        if (event != null && event.type == 11) {
            discoverTab.setTabIconRes(R.drawable.ic_refresh_yellow);
            discoverTab.setTabName("刷新");
        } else {
            discoverTab.setTabIconRes(R.drawable.main_tab_discover_ic_selector);
            discoverTab.setTabName("社区");
        }
    }

    private String getInitialTab(String lastSelectedTag) {
        // An empty argument falls back to "tab_home", and a non-empty "ext_target_tab" extra
        // always wins.
        lastSelectedTag = TextUtils.isEmpty(lastSelectedTag) ? "tab_home" : lastSelectedTag;
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ext_target_tab"))) {
            lastSelectedTag = getIntent().getStringExtra("ext_target_tab");
        }
        return lastSelectedTag;
    }

    private void updateTabBadge(String lastSelectedTag) {
        // An unknown tag matches no case, so no tab is selected.
        switch (lastSelectedTag) {
            case "tab_home":
                homeTab.select(true);
                break;
            case "tab_emoticon":
                emoticonTab.select(true);
                break;
            case "tab_discover":
                discoverTab.select(true);
                break;
            case "tab_me":
                meTab.select(true);
                break;
        }
    }

    private void switchTab(String tag, Object extra) {
        // The first switch maps the tag to a statistics case, and the same variable is reused
        // below with a different numbering to choose a fragment class. An unknown tag maps to -1,
        // falls into the home case, and has tag rewritten to "tab_home", so it opens the home
        // fragment.
        int confirmBackPress;
        switch (tag) {
            case "tab_home":
                confirmBackPress = 3;
                break;
            case "tab_emoticon":
                confirmBackPress = 0;
                break;
            case "tab_discover":
                confirmBackPress = 1;
                break;
            case "tab_me":
                confirmBackPress = 2;
                break;
            default:
                confirmBackPress = -1;
        }
        switch (confirmBackPress) {
            case 0:
                StatisticsUtil.onEvent("UmengEventEmojiTabClick");
                ReportEventCall.reportEventWithContent("ZBTabBarItemClick", "斗图");
                break;
            case 1:
                StatisticsUtil.onEvent("squarelist");
                ReportEventCall.reportEventWithContent("ZBTabBarItemClick", "社区");
                break;
            case 2:
                StatisticsUtil.onEvent("memaintabclick");
                ReportEventCall.reportEventWithContent("ZBTabBarItemClick", "我");
                break;
            case 3:
            default:
                StatisticsUtil.onEvent("UmengEventMainTabClick");
                MaterialStatReporter.report(new ReportFirstClickProto(8));
                ReportEventCall.reportEventWithContent("ZBTabBarItemClick", "首页");
                tag = "tab_home";
                break;
        }
        // Leaving discover resets its tab label by calling the DiscoverTabEvent handler directly;
        // entering discover posts a DiscoveryTabEvent, a separate class, to the bus.
        if (!"tab_discover".equals(tag)) {
            onEventMainThread(new DiscoverTabEvent(10));
        } else {
            EventBus.getDefault().post(new DiscoveryTabEvent(11));
        }
        // Clears the selected state on all four tabs; OnTabSelected marks the new one as selected
        // after this method returns.
        homeTab.setSelected(false);
        emoticonTab.setSelected(false);
        discoverTab.setSelected(false);
        meTab.setSelected(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hides all four tagged fragments in the same transaction that shows or adds the target,
        // so after the commit only one of them is visible.
        Fragment discoverFragment = fragmentManager.findFragmentByTag("tab_discover");
        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }
        Fragment meFragment = fragmentManager.findFragmentByTag("tab_me");
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        Fragment emoticonFragment = fragmentManager.findFragmentByTag("tab_emoticon");
        if (emoticonFragment != null) {
            transaction.hide(emoticonFragment);
        }
        Fragment topFragment = fragmentManager.findFragmentByTag("tab_home");
        if (topFragment != null) {
            transaction.hide(topFragment);
        }

        // Fragments are added under their tag, so a later switch finds the existing instance and
        // shows it instead of building a new one.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            switch (tag) {
                case "tab_home":
                    confirmBackPress = 3;
                    break;
                case "tab_emoticon":
                    confirmBackPress = 2;
                    break;
                case "tab_discover":
                    confirmBackPress = 0;
                    break;
                case "tab_me":
                    confirmBackPress = 1;
                    break;
                default:
                    confirmBackPress = -1;
            }
            switch (confirmBackPress) {
                case 0:
                    fragment = new CommunityMainFragment();
                    Bundle b = new Bundle();
                    // The extra becomes the "ext_open_sub_tab" argument only when the community
                    // fragment is first created; OnTabSelected always passes null.
                    if (extra instanceof String) {
                        b.putString("ext_open_sub_tab", (String) extra);
                    }
                    fragment.setArguments(b);
                    break;
                case 1:
                    fragment = new MeMainFragment();
                    break;
                case 2:
                    fragment = new DouTuMainFragment();
                    break;
                case 3:
                    fragment = new NewToolMainFragment();
                    break;
                default:
                    fragment = new NewToolMainFragment();
            }
            transaction.add(R.id.content_fl, fragment, tag);
        } else {
            transaction.show(fragment);
        }

        currentFragment = fragment;

        // commitAllowingStateLoss lets switches that run after onSaveInstanceState commit without
        // throwing, at the cost that this change may be missing from the saved state.
        transaction.commitAllowingStateLoss();

        // Saves the final tag under the selected-tab preference; for an unknown tag, this is
        // "tab_home".
        PrefUtil.putString(R.string.pref_key_main_selected_tag, tag);
    }

    private boolean hasDiscoverFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab_discover") != null;
    }

    @Subscribe
    public void onEventMainThread(FlowImageEvent event) {
        // Below API level M there are no runtime permissions. From M on, checkStoragePermission
        // asks for permission with code 2018 and returns false, and the result handler posts this
        // event again once permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkStoragePermission()) {
            openImageSelector();
            StatisticsUtil2.onEventValue("toolMainTopFuncClick", "动态美图");
        }
    }

    @Subscribe
    public void onEventMainThread(FestivalEvent event){
        FestivalSimpleActivity.start(this);
    }

    @Subscribe
    public void onEventMainThread(CacheClearEvent event){
        CacheManager.getInstance().clear();
    }

    @Subscribe
    public void onEventMainThread(ImageSelectEvent event){
        //重新检查下更新
        AppUpgradeUtils.checkAppUpgrade(this, true, null);
    }

    @Override
    public void onUnreadMsgCountCallback(UnreadMsgCount unreadMsgCount, int msgCount) {
        // The red dot shows whenever the count is above zero.
        meTab.showRedDot(msgCount > 0);
    }

    private boolean checkStoragePermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            // On API levels below M no request is made, and the method just returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2018);
            }
            return false;
        }
        return true;
    }

    private void openImageSelector() {
        // Allows one image, with no camera, a 720x1280 output and a 9:16 aspect ratio. The result
        // comes back under code 10010 in onActivityResult.
        ResourceSelectorAPI.with(this).loader(ImageSelectorLoader.class)
                .maxSelectCount(1).showCamera(false).outputSize(720, 1280).aspectRatio(9, 16)
                .displayFilters(new DisplayFilter[]{new FileTypeDisplayFilter(2, "gif")})
                .requestCode(10010).start();
    }

    private void openImageEditor(String path) {
        // The output video goes into the VIDEO cache directory, named with the current time in
        // milliseconds plus ".mp4", so each launch gets a new file name.
        String outFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.VIDEO).getAbsolutePath() +
                File.separator + System.currentTimeMillis() + ".mp4";
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("uid", Long.toString(UserModel.getUid()));
        // Concatenating with an empty string turns the device id into a String, giving "null" if
        // the id is null.
        extraInfo.put("deviceId", CommonUtils.getDeviceId() + "");

        // The editor is launched with request code 10011, and this result intent for
        // FlowImageResultActivity is passed along with the options.
        Intent data = FlowImageResultActivity.createIntent(this, outFile);

        FlowImageLauncher.launch(this, new FlowImageOptions.Builder()
                        .setInputImagePath(path)
                        .setOutputVideoPath(outFile)
                        .setRequestCode(10011)
                        .setFactory(FlowImageFactoryImpl.class)
                        .setNextBtnText("保存分享")
                        .setExtraInfo(extraInfo).build()
                , data);
    }
}
