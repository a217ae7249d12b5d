/*
 * Shows the result of a material edit and routes the user's share, save and wallpaper actions to a
 * result fragment. The static start helpers put the result type, material, moment id, image
 * response and video path into an Intent, and initViews reads them back, binds the views and
 * reports a view event; it returns false when no material was passed. initData uses the views
 * bound by initViews to pick one header fragment by result type, add it to the header container
 * and fill the bottom tab pager. The app bar offset is kept in scrollOffset and passed to the
 * header fragment and to any current tab that implements IWatchActivityScroll. Pull-to-refresh is
 * allowed only while that offset is zero.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.entity.MaterialItem;
import com.bi.utils.HiidoReporter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.proto.RecordMaterialUsedRequest;
import com.duowan.bi.proto.SaveUsedMaterialRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.tool.adapter.MaterialEditBottomPagerAdapter;
import com.duowan.bi.tool.callback.IUpdateCommentCount;
import com.duowan.bi.tool.callback.IWatchActivityScroll;
import com.duowan.bi.tool.localvideoedit.MaterialLocalVideoResultFragment;
import com.duowan.bi.utils.AppUtils;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.DownloadProgressDialog;
import com.duowan.bi.view.MaterialEditResultADLayout;
import com.duowan.bi.view.MaterialEditRootLayout;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.view.statuslayout.BiCommStatusLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.yy.bi.retrofithttpclient.HttpClientManager;
import com.yy.bi.retrofithttpclient.callback.ProgressListener;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 制作结果页Activity
 *
 * 功能主要实现在appbarloayout+coodinatorLayout
 */
public class MaterialEditResultActivity extends BaseActivity implements IUpdateCommentCount, View.OnClickListener {
    /**
     * Material being shown, read from the intent in initViews. Its id, name and scoring fields
     * feed every analytics event and the used-history requests.
     */
    private MaterialItem materialItem;
    /**
     * resultType holds one of the RESULT_TYPE_* constants and decides which header fragment and
     * which share bar initData shows. fromFlag is passed through unchanged to that fragment.
     */
    private int resultType = RESULT_TYPE_NORMAL_IMAGE, fromFlag = 0;
    /**
     * Defaults to -1 when the intent carries no moment id. It is only passed to the image and
     * server-video fragments.
     */
    private long momentId = -1;
    private GetImageRsp imageRsp;
    private BiCommStatusLayout statusLayout;
    /**
     * Read from the intent, but only the server-video fragment receives it.
     */
    private boolean isClientEdit = false;
    /**
     * Header fragment created in initData. It receives every share, save and wallpaper click, each
     * app bar offset, forwarded activity results and intercepted back presses.
     */
    private MaterialEditResultBaseFragment currentFragment;
    private MaterialEditResultADLayout adLayout;
    private TextView saveButton;
    /**
     * Local file path passed to the dubbing and local-video fragments.
     */
    private String videoPath;
    /**
     * shareAndSaveLayout is made visible for image, server-video and dubbing results, and
     * shareLayout for both local-video types.
     */
    private View shareAndSaveLayout, shareLayout, successSaveDcimTitle;

    // 底部tab相关
    private MaterialEditBottomPagerAdapter bottomPagerAdapter;
    private CoordinatorLayout rootCoordinatorLayout;
    private SlidingTabLayout tabStrip;
    private ViewPager contentViewPager;
    private AppBarLayout appBarLayout;
    private View spaceView;

    /**
     * scrollOffset mirrors the last AppBarLayout vertical offset, which is 0 when fully expanded
     * and negative while collapsing; checkCanDoRefresh reads it.
     */
    private BiPtrFrameLayout pullToRefreshLayout;
    private int scrollOffset;

    /**
     * Maps resultType to the label sent as key2 in the view, share and back events. Types without
     * a case, such as RESULT_TYPE_LOCAL_VIDEO_FOR_STATISTIC (4), keep the initial value.
     */
    private String getResultTypeDesc() {
        String linkUrl = "";
        switch (resultType) {
            case RESULT_TYPE_NORMAL_IMAGE:
                linkUrl = "";
                break;
            case RESULT_TYPE_NORMAL_VIDEO:
                linkUrl = "服务端生成视频";
                break;
            case RESULT_TYPE_IPHONE_DUBBING_VIDEO:
                linkUrl = "";
                break;
            case RESULT_TYPE_LOCAL_VIDEO:
                linkUrl = "模板本地化视频";
                break;
        }
        return linkUrl;
    }

    /**
     * Values 0 to 4 travel in the ext_result_type extra. Type 4 is the reduced local-video layout,
     * which has no tabs, no app bar dragging and no pull-to-refresh.
     */
    public static final int RESULT_TYPE_NORMAL_IMAGE = 0, RESULT_TYPE_NORMAL_VIDEO = 1, RESULT_TYPE_IPHONE_DUBBING_VIDEO = 2, RESULT_TYPE_LOCAL_VIDEO = 3, RESULT_TYPE_LOCAL_VIDEO_FOR_STATISTIC  = 4;

    /**
     * Wraps a single image URL in a new GetImageRsp and opens a normal image result marked as
     * client-edited, with moment id 0 and history saving on. A null activity returns without doing
     * anything.
     */
    public static void startWithUrl(Activity activity, MaterialItem materialItem, String imageUrl) {
        if (activity == null) {
            return;
        }
        GetImageRsp imagesRsp = new GetImageRsp();
        imagesRsp.url = imageUrl;
        start(activity, RESULT_TYPE_NORMAL_IMAGE, 0, true, 0, imagesRsp, materialItem, true);
    }

    /**
     * 方法重载
     *
     * @param fromFlag
     * @param isClientEdit
     * @param momentId
     * @param imagesRsp
     * @param materialItem
     * @param saveToHistory
     */
    public static void start(Context context, int resultType, int fromFlag, boolean isClientEdit, long momentId, GetImageRsp imagesRsp, MaterialItem materialItem, boolean saveToHistory) {
        // The extra keys written here must match the ones initViews and initData read.
        // saveToHistory decides in initData whether SaveUsedMaterialRequest is submitted.
        Intent intent = new Intent(context, MaterialEditResultActivity.class);
        intent.putExtra("ext_result_type", resultType);
        intent.putExtra("ext_moment_id", momentId);
        intent.putExtra("", imagesRsp);
        intent.putExtra("ext_material_item", materialItem);
        intent.putExtra("is_client_edit", isClientEdit);
        intent.putExtra("from_flag", fromFlag);
        intent.putExtra("ext_save_to_used_history", saveToHistory);
        context.startActivity(intent);
    }

    /**
     * 方法重载,配音视频结果界面
     */
    public static void startDubbing(Context context, MaterialItem materialItem, int fromFlag, String viewPath) {
        // No image response is put in the intent, so imageRsp is read back as null and initData
        // skips its save-button label step. The moment id is put as an int, so getLongExtra falls
        // back to its own -1 default.
        Intent intent = new Intent(context, MaterialEditResultActivity.class);
        intent.putExtra("ext_result_type", RESULT_TYPE_IPHONE_DUBBING_VIDEO);
        intent.putExtra("ext_moment_id", -1);
        intent.putExtra("ext_material_item", materialItem);
        intent.putExtra("is_client_edit", true);
        intent.putExtra("from_flag", fromFlag);
        intent.putExtra("ext_video_path", viewPath);
        context.startActivity(intent);
    }

    /**
     * 本地视频结果界面,带返回结果
     */
    public static void startForResult(Activity activity, MaterialItem materialItem, int fromFlag, String viewPath, int requestCode) {
        // Started for a result so that the RESULT_OK set in onBackPressed reaches the caller's
        // onActivityResult with requestCode.
        Intent intent = new Intent(activity, MaterialEditResultActivity.class);
        intent.putExtra("ext_result_type", RESULT_TYPE_LOCAL_VIDEO);
        intent.putExtra("ext_moment_id", -1);
        intent.putExtra("ext_material_item", materialItem);
        intent.putExtra("is_client_edit", true);
        intent.putExtra("from_flag", fromFlag);
        intent.putExtra("ext_video_path", viewPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * for 统计素材导入视频使用
     * @param context
     * @param viewPath
     */
    public static void startLocalVideo(Context context, String viewPath) {
        if(context == null)
            return;

        // Builds a placeholder material whose id equals the localized default name. This way the
        // analytics and used-history calls get a non-null id and title even though no real
        // material exists.
        MaterialItem materialItem = new MaterialItem();
        materialItem.bi_name = context.getResources().getString(R.string.local_video_default_name);
        materialItem.bi_id = materialItem.bi_name;

        Intent intent = new Intent(context, MaterialEditResultActivity.class);
        intent.putExtra("ext_result_type", RESULT_TYPE_LOCAL_VIDEO_FOR_STATISTIC);
        intent.putExtra("ext_moment_id", -1);
        intent.putExtra("ext_material_item", materialItem);
        intent.putExtra("is_client_edit", true);
        intent.putExtra("from_flag", 0);
        intent.putExtra("ext_video_path", viewPath);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        // Missing extras fall back to defaults: the type becomes normal image, the moment id -1
        // and the client-edit flag false.
        setContentView(R.layout.material_edit_result_activity);
        resultType = getIntent().getIntExtra("ext_result_type", RESULT_TYPE_NORMAL_IMAGE);
        momentId = getIntent().getLongExtra("ext_moment_id", -1);
        imageRsp = (GetImageRsp) getIntent().getSerializableExtra("");
        materialItem = (MaterialItem) getIntent().getSerializableExtra("ext_material_item");
        isClientEdit = getIntent().getBooleanExtra("is_client_edit", false);
        fromFlag = getIntent().getIntExtra("from_flag", 0);
        videoPath = getIntent().getStringExtra("ext_video_path");

        rootCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.are_user_spase);
        spaceView = findViewById(R.id.space_view);
        tabStrip = (SlidingTabLayout) findViewById(R.id.tabstrip);
        contentViewPager = (ViewPager) findViewById(R.id.content_viewpager);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        pullToRefreshLayout = (BiPtrFrameLayout) findViewById(R.id.pull_to_refresh_framelayout);

        MaterialEditRootLayout activityRootLayout = (MaterialEditRootLayout) findViewById(R.id.act_root_view);
        // 保存按钮
        saveButton = (TextView) findViewById(R.id.save_btn);
        // 面板
        statusLayout = (BiCommStatusLayout) findViewById(R.id.status_layout);
        statusLayout.setIconResource(R.drawable.loading_zzz_anim, true);
        statusLayout.setLayoutClickable(true);

        // 广告
        adLayout = (MaterialEditResultADLayout) findViewById(R.id.edit_result_ad_layout);

        // 分享条
        shareAndSaveLayout = findViewById(R.id.share_and_save_layout);
        // 分享条分享
        shareLayout = findViewById(R.id.share_layout);

        // 保存到相册
        successSaveDcimTitle = findViewById(R.id.success_save_dcim_title);

        // 本地视频结果
        if (resultType == RESULT_TYPE_LOCAL_VIDEO_FOR_STATISTIC) {
            // For the statistics-only local video, the app bar cannot be dragged, the background
            // is white and the saved-title margins grow to 35dp above and 30dp below, converted to
            // pixels by dip2px.
            setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            rootCoordinatorLayout.setBackgroundResource(android.R.color.white);
            // This cast requires the saved title's parent to be a LinearLayout; any other parent
            // would throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) successSaveDcimTitle.getLayoutParams();
            if (params != null) {
                params.topMargin = ScreenUtil.dip2px(35f);
                params.bottomMargin = ScreenUtil.dip2px(30f);
                successSaveDcimTitle.setLayoutParams(params);
            }
        }

        // Runs before the material null check, so the share buttons are wired and disabled per
        // installed app even when init then fails.
        bindShareViews();

        if (null != materialItem) {

            // Paid materials get a help icon in the title bar; onClickRightImage opens the payment
            // explanation when it is tapped.
            if (MaterialUnlockUtils.isPayRequired(materialItem)) {
                showRightImage(R.drawable.ic_ask);
            }

            if (materialItem.is_set_desktop == 1) {
                findViewById(R.id.set_wallpaper_btn).setVisibility(View.VISIBLE);
            }
            // View event 0008, with key6 fixed to "1" and key8 to "0". key1 to key5 and key7 use
            // the same layout as the share event in onClick and the back event in onBackClicked.
            Property property = new Property();
            property.putString("key1", materialItem.bi_id);
            property.putString("key2", getResultTypeDesc());
            property.putString("key3", materialItem.dispatchId);
            property.putString("key4", materialItem.strategy);
            property.putString("key5", String.valueOf(materialItem.score));
            property.putString("key6", "1");
            property.putString("key7", String.valueOf(resultType));
            property.putString("key8","0");
            HiidoReporter.INSTANCE.reportEvent("13901", "0008", property);
        }

        // The result is false exactly when no material extra was supplied.
        return null != materialItem;
    }

    @Override
    protected boolean isShareEnabled() {
        // Only normal image results turn on the share feature of the base class.
        return resultType == RESULT_TYPE_NORMAL_IMAGE;
    }

    @Override
    public void initData() {
        // Each branch assigns currentFragment. A resultType outside 0 to 4 would leave it null
        // before the add transaction below.
        if (resultType == RESULT_TYPE_NORMAL_IMAGE) {
            currentFragment = MaterialEditNormalResultFragment.newInstance(momentId, imageRsp, materialItem, fromFlag);
            shareAndSaveLayout.setVisibility(View.VISIBLE);
        }else if (resultType == RESULT_TYPE_NORMAL_VIDEO) {
            currentFragment = MaterialEditVideoResultFragment.newInstance(momentId, imageRsp, materialItem, isClientEdit, fromFlag);
            shareAndSaveLayout.setVisibility(View.VISIBLE);
        } else if (resultType == RESULT_TYPE_IPHONE_DUBBING_VIDEO) {
            currentFragment = MaterialDubbingEditResultFragment.newInstance(this, materialItem, fromFlag, videoPath);
            shareAndSaveLayout.setVisibility(View.VISIBLE);
        } else if (resultType == RESULT_TYPE_LOCAL_VIDEO) {
            currentFragment = MaterialLocalVideoResultFragment.newInstance(materialItem, fromFlag, videoPath);
            shareLayout.setVisibility(View.VISIBLE);
            // 检查权限
            if (!XiaomiPermissionUtil.hasPermissions(this, new String[]{})) {
                successSaveDcimTitle.setVisibility(View.INVISIBLE);
            }else {
                successSaveDcimTitle.setVisibility(View.VISIBLE);
            }
        } else if (resultType == RESULT_TYPE_LOCAL_VIDEO_FOR_STATISTIC) {
            // Hides the pager, the tab strip and the spacer, so only the header fragment and the
            // share bar remain on screen.
            currentFragment = MaterialLocalVideoResultFragment.newInstance(materialItem, fromFlag, videoPath);
            shareLayout.setVisibility(View.VISIBLE);
            contentViewPager.setVisibility(View.GONE);
            tabStrip.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);

            // 检查权限
            if (!XiaomiPermissionUtil.hasPermissions(this, new String[]{})) {
                successSaveDcimTitle.setVisibility(View.INVISIBLE);
            } else {
                successSaveDcimTitle.setVisibility(View.VISIBLE);
            }
        }
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, at the cost of the transaction not being restored.
        getSupportFragmentManager().beginTransaction().add(R.id.header_layout, currentFragment).commitAllowingStateLoss();
        // 设置标题
        setTitleText(materialItem.bi_name);

        bottomPagerAdapter = new MaterialEditBottomPagerAdapter(getSupportFragmentManager());
        // The adapter receives the same material so its tabs, such as comments, load data for it.
        bottomPagerAdapter.setMaterial(materialItem, true);
        contentViewPager.setAdapter(bottomPagerAdapter);

        // 初始化评论
        onUpdateCommentCount(0);

        // The ad is released in onDestroy.
        adLayout.loadAd();

        // 记录用户使用过的素材
        boolean saveToUsedHistory = getIntent().getBooleanExtra("ext_save_to_used_history", true);
        if (materialItem != null && saveToUsedHistory) {
            SaveUsedMaterialRequest.submit(materialItem.bi_id, materialItem.bi_name, materialItem.bi_img, materialItem.bi_cate_type);
        }

        // Passes the activity hashCode along with the material id.
        RecordMaterialUsedRequest.recordUsed(materialItem.bi_id, hashCode());

        // 通知提示
        DialogUtil.showNotificationTips(this, getString(R.string.notification_tips_when_use_material), false);

        // When the response carries images, their count is formatted into the save button label.
        if (imageRsp != null && imageRsp.images != null && imageRsp.images.length > 0) {
            saveButton.setText(String.format(Locale.getDefault(), "", imageRsp.images.length));
        }
    }

    /**
     * Forwards the clicked control to the matching fragment action. Only the platform share icons
     * set report, so save, wallpaper, the generic share button and unknown ids send no event.
     */
    @Override
    public void onClick(View v) {

        String shareChannel = null;
        Property property = null;
        boolean report = true;

        switch (v.getId()) {
            case R.id.set_wallpaper_btn:
                currentFragment.setWallpaper();
                report = false;
                break;
            case R.id.save_btn:
                currentFragment.save();
                report = false;
                break;
            case R.id.share_weixin_iv:
                currentFragment.shareToWeixin();
                shareChannel = "weixin";
                break;
            case R.id.share_friend_iv:
                currentFragment.shareToFriend();
                shareChannel = "friend";
                break;
            case R.id.share_qq_iv:
                currentFragment.shareToQQ();
                shareChannel = "qq";
                break;
            case R.id.share_tiktok_iv:
                shareChannel = "douyin";
                currentFragment.shareToTiktok();
                break;
            case R.id.share_ks_iv:
                shareChannel = "kuaishou";
                currentFragment.shareToKuaishou();
                break;
            case R.id.share_btn:
                currentFragment.share();
                report = false;
                break;
            case R.id.share_other_iv:
                shareChannel = "others";
                currentFragment.shareToOthers();
                break;
            default:
                report = false;
                break;
        }
        // Share event 0009 carries the channel in key6, for example "qq" after tapping
        // share_qq_iv. It is skipped when there is no material.
        if (report && materialItem != null) {
            property = new Property();
            property.putString("key1", materialItem.bi_id);
            property.putString("key2", getResultTypeDesc());
            property.putString("key3", materialItem.dispatchId);
            property.putString("key4", materialItem.strategy);
            property.putString("key5", String.valueOf(materialItem.score));
            property.putString("key6", shareChannel);
            property.putString("key7", String.valueOf(resultType));

            HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), "13901", "0009", property);
        }
    }

    /**
     * Hides the loading panel that initViews set up with an animated icon.
     */
    public void hideStatusLayout() {
        statusLayout.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the header fragment can handle the screens it launched.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment intercepts, only its onBackPressed runs and no result is set. Otherwise
        // RESULT_OK is set for callers that used startForResult. super.onBackPressed runs in both
        // cases.
        if (currentFragment != null && currentFragment.interceptBackPressed()) {
            currentFragment.onBackPressed();
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClickRightImage(View view) {
        // Opens the payment explanation page for the help icon and reports the click.
        ImageViewerLauncher.open(this, "https://bi2.example/app/index.php?r=pet/materialExplain", "");
        StatisticsUtil2.onEvent("PayDescEntryClick");
    }

    @Override
    protected void onDestroy() {
        // The unregister call pairs with the registration in bindListeners. The cancel call drops
        // HTTP tasks tagged with this activity's hashCode, which includes downloadImages.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adLayout != null) {
            adLayout.destroyAd();
        }
        // cancel image download task
        HttpClientManager.getInstance().cancel(hashCode());
    }

    // 付费检测
    @Subscribe
    public void onEventMainThread(MaterialFailEvent event) {
        // Shows the service dialog only when three things hold: the material is paid, the page is
        // resumed, and the failed material id equals this material's id.
        if (materialItem != null && MaterialUnlockUtils.isPayRequired(materialItem)) {
            if (isPageResumed() && TextUtils.equals(event.materialId, materialItem.bi_id)) {
                UserServiceDialog dialog = new UserServiceDialog();
                dialog.showDialog(this, "UserServiceDialog");
            }
        }
    }

    @Override
    public void onUpdateCommentCount(int count) {
        // Builds the first tab title suffix from the count: 0 gives no suffix, 42 gives "(42)",
        // and 1500 gives "(999+)". The strip is then rebound with the new titles.
        String tabText = "";
        if (count != 0) {
            tabText = "(";
            tabText += count > 999 ? "999+" : count + "";
            tabText += ")";
        }
        String[] title = {"" + tabText, ""};
        tabStrip.setViewPager(contentViewPager, title);
    }

    public void showSavedAndPublishing() {
        // Replaces the status panel text with a saved-and-publishing message.
        statusLayout.showMsg("已保存到手机\n正在发布到动态...");
    }

    /**
     * 结束下拉刷新
     */
    public void refreshComplete() {
        // Null-safe, so callers can end the refresh whether or not the layout was found.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshComplete();
        }
    }

    /**
     * 点击tab
     *
     * @param index tab位置
     */
    private void reportTabClick(int index) {
        // Picks a tab name by index and sends the MaterialEditTabClick event.
        String name = index == 0 ? "" : "";

        StatisticsUtil2.reportEvent(this, "MaterialEditTabClick", name);

    }

    /**
     * 设置保存titile展示或消失
     *
     * @param visibility
     */
    public void setSaveTitleVisibility(int visibility) {
        // Updates only when the visibility actually changes.
        if (this.successSaveDcimTitle.getVisibility() != visibility) {
            successSaveDcimTitle.setVisibility(visibility);
        }
    }

    /**
     * 选择当前的tab
     *
     * @param index tab位置
     */
    public void selectTab(final int index) {
        // Syncs the strip and the pager to index and reports the click. It then adds a page
        // listener for later swipes.
        if (contentViewPager != null) {
            tabStrip.setCurrentTab(index);
            contentViewPager.setCurrentItem(index);
            reportTabClick(index);

            contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The newly selected tab is told its offset is 0 before the app bar collapses
                    // with setExpanded(false), so it starts from a known scroll state.
                    if (bottomPagerAdapter != null && bottomPagerAdapter.getCurrentFragment() instanceof IWatchActivityScroll) {
                        ((IWatchActivityScroll) bottomPagerAdapter.getCurrentFragment()).onScroll(0);
                    }
                    appBarLayout.setExpanded(false);
                    reportTabClick(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void bindListeners() {
        // The guard avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Stores the offset for checkCanDoRefresh, then forwards it to the header fragment
                // and to the current bottom tab when that tab watches scrolling.
                scrollOffset = verticalOffset;
                currentFragment.onScroll(verticalOffset);

                if (bottomPagerAdapter != null && bottomPagerAdapter.getCurrentFragment() instanceof IWatchActivityScroll) {
                    ((IWatchActivityScroll) bottomPagerAdapter.getCurrentFragment()).onScroll(verticalOffset);
                }
            }
        });
        pullToRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Refresh needs three things: the app bar fully expanded (offset 0), content that
                // can be pulled down, and a result type other than the statistics-only local
                // video.
                return scrollOffset == 0 && PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1) && resultType != RESULT_TYPE_LOCAL_VIDEO_FOR_STATISTIC;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // On the comment tab, a refresh reloads comments from page 0 for this material.
                if (null != materialItem && null != bottomPagerAdapter && null != bottomPagerAdapter.getCurrentFragment()) {
                    Fragment tabFrament = bottomPagerAdapter.getCurrentFragment();
                    if (tabFrament instanceof MaterialEditCommentFragment) {
                        ((MaterialEditCommentFragment) tabFrament).loadComments(0, materialItem);
                        return;
                    }
                }
                // Any other tab has nothing to reload, so the spinner is ended after 500 ms
                // instead of staying open.
                pullToRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.refreshComplete();
                    }
                }, 500);
            }
        });
    }

    /**
     * Looks up the share icons, wires the click listener and disables each icon whose target app
     * package is not installed. One package check disables both the weixin and the friend icons.
     */
    private void bindShareViews() {
        weixinView = findViewById(R.id.share_weixin_iv);
        qqView = findViewById(R.id.share_qq_iv);
        tiktokView = findViewById(R.id.share_tiktok_iv);
        kuaishouView = findViewById(R.id.share_ks_iv);
        friendView = findViewById(R.id.share_friend_iv);
        otherShareView = findViewById(R.id.share_other_iv);

        qqView.setOnClickListener(MaterialEditResultActivity.this);
        tiktokView.setOnClickListener(MaterialEditResultActivity.this);
        kuaishouView.setOnClickListener(MaterialEditResultActivity.this);
        friendView.setOnClickListener(MaterialEditResultActivity.this);
        otherShareView.setOnClickListener(MaterialEditResultActivity.this);

        if (!AppUtils.isAppInstalled("com.tencent.mm", PackageManager.GET_CONFIGURATIONS)) {
            weixinView.setEnabled(false);
            friendView.setEnabled(false);
        }
        if (!AppUtils.isAppInstalled("com.tencent.mobileqq", PackageManager.GET_CONFIGURATIONS)) {
            qqView.setEnabled(false);
        }
        if (!AppUtils.isAppInstalled("com.ss.android.ugc.aweme", PackageManager.GET_CONFIGURATIONS)) {
            tiktokView.setEnabled(false);
        }
        if (!AppUtils.isAppInstalled("com.smile.gifmaker", PackageManager.GET_CONFIGURATIONS)) {
            kuaishouView.setEnabled(false);
        }
    }

    /**
     * Share icons bound in bindShareViews; their enabled state reflects which target apps are
     * installed.
     */
    private View qqView, weixinView, tiktokView, kuaishouView, friendView, otherShareView;

    /**
     * 设置AppBarLayout的拖动回调
     *
     * @param dragCallback
     */
    private void setDragCallback(AppBarLayout.Behavior.DragCallback dragCallback) {
        // Works only when the app bar's CoordinatorLayout params carry an AppBarLayout.Behavior;
        // when the behavior is null, nothing is set.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if(behavior != null) behavior.setDragCallback(dragCallback);
    }

    /**
     * 下载多图
     *
     * @param imageUrls 图片url
     * @param dirPath   目录名,包括/sd/
     */
    public void downloadImages(final String[] imageUrls,  String dirPath) {
        // Shows a progress dialog and makes sure dirPath is a directory, deleting a plain file at
        // that path first. It then downloads every URL to its own local path under the activity's
        // hashCode tag, so onDestroy can cancel it.
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();

        final File dirPathF = new File(dirPath);
        if (!dirPathF.exists() || dirPathF.isFile()) {
            if (dirPathF.isFile()) {
                dirPathF.delete();
                dirPathF.mkdirs();
            } else {
                dirPathF.mkdirs();
            }
        }

        // localPaths matches imageUrls index for index, as downloadFiles pairs the two lists by
        // position. File name and extension come from UrlStringUtils, with ".jpg" passed as the
        // fallback extension.
        final String[] localPaths = new String[imageUrls.length];
        for (int i = 0; i < imageUrls.length; i++) {
            String localPicPath = dirPathF.getAbsolutePath() + "/" + UrlStringUtils.getFileName(imageUrls[i]) + UrlStringUtils.getExtension(imageUrls[i], ".jpg");
            localPaths[i] = localPicPath;
        }

        HttpClientManager.getInstance().downloadFiles(hashCode(), Arrays.asList(imageUrls), Arrays.asList(localPaths), new ProgressListener<List<Pair<String, String>>>() {


            @Override
            public void onSuccess(List<Pair<String, String>> data) {
                progressDialog.dismiss();
                // Scanning the saved files makes them visible to the media store, and so to
                // gallery apps.
                FileUtils.scanMediaFiles(AppUtils.getAppContext(), localPaths);

                ConfirmDialog2 confirmDialog = new ConfirmDialog2(MaterialEditResultActivity.this);
                confirmDialog.setMessage(String.format(Locale.getDefault(), "", imageUrls.length, dirPath));
                confirmDialog.setConfirmText("");
                confirmDialog.setOnConfirmClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                String msg = error.toString().toLowerCase();
                // Sorts failures by the lowercased text of the error: socket errors and
                // file-not-found errors get their own toasts, and anything else gets the generic
                // download-failed toast.
                if (msg.contains("socket")) {
                    ToastUtil.show("");
                } else if (msg.contains("filenotfound")) {
                    ToastUtil.show("");
                } else {
                    ToastUtil.show("图片下载失败");
                }

                // Logs the full stack trace against the material id so failures can be traced per
                // material.
                ReportEventCall.reportLog(new LogInfo((""), materialItem.bi_id, "多图片下载失败," + Log.getStackTraceString(error)));
            }

            @Override
            public void onTotalProgress(float progress) {
                // Treats progress as a fraction of the total, so 0.42 becomes 42 on the dialog.
                progressDialog.setProgress((int) (progress * 100));
            }
        }, null);
    }

    @Override
    protected void onBackClicked() {

        // Back event 0013 uses the same key layout as the view event. It then reuses
        // onBackPressed, so fragment interception and the RESULT_OK result apply here too.
        Property property = new Property();
        property.putString("key1", materialItem.bi_id);
        property.putString("key2", getResultTypeDesc());
        property.putString("key3", materialItem.dispatchId);
        property.putString("key4", materialItem.strategy);
        property.putString("key5", String.valueOf(materialItem.score));
        property.putString("key6", "1");
        property.putString("key7", String.valueOf(resultType));
        HiidoReporter.INSTANCE.reportEvent("13901", "0013", property);

        onBackPressed();

    }
}
