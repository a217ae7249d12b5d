/*
 * Hosts the editing page for one material: it takes the item from the intent or loads it by id,
 * picks a content fragment from the item's category, and shows comment and recommendation tabs in
 * a view pager beneath it. Before editing starts, checkUnlockBeforeEdit runs the lock checks in a
 * fixed order and stops at the first one that puts up a prompt. Purchase state is kept per product
 * id and user in PayCountCache. It is filled by queryPayState, queryBuyState, the coupon call and
 * the WeChat pay listener, and each change is announced with a MaterialChangeEvent on EventBus.
 * Share and comment unlocks are stored in preferences keyed by the material id, so they survive
 * restarts. The static LocalVideoEditState holds the current item for other screens and is cleared
 * in onDestroy.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.entity.BiShare;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.member.BiMemberCenterActivity;
import com.duowan.bi.biz.pay.bean.PayResult;
import com.duowan.bi.biz.pay.bean.WeChatPayOrder;
import com.duowan.bi.biz.pay.listener.OnWeChatPayListener;
import com.duowan.bi.biz.user.UsedMaterialListActivity;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.MaterialChangedEvent;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.GetPayOrderRsp;
import com.duowan.bi.entity.GetPayResult;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.manager.WeChatPayApi;
import com.duowan.bi.proto.BiListByCateRequest;
import com.duowan.bi.proto.DelUserMaterialRequest;
import com.duowan.bi.proto.GiveMaterialReq;
import com.duowan.bi.proto.OrderResultForAppRequest;
import com.duowan.bi.proto.OrderResultRequest;
import com.duowan.bi.proto.OwnCustomMaterialRequest;
import com.duowan.bi.proto.ReportMaterialReq;
import com.duowan.bi.proto.UnlockMaterialRequest;
import com.duowan.bi.proto.WechatPayOrderRequest;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.proto.request.ShareReportProto;
import com.duowan.bi.proto.request.UseBiFromReportRequest;
import com.duowan.bi.proto.request.VipInfoReq;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.adapter.MaterialEditBottomPagerAdapter;
import com.duowan.bi.tool.callback.IFullExpand;
import com.duowan.bi.tool.callback.IRefreshCompleted;
import com.duowan.bi.tool.callback.IUpdateCommentCount;
import com.duowan.bi.tool.callback.IWatchActivityScroll;
import com.duowan.bi.tool.localvideoedit.LocalVideoEditState;
import com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditFragment;
import com.duowan.bi.tool.view.MaterialEditGradeJudgeLayout;
import com.duowan.bi.utils.AdLockUtils;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.LoadingDialog3;
import com.duowan.bi.view.MaterialAppLockLayout;
import com.duowan.bi.view.MaterialCommentLayout;
import com.duowan.bi.view.MaterialEditRootLayout;
import com.duowan.bi.view.MenuPopupWindow;
import com.duowan.bi.view.ShareLayout;
import com.duowan.bi.view.TipDialog;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.bi.wup.ZB.VipInfoRsp;
import com.flyco.tablayout.SlidingTabLayout;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.google.android.material.appbar.AppBarLayout;
import com.dralavo.commonutil.android.AppMarketUtil;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.PrefUtil;
import com.dralavo.commonutil.util.ViewUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.utils.NetworkUtils2;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.KLog;

/**
 * 素材的评论、动图、特效等相关页面。
 */
public class MaterialEditActivity extends BaseActivity implements
    View.OnClickListener, IRefreshCompleted, IUpdateCommentCount, IFullExpand,
    ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Shared across screens through getLocalVideoCache; initData and the non-custom load path store
   * the item here, and onDestroy resets it to null.
   */
  private static final LocalVideoEditState localVideoCache = new LocalVideoEditState();
  /**
   * 需要 登录解锁 的标记
   */
  private static final int LOCK_LOGIN = 1;
  /**
   * 需要 分享解锁 的标记
   */
  private static final int LOCK_SHARE = 2;
  /**
   * 需要 评论解锁 的标记
   */
  private static final int LOCK_COMMENT = 4;
  /**
   * 需要 等级解锁 的标记
   */
  private static final int LOCK_GRADE = 8;
  /**
   * 需要 下载软件解锁 的标记
   */
  private static final int LOCK_APP = 16;
  /**
   * 需要 图片分享解锁 的标记
   */
  private static final int LOCK_PIC_SHARE = 32;
  /**
   * 跳转应用市场评论后，等待解除评论锁的标记
   */
  protected boolean commentLockPending = false;
  /**
   * Null until the intent supplies an item or a load finishes; bindMaterial is the single place
   * that assigns it, and every lock and pay check reads it.
   */
  protected MaterialItem material;
  /**
   * 素材是否为GIF类型
   */
  protected boolean isGifMaterial;
  /**
   * Keeps showDoubleElevenGuide to one dialog per activity instance, even though the pay-state
   * query and the profile event can both trigger it.
   */
  private boolean doubleElevenGuideShown = false;
  protected TipDialog tipDialog;
  /**
   * Built by bindMaterial from the category; it receives app bar scroll offsets, activity results,
   * permission results and fling touch checks from this activity.
   */
  private MaterialEditBaseFragment contentFragment;
  private MaterialEditBottomPagerAdapter bottomPagerAdapter;
  private CoordinatorLayout coordinatorLayout;
  private AppBarLayout appBarLayout;
  /**
   * Last vertical offset reported by the app bar: 0 when fully expanded and negative as it
   * collapses. The keyboard runnable reads it to work out how far to scroll.
   */
  private int appBarOffset;
  private BiPtrFrameLayout refreshLayout;
  private ViewPager contentViewPager;
  private BiContentErrorRefreshView errorRefreshView;
  private SlidingTabLayout tabLayout;
  private MaterialEditRootLayout rootLayout;
  private ShareLayout shareLayout;
  private MaterialCommentLayout commentLayout;
  private MaterialAppLockLayout appLockLayout;
  private MaterialEditGradeJudgeLayout gradeJudgeLayout;
  /**
   * Holds the picture-share unlock dialog made in showPicShareLock; a finished share, the back key
   * and onDestroy all dismiss it.
   */
  private ShareDialog payDialog;
  private MenuPopupWindow menuPopup;
  private View.OnFocusChangeListener focusChangeListener;
  /**
   * Read from the intent with a default of 0 and passed on to the video, dubbing and local edit
   * fragments and to the play-time stats.
   */
  private int fromFlag = 0;
  /**
   * Read from the intent with a default of 4; the value 5 stops showDoubleElevenGuide.
   */
  private int fromAction = 4;
  /**
   * Set when the share lock sends to WeChat moments, because that result comes back as a
   * ShareResultEvent rather than through qqShareListener; the event handler unlocks and clears it.
   */
  private boolean wxShareInProgress = false;
  private Uri cameraUri; // 相机拍照后图片文件Uri
  private Uri cropUri; // 图片剪切后文件Uri
  private long sessionId = -1L;
  /**
   * True only when the app bar is collapsed by its whole scroll range; the keyboard runnable does
   * not scroll further once this is set.
   */
  private boolean appBarFullyScrolled = false;
  private boolean isCustomMaterial = false; // 是否是自定义素材
  /**
   * Coupon count from the last successful queryPayState reply; it stays -1 until then and is
   * passed unchanged to the coupon dialog.
   */
  private int couponNum = -1; // 优惠券数量

  /**
   * Container for the H5 fragment; showContentFragment removes it from the root layout when any
   * other fragment type is shown.
   */
  private FrameLayout h5Container;
  private GestureDetector gestureDetector; // 手势监听实例，需要在MotionEvent分发时间调用其onTouchEvent让其监听事件序列

  /**
   * Static access so other screens can read the item currently being edited without holding this
   * activity.
   */
  public static LocalVideoEditState getLocalVideoCache() {
    return localVideoCache;
  }

  /**
   * Message 0 is queued by onStop 4 seconds after the user leaves for the app market to comment;
   * if it fires, the comment lock is stored as unlocked and its layout is hidden.
   */
  private final Handler commentHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          // The message can arrive after the activity has been left, so it is dropped when no item
          // is bound.
          if (material != null) {
            PrefUtil.putBoolean("comment_material_id_" + material.bi_id, true);
            commentLayout.setVisibility(View.GONE);
          }
          break;
      }
    }
  };

  /**
   * QQ分享监听
   */
  public IUiListener qqShareListener = new IUiListener() {
    @Override
    public void onCancel() {
      ToastUtil.showTip("qq分享取消了");
    }

    // The picture-share lock is checked first, so a material with both bits only clears the
    // picture lock on this share; the plain share lock needs a second share.
    @Override
    public void onComplete(Object arg0) {
      ToastUtil.showSuccess("qq分享完成");
      if (material != null) {
        if (needsPicShareUnlock()) {
          // The preference key includes the material id, so the unlock is kept for this material
          // alone and across restarts.
          PrefUtil.putBoolean("pic_share_lock_" + material.bi_id, true);

          if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
          }
        } else if (needsShareUnlock()) {
          PrefUtil.putBoolean("material_id_" + material.bi_id, true);
          shareLayout.setVisibility(View.GONE);
          MobclickAgent.onEvent(MaterialEditActivity.this, "shareqzoneunlock");
        }
      }
    }

    @Override
    public void onError(UiError e) {
      ToastUtil.showError("qq分享错误");
    }
  };

  /**
   * Returns true when it has taken over (login screen, pending state query or pay dialog) and
   * false when editing may go on. The cache value 1 means bought and 0 means not yet known; any
   * other value, such as the 2 stored after a not-bought reply, leads to the pay dialog.
   */
  @RequiresApi(api = 11)
  public boolean handleWaterPay() {
    if (!MaterialUnlockUtils.hasWaterPayFlag(material)) {
      return false;
    }

    // 查看登录状态
    if (!UserModel.isLogined()) {
      ImageViewerLauncher.toLogin(this);
      return true;
    }

    int material_pay_state = PayCountCache.getInstance().get(material.getWaterPayBiId(), UserModel.getUid());
    // 表示已经支付
    if (material_pay_state == 1) {
      return false;
    }

    // 表示还未拿到支付状态
    if (material_pay_state == 0) {
      // doPay is true here, so an unpaid answer from the query goes straight into the pay dialog
      // rather than the guide.
      queryBuyState(material.getWaterPayBiId(), UserModel.getUid(), true);
      return true;
    }

    // 水印支付与直接支付流程相同，只是商品id换成水印商品id
    handlePayByBiId(material.getWaterPayBiId());
    StatisticsUtil.onEvent("PayWaterBtnClick");
    return true;

  }

  /**
   * 是否具有广告锁
   *
   * @return
   */
  public boolean handleAdLock() {
    // Auth users never meet the ad lock; for others, only one of the three ad lock kinds is
    // handled, checked in the order shown, and each starts playback and shows a toast.
    if (!UserModel.isAuthUser() && null != material) {
      if (MaterialUnlockUtils.requiresAdUnlock(material)) {
        StatisticsUtil2.onEventWithLabel("MaterialEditADLockClick", material.bi_name);
        if (AdLockUtils.isVungleLock(material)) { // vungle
          VungleADLockHelper.getInstance().playAd(MaterialEditActivity.this, material);
          ToastUtil.showWithIcon("视频观看完成才能\n解锁素材", R.drawable.material_edit_ad_lock_icon1, 1);
          return true;
        } else if (AdLockUtils.isTT2Lock(material)) { // tt2激励
          TTADLockHelper.getInstance2().loadFullScreenAd(this, true, material);
          ToastUtil.showWithIcon("视频观看完成才能\n解锁素材", R.drawable.material_edit_ad_lock_icon1, 1);
          return true;
        } else if (AdLockUtils.isTT1Lock(material)) {  //tt1激励
          TTADLockHelper.getInstance2().loadRewardAd(this, true, material);
          ToastUtil.showWithIcon("视频观看完成才能\n解锁素材", R.drawable.material_edit_ad_lock_icon1, 1);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 是否需要购买素材
   *
   * @return
   */
  @RequiresApi(api = 11)
  private boolean handleBuyPay() {
    // Same pattern as handleWaterPay but keyed by the material's own bi_id, and state 0 runs
    // queryPayState instead of queryBuyState.
    if (!MaterialUnlockUtils.isPayRequired(material)) {
      return false;
    }

    // 查看登录状态
    if (!UserModel.isLogined()) {
      ImageViewerLauncher.toLogin(this);
      return true;
    }

    int material_pay_state = PayCountCache.getInstance().get(material.bi_id, UserModel.getUid());
    // 表示已经支付
    if (material_pay_state == 1) {
      return false;
    }

    // 表示还未拿到支付状态
    if (material_pay_state == 0) {
      queryPayState(material.bi_id, UserModel.getUid(), true);
      return true;
    }

    handlePayByBiId(material.bi_id);
    StatisticsUtil2.onEvent("PayBtnClick");
    return true;

  }

  /**
   * 是否需要会员支付
   *
   * @return
   */
  private boolean handleMemberPay() {
    // Users who are logged in and auth users pass; logged-out users are sent to login, and
    // everyone else sees the member pay dialog.
    if (!MaterialUnlockUtils.isVipRequired(material)) {
      return false;
    }

    // 查看登录状态
    if (!UserModel.isLogined()) {
      ImageViewerLauncher.toLogin(this);
      return true;
    }

    if (UserModel.isAuthUser()) {
      return false;
    }

    showMemberPayDialog(material);
    StatisticsUtil2.onEvent("PayBtnClick");
    return true;
  }

  protected boolean requiresLogin() {
    // bi_required is a bit mask, so one material can carry several locks; for example 6 means the
    // share lock (2) plus the comment lock (4).
    return material != null && (material.bi_required & LOCK_LOGIN) != 0;
  }

  /**
   * 显示应用推荐模式
   *
   * @return
   */
  private boolean showAppLock() {
    // The app lock is lifted as soon as the named package is installed, whatever the LOCK_APP bit
    // says; getPackageInfo throws NameNotFoundException when the package is absent.
    if (material != null && material.app_condition != null) {
      try {
        getPackageManager().getPackageInfo(material.app_condition.package_name, 0);
        // has installed this app
        return false;
      } catch (PackageManager.NameNotFoundException e) {
        // has not installed this app
        e.printStackTrace();
      }
      // Only reached when the package is missing; the layout's buttons send clicks to onClick,
      // which hides it or opens the download link.
      if ((material.bi_required & LOCK_APP) != 0) {
        // show app command layout
        appLockLayout.setVisibility(View.VISIBLE);
        appLockLayout.setLogoURL(material.app_condition.logo);
        appLockLayout.setAppName(material.app_condition.title);
        appLockLayout.setCommentBtnClickListener(this);
        appLockLayout.setCloseBtnClickListener(this);
        return true;
      }
    }

    return false;
  }

  /**
   * 显示等级评判布局
   *
   * @return
   */
  private boolean showGradeJudge() {
    // A logged-out user with the grade bit set only gets the login tip, because their level cannot
    // be known. Otherwise the layout is shown exactly when getGradeInfo returns a level pair, with
    // the pair's second part as the text.
    if (material != null) {
      if ((material.bi_required & LOCK_GRADE) != 0) {
        if (!UserModel.isLogined()) {
          showLoginTip();
          return true;
        }
      }

      String[] judgeInfo = getGradeInfo(material);
      if (judgeInfo != null) {
        gradeJudgeLayout.setGradeUpgradeDesc(judgeInfo[1]);
      }
      boolean visible = judgeInfo != null;
      gradeJudgeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      return visible;
    } else {
      return false;
    }
  }

  /**
   * 显示评论锁
   *
   * @return
   */
  private boolean showCommentLock() {
    // The lock applies only when the comment bit is set and no earlier comment unlock has been
    // stored for this id; refresh is called each time the layout is shown.
    if (material != null) {
      boolean canUnlock = PrefUtil.getBoolean("comment_material_id_" + material.bi_id, false);
      boolean commentLocked = (material.bi_required & LOCK_COMMENT) != 0;
      if (commentLocked && !canUnlock) {
        commentLayout.setVisibility(View.VISIBLE);
        commentLayout.refresh();
        commentLayout.setCommentBtnClickListener(this);
        commentLayout.setCloseBtnClickListener(this);
        return true;
      }
    }
    return false;
  }

  /**
   * 显示分享锁
   *
   * @return
   */
  private boolean showShareLock() {
    // needsShareUnlock also requires bi_share, which the click listener below reads without a null
    // check.
    if (!needsShareUnlock()) {
      return false;
    }
    shareLayout.setVisibility(View.VISIBLE);
    shareLayout.setonCloseListener(new Method.Func<Void>() {
      @Override
      public Void invoke() {
        shareLayout.setVisibility(View.GONE);
        return null;
      }
    });
    shareLayout.setOnShareClickListener(new Method.Func1<Integer, Void>() {
      @Override
      public Void invoke(Integer target) {
        ShareEntity entity = new ShareEntity();
        entity.shareObjectType = ShareEntity.ObjectType_WEB;
        BiShare biShare = material.bi_share;
        entity.url = biShare.url;
        entity.title = biShare.title;
        entity.description = biShare.content;
        int shareType;
        // Target 1 shares to QQ zone with report type 3. Target 2 shares to WeChat moments, also
        // reports type 1 and flags wxShareInProgress so the result event can unlock. Any other
        // target is reported as type 1 with no app target set.
        if (target.intValue() == 1) {
          shareType = 3;
          entity.appTarget = ShareEntity.APP_QQ;
          entity.qqTarget = ShareEntity.QQ_ZONE;
        } else {
          if (target.intValue() == 2) {
            wxShareInProgress = true;
            entity.appTarget = ShareEntity.APP_WX;
            entity.wxTarget = ShareEntity.WX_QUAN;
          }
          shareType = 1;
        }
        entity.shareFrom = ShareEntity.SHARE_FROM_MATERIAL_SHARE_LOCK;
        try {
          ShareUtil.share(MaterialEditActivity.this, entity);
          // The share report goes out only when a profile is loaded, so logged-out shares are not
          // counted.
          if (UserModel.getUserProfile() != null) {
            ShareReportProto shareReport = new ShareReportProto(0, shareType, material.bi_id);
            sendWupRequest(null, CachePolicy.ONLY_NET, new WupRequest[]{shareReport});
          }
        } catch (Exception e) {
          // Any failure from the share call is reduced to an error toast and an analytics event;
          // the share lock stays visible.
          e.printStackTrace();
          ToastUtil.showError("错误代码：1937");
          MobclickAgent.onEvent(MaterialEditActivity.this, "error", "Material_Edit_Share_ERR");
        }
        return null;
      }
    });
    return true;
  }

  private boolean isOwner() {
    // Compares the decimal text of the current uid with the item's uid field, so a logged-out uid
    // never matches a real owner id.
    return material != null && (("" + UserModel.getUid()).equals(material.uid));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    StatisticsUtil2.onEvent("MaterialEditOpenEvent");
    if (savedInstanceState != null) {
      cameraUri = (Uri) savedInstanceState.getParcelable("extra_output_camera");
      cropUri = (Uri) savedInstanceState.getParcelable("extra_output_crop");
      LogUtil.log("mCameraUri = " + cameraUri + ",cropTempUri = " + cropUri);
    }
  }

  @Override
  public boolean initViews() {
    setContentLayout();
    h5Container = (FrameLayout) findViewById(R.id.h5_ff);
    shareLayout = (ShareLayout) findViewById(R.id.share_layout);
    commentLayout = (MaterialCommentLayout) findViewById(R.id.comment_layout);
    appLockLayout = (MaterialAppLockLayout) findViewById(R.id.app_lock_layout);
    gradeJudgeLayout = (MaterialEditGradeJudgeLayout) findViewById(R.id.grade_judge_layout);
    errorRefreshView = (BiContentErrorRefreshView) findViewById(R.id.content_refresh);
    tabLayout = (SlidingTabLayout) findViewById(R.id.tabstrip);
    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.are_user_spase);
    contentViewPager = (ViewPager) findViewById(R.id.content_viewpager);
    appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
    refreshLayout = (BiPtrFrameLayout) findViewById(R.id.pull_to_refresh_framelayout);
    rootLayout = (MaterialEditRootLayout) findViewById(R.id.act_root_view);
    initGestureDetector();
    return true;
  }

  /**
   * Overridable hook for the content layout; the ids looked up in initViews must exist in whatever
   * layout it sets.
   */
  protected void setContentLayout() {
    setContentView(R.layout.material_edit_activity);
  }

  @Override
  public void bindListeners() {
    // Paired with removeListener in onDestroy so the shared pay API no longer calls into a
    // destroyed activity.
    WeChatPayApi.getInstance().addListener(wechatPayListener);
    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    errorRefreshView.setOnClickRefreshListener(this);
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        appBarOffset = verticalOffset;
        // Example: with a total scroll range of 300 and an offset of -300 this is true; at -299 or
        // at 0 it is false. The offset is then forwarded to the content and tab fragments that
        // watch scrolling.
        appBarFullyScrolled = verticalOffset != 0 && Math.abs(verticalOffset) >= layout.getTotalScrollRange();
        if (contentFragment instanceof IWatchActivityScroll) {
          contentFragment.onScroll(verticalOffset);
        }
        if (bottomPagerAdapter != null && bottomPagerAdapter.getCurrentFragment() instanceof IWatchActivityScroll) {
          ((IWatchActivityScroll) bottomPagerAdapter.getCurrentFragment()).onScroll(verticalOffset);
        }
      }
    });
    refreshLayout.setPtrHandler(new PtrHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout layout) {
        // Only the comment tab reloads, from offset 0, and its fragment later calls
        // onRefreshCompleted; any other tab just stops the spinner after 500 ms.
        if (material != null && bottomPagerAdapter != null && bottomPagerAdapter.getCurrentFragment() != null) {
          Fragment fragment = bottomPagerAdapter.getCurrentFragment();
          if (fragment instanceof MaterialEditCommentFragment) {
            ((MaterialEditCommentFragment) fragment).loadComments(0L, material);
            return;
          }
        }
        refreshLayout.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshLayout.refreshComplete();
          }
        }, 500L);
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout layout, View content, View header) {
        return false;
      }
    });
    // Second layout listener, used to tell when the soft keyboard opens so the app bar can be
    // scrolled up out of its way.
    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
          if (!isDestroyed() && ViewUtil.isKeyboardShown(rootLayout)) {
            Log.e("test getScrollY", "" + coordinatorLayout.getScrollY());
            Log.e("test getScrollY", "" + appBarLayout.getScrollY());
            Log.e("test getHeight", "" + appBarLayout.getHeight());
            // The collapse is simulated as a nested pre-scroll of up to one screen width minus the
            // part already collapsed; with an offset of -200 on a 1080-pixel-wide screen it asks
            // for 880 pixels.
            if (contentFragment != null && !appBarFullyScrolled) {
              int widthPixels = getResources().getDisplayMetrics().widthPixels;
              CoordinatorLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout
                  .getLayoutParams()).getBehavior();
              if (behavior != null) {
                int max = Math.max(0, appBarOffset + widthPixels);
                behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, max, new int[2]);
              }
              Log.e("test scrollTo", "" + widthPixels);
            }
          }
        }
      };

      @Override
      public void onGlobalLayout() {
        // Layout passes come in bursts while the keyboard animates; removing the pending runnable
        // before posting it again means only the last pass runs the scroll, 200 ms later.
        rootLayout.removeCallbacks(scrollRunnable);
        rootLayout.postDelayed(scrollRunnable, 200L);
      }
    });
  }

  @Override
  public void initData() {
    initStatReport();

    Intent intent = getIntent();
    fromFlag = intent.getIntExtra("bi_item_from_flag", 0);
    fromAction = intent.getIntExtra("bi_item_from_action", 4);
    isCustomMaterial = intent.getBooleanExtra("is_custom_material", false);

    if (intent.hasExtra("bi_item_detail")) {
      // The item is deserialized from the intent; if that gives null the code falls back to
      // loading by id from the same intent.
      material = (MaterialItem) intent.getSerializableExtra("bi_item_detail");
      if (material != null) {
        localVideoCache.setItem(material);
        String title = material.bi_name;
        setTitleText(null == title ? "" : title);
        bindMaterial(material);

        // Logged-in users get their purchase state queried without opening the pay dialog;
        // logged-out users may see the guide dialog instead.
        if (MaterialUnlockUtils.isPayRequired(material)) {
          if (UserModel.isLogined()) {
            queryPayState(material.bi_id, UserModel.getUid(), false);
          } else {
            showDoubleElevenGuide();
          }
        }

        // 查询水印素材是否已经购买
        if (MaterialUnlockUtils.hasWaterPayFlag(material) && UserModel.isLogined()) {
          queryBuyState(material.getWaterPayBiId(), UserModel.getUid(), false);
        }

        reportPageEnter(material);
      } else {
        setLoadingVisibility(View.INVISIBLE);
        loadFromIntent(intent);
      }
    } else if (intent.hasExtra("bi_item_id")) {
      setLoadingVisibility(View.INVISIBLE);
      loadFromIntent(intent);
    } else {
      finish();
    }
  }

  /**
   * A blank or missing id closes the page; the error view's retry also comes through here with the
   * original intent.
   */
  private void loadFromIntent(Intent intent) {
    String biId = intent.getStringExtra("bi_item_id");
    if (!TextUtils.isEmpty(biId)) {
      loadMaterial(biId);
    } else {
      finish();
    }
  }

  /**
   * 显示双11素材引导
   */
  private void showDoubleElevenGuide() {
    // Each early return skips the guide: no item or no matching lock, entry action 5, already
    // shown, or a logged-in auth user.
    if (material == null || !MaterialUnlockUtils.isLockedOrVipToast(material)) {
      return;
    }

    if (fromAction == 5) {
      return;
    }

    if (doubleElevenGuideShown) {
      return;
    }

    // 如果是会员，就不需要引导
    if (UserModel.isLogined() && UserModel.isAuthUser()) {
      return;
    }

    DoubleElevenMaterialGuideDialogFragment fragment = new DoubleElevenMaterialGuideDialogFragment();
    fragment.showDialog(this, "DoubleElevenMaterialGuideDialogFragment");
    doubleElevenGuideShown = true;
  }

  /**
   * Custom materials and catalogue materials use different requests but the same handling. A
   * successful reply binds the item, a network-sourced failure shows the retry view, and a failure
   * from any other source closes the page.
   */
  private void loadMaterial(String bi_item_id) {
    if (isCustomMaterial) {
      sendRequest(new ProtoCallback2() {
        @Override
        public void onResponse(ProtoResponse response) {
          dismissLoading();
          MaterialItem item = response.getResponse(OwnCustomMaterialRequest.class);
          if (response.resultCode >= 0 && item != null) {
            // The match is case-sensitive, so a type of "GIF_PIC" sets the flag and "gif" does
            // not.
            isGifMaterial = !TextUtils.isEmpty(item.type) && item.type.contains("GIF");
            String title = item.bi_name;
            setTitleText(null == title ? "" : title);
            setErrorVisibility(View.GONE);
            bindMaterial(item);

            // material was just set by bindMaterial, so these checks see the newly loaded item.
            if (MaterialUnlockUtils.isPayRequired(material)) {
              if (UserModel.isLogined()) {
                queryPayState(material.bi_id, UserModel.getUid(), false);
              } else {
                showDoubleElevenGuide();
              }
            }

            // 查询水印素材是否已经购买
            if (MaterialUnlockUtils.hasWaterPayFlag(material) && UserModel.isLogined()) {
              queryBuyState(material.getWaterPayBiId(), UserModel.getUid(), false);
            }

            reportPageEnter(item);
          } else if (response.dataFrom == DataFrom.Net) {
            if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
              ToastUtil.showInfo(R.string.net_null);
            } else {
              ToastUtil.showError("加载数据失败");
            }
            setErrorVisibility(View.VISIBLE);
          } else {
            ToastUtil.showError("加载数据失败");
            finish();
          }
        }
      }, CachePolicy.ONLY_NET, new OwnCustomMaterialRequest(bi_item_id));
    } else {
      sendRequest(new ProtoCallback2() {
        @Override
        public void onResponse(ProtoResponse response) {
          dismissLoading();
          MaterialItem item = response.getResponse(BiListByCateRequest.class);
          if (response.resultCode >= 0 && item != null) {
            localVideoCache.setItem(item);

            isGifMaterial = !TextUtils.isEmpty(item.type) && item.type.contains("GIF");
            String title = item.bi_name;
            setTitleText(null == title ? "" : title);
            setErrorVisibility(View.GONE);
            bindMaterial(item);

            if (MaterialUnlockUtils.isPayRequired(material)) {
              if (UserModel.isLogined()) {
                queryPayState(material.bi_id, UserModel.getUid(), false);
              } else {
                showDoubleElevenGuide();
              }
            }

            // 查询水印素材是否已经购买
            if (MaterialUnlockUtils.hasWaterPayFlag(material) && UserModel.isLogined()) {
              queryBuyState(material.getWaterPayBiId(), UserModel.getUid(), false);
            }

            reportPageEnter(item);
          } else if (response.dataFrom == DataFrom.Net) {
            if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
              ToastUtil.showInfo(R.string.net_null);
            } else {
              ToastUtil.showError("加载数据失败");
            }
            setErrorVisibility(View.VISIBLE);
          } else {
            ToastUtil.showError("加载数据失败");
            finish();
          }
        }
      }, CachePolicy.ONLY_NET, new BiListByCateRequest(bi_item_id));
    }
  }

  /**
   * Ignores null. Otherwise it replaces material and the content fragment, then sets up the tabs
   * and the right-hand icon; calling it again reuses the pager adapter and only passes the new
   * item in.
   */
  protected void bindMaterial(MaterialItem item) {
    if (item == null) {
      return;
    }
    material = item;
    String cateType = item.bi_cate_type;
    // Categories not listed here, such as pic or gif, fall through to MaterialEditFragment; the
    // three local_sdk kinds share one fragment.
    if ("video".equals(cateType)) {
      contentFragment = MaterialVideoEditFragment.newInstance(item, fromFlag);
    } else if ("av_mix".equals(cateType)) {
      contentFragment = MaterialDubbingEditFragment.newInstance(item, fromFlag);
    } else if ("html5".equals(cateType)) {
      contentFragment = MaterialEditH5Fragment.newInstance(item, item.bi_preview_h5url, 1);
    } else if ("custom".equals(cateType)) {
      contentFragment = MaterialCustomFragment.newInstance(item);
      // Custom items get the overflow menu icon, but a paid item swaps it for the help icon just
      // below, which changes what onClickRightImage does.
      showRightImage(R.drawable.draft_detail_more_menu);
    } else if ("local_sdk_video".equals(cateType) || "local_sdk_pic".equals(cateType)
        || "local_sdk_gif".equals(cateType)) {
      contentFragment = MaterialLocalVideoEditFragment.newInstance(item, fromFlag);
    } else if ("local_pic".equals(cateType)) {
      contentFragment = ImgFaceBlendFragment.newInstance(item);
    } else {
      contentFragment = MaterialEditFragment.newInstance(item);
    }

    if (MaterialUnlockUtils.isPayRequired(material)) {
      showRightImage(R.drawable.ic_ask);
    }

    // With no network the fragment is told so and the refresh layout stays hidden; otherwise the
    // layout is made visible again.
    if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
      contentFragment.setNetUnavailable(true);
      setLoadingVisibility(View.INVISIBLE);
      ToastUtil.showError("网络不可用~");
    } else {
      contentFragment.setNetUnavailable(false);
      setLoadingVisibility(View.VISIBLE);
    }

    // Creating the adapter once keeps the tab fragments alive across rebinds; the call with 0
    // gives the tabs their first titles with no count.
    if (bottomPagerAdapter == null) {
      bottomPagerAdapter = new MaterialEditBottomPagerAdapter(getSupportFragmentManager());
      bottomPagerAdapter.setMaterial(item, true);
      contentViewPager.setAdapter(bottomPagerAdapter);
      onUpdateCommentCount(0);
    } else {
      bottomPagerAdapter.setMaterial(item, true);
    }

    if (contentFragment != null) {
      showContentFragment(contentFragment);
      // Posted to the header view so the stats event goes out after the fragment transaction has
      // been queued. is_ad is "1" when either the ad unlock or the ad flag is present.
      findViewById(R.id.header_layout).post(() -> {
        Map<String, String> params = new HashMap<>();
        params.put("material_name", material.bi_name);
        params.put("material_id", material.bi_id);
        params.put("is_pay", MaterialUnlockUtils.isPayRequired(material) ? "1" : "0");
        params.put("is_ad", !MaterialUnlockUtils.requiresAdUnlock(material)
            && !MaterialUnlockUtils.hasAdFlag(material) ? "0" : "1");
        StatisticsUtil.onEventWithMap("13202", params);
      });
    }
  }

  /**
   * H5 content goes into its own container. All other kinds first remove that container, then
   * replace the header slot, or just show the fragment when it is already added.
   * commitAllowingStateLoss avoids an exception when this runs after state is saved, for example
   * from a late network reply.
   */
  private void showContentFragment(Fragment fragment) {
    if (isDestroyed()) {
      return;
    }
    reportEnterStat();
    if (fragment instanceof MaterialEditH5Fragment) {
      getSupportFragmentManager().beginTransaction().replace(R.id.h5_ff, fragment).commitAllowingStateLoss();
    } else {
      rootLayout.removeView(h5Container);
      if (!fragment.isAdded()) {
        getSupportFragmentManager().beginTransaction().replace(R.id.header_layout, fragment)
            .commitAllowingStateLoss();
      } else {
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    LogUtil.log("resultCode " + resultCode + "; " + "requestCode " + requestCode);

    // Request codes 10103 and 10104 are the QQ SDK's share results and must be handed to it with
    // qqShareListener, otherwise onComplete never runs.
    if (requestCode == 10103 || requestCode == 10104) {
      // QQ、QQ空间分享结果
      Tencent.onActivityResultData(requestCode, resultCode, intent, qqShareListener);
    } else if (resultCode == RESULT_OK && requestCode != 108) {
      if (contentFragment != null) {
        contentFragment.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  @Override
  public void onGlobalLayout() {
  }

  @Override
  public void onBackPressed() {
    MaterialEditCommentFragment fragment = null;
    if (bottomPagerAdapter != null && bottomPagerAdapter.getCurrentFragment() != null) {
      Fragment currentFragment = bottomPagerAdapter.getCurrentFragment();
      if (currentFragment instanceof MaterialEditCommentFragment) {
        fragment = (MaterialEditCommentFragment) currentFragment;
      }
    }
    if (shareLayout.getVisibility() == View.VISIBLE) {
      shareLayout.setVisibility(View.GONE);
    } else if (commentLayout.getVisibility() == View.VISIBLE) {
      commentLayout.setVisibility(View.GONE);
    } else if (appLockLayout.getVisibility() == View.VISIBLE) {
      appLockLayout.setVisibility(View.GONE);
    } else if (gradeJudgeLayout.getVisibility() == View.VISIBLE) {
      gradeJudgeLayout.setVisibility(View.GONE);
    } else if (payDialog != null && payDialog.isShowing()) {
      payDialog.dismiss();
    } else if (fragment != null && fragment.isPosting()) {
      fragment.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public int getPageId() {
    return 0;
  }

  @Override
  public void onClick(View view) {
    if (commentLayout.closeBtn == view) {
      commentLayout.setVisibility(View.GONE);
    } else if (commentLayout.commentBtn == view) {
      // The comment unlock becomes pending only when the market actually opened; onStop then
      // starts the 4-second timer and onResume cancels it.
      if (AppMarketUtil.launchAppMarket(this, this.getPackageName())) {
        commentLockPending = true;
        if (material != null) {
          MobclickAgent.onEvent(this, "commentlockclickevent", material.bi_name);
        }
      }
    } else if (errorRefreshView == view) {
      loadFromIntent(getIntent());
    } else if (appLockLayout.closeBtn == view) {
      appLockLayout.setVisibility(View.GONE);
    } else if (appLockLayout.downloadBtn == view) {
      // 跳转到下载页面
      try {
        // Opens the app's download URL with ACTION_VIEW; any exception, such as no app able to
        // handle it, is only printed, and the layout closes either way.
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("android.intent.action.VIEW");
        downloadIntent.setData(Uri.parse(material.app_condition.download_url));
        startActivity(downloadIntent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      appLockLayout.setVisibility(View.GONE);
    }
  }

  @Override
  @RequiresApi(api = 3)
  public void onClickRightImage(View v) {
    // 购买素材跳转到付费说明界面
    if (material != null && MaterialUnlockUtils.isPayRequired(material)) {
      ImageViewerLauncher.openWebPage(this, "https://material.example/app/index.php?r=pet/materialExplain", "说明");
      StatisticsUtil2.onEvent("PayDescEntryClick");
      return;
    }

    if (menuPopup != null && menuPopup.isShowing()) {
      menuPopup.dismiss();
      menuPopup = null;
    } else {
      String[] itemsString = isOwner() ? new String[]{"删　除"} : new String[]{"举　报"};
      int[] iconRes = isOwner() ? new int[]{R.drawable.ic_menu_remove}
          : new int[]{R.drawable.ic_menu_report};
      MenuPopupWindow.Builder builder = new MenuPopupWindow.Builder(this);
      builder.setItems(itemsString, iconRes);
      builder.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
        @Override
        public void onItemClick(int index, CharSequence item) {
          // Items are matched by their label text, so these strings, full-width space included,
          // must match the arrays built above.
          if ("删　除".contentEquals(item)) {
            if (isOwner()) {
              confirmDelete();
            }
          } else if ("举　报".contentEquals(item)) {
            if (UserModel.isLogined()) {
              reportMaterial();
            } else {
              ImageViewerLauncher.toLogin(MaterialEditActivity.this);
            }
          }
        }
      });
      menuPopup = builder.build();
      menuPopup.setTouchable(true);
      menuPopup.setOutsideTouchable(true);
      menuPopup.showAsDropDown(v);
    }
  }

  private void confirmDelete() {
    // Deletion only runs from the right-hand button; the other button just dismisses the dialog.
    ConfirmDialog2 diaolg = new ConfirmDialog2(this);
    diaolg.setTitleText("提示").setMessage("你确定要删除吗？").setPositiveText("确定");

    diaolg.setNegativeText("取消");
    diaolg.setTextColor(0xFF999999);

    diaolg.setOnButtonClickListener((dialog, which) -> {
      if (which == ConfirmDialog2.BUTTON_RIGHT) {
        deleteMaterial();
      } else {
        dialog.dismiss();
      }
    });
    diaolg.show();
  }

  /**
   * Falls back to the intent id when no item is bound. Success posts MaterialChangedEvent so lists
   * drop the item, then closes the page; failure names either the network or the server code.
   */
  private void deleteMaterial() {
    showLoadingText("请等待……");
    long uid = UserModel.getUid();
    String bi_item_id = null;
    if (material == null) {
      bi_item_id = getIntent().getStringExtra("bi_item_id");
    } else {
      bi_item_id = material.bi_id;
    }

    final String biId = bi_item_id;
    DelUserMaterialRequest request = new DelUserMaterialRequest(uid, bi_item_id);
    sendRequest(new ProtoCallback2() {
      @Override
      public void onResponse(ProtoResponse response) {
        // If the page is already gone the reply is ignored, and the loading dialog is not
        // dismissed.
        if (isDestroyed()) {
          return;
        }
        if (response.resultCode >= 0) {
          EventBus.getDefault().post(new MaterialChangedEvent(biId));
          ToastUtil.showSuccess("删除成功");
          finish();
        } else {
          if (!NetworkUtils2.isNetworkAvailable(MaterialEditActivity.this)) {
            ToastUtil.showError(R.string.net_null);
          } else {
            ToastUtil.showError(String.format(Locale.getDefault(), "删除失败(%s)", response.resultCode));
          }
        }
        dismissLoading();
      }
    }, CachePolicy.ONLY_NET, request);
  }

  private void reportMaterial() { // 举报素材
    com.duowan.bi.utils.DialogUtil.showReportDialog(this, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only the first entry of the report dialog sends a report; other choices do nothing.
        if (which == 0) { // 举报
          showLoadingText("请等待……");
          long uid = UserModel.getUid();
          final String biId = material != null ? material.bi_id : getIntent().getStringExtra("bi_item_id");
          ReportMaterialReq request = new ReportMaterialReq(uid, biId);
          sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
              if (isDestroyed()) {
                return;
              }
              if (response.resultCode >= 0) {
                EventBus.getDefault().post(new MaterialChangedEvent(biId));
                ToastUtil.showSuccess("举报成功");
              } else {
                if (!NetworkUtils2.isNetworkAvailable(MaterialEditActivity.this)) {
                  ToastUtil.showError(R.string.net_null);
                } else {
                  ToastUtil.showError(String.format(Locale.getDefault(), "举报失败(%s)", response.resultCode));
                }
              }
              dismissLoading();
            }
          }, request);
        }
      }
    });
  }

  /**
   * Starts a timing segment: it creates the shared ClickStat under its key if missing and stamps
   * the start in whole seconds since the epoch.
   */
  private void reportEnterStat() {

    if (material == null || TextUtils.isEmpty(material.bi_id)) {
      return;
    }

    StatKey sk = ClickStat.getStatKey();
    int eventTime = (int) (System.currentTimeMillis() / 1000);
    ClickStat stat = (ClickStat) StatMaster.get(sk);
    if (stat == null) {
      stat = new ClickStat();
      StatMaster.put(sk, stat);
    }

    stat.setState(1);
    stat.setStartTime(eventTime);
    stat.setFromFlag(fromFlag);
  }

  /**
   * On pause it reports the seconds since the last start plus any stored duration; for example a
   * start of 1000, a pause at 1030 and a duration of 5 report 35. The start is then reset, so a
   * resume (report false) opens a new segment.
   */
  private void reportPlayStat(boolean report) {
    if (material == null || TextUtils.isEmpty(material.bi_id)) {
      return;
    }

    StatKey sk = ClickStat.getStatKey();
    ClickStat stat = (ClickStat) StatMaster.get(sk);
    if (stat != null) {
      int eventTime = (int) (System.currentTimeMillis() / 1000);
      stat.setState(1);
      if (report) {
        int elapsed = eventTime - stat.getStartTime();
        int duration = stat.getDuration();
        MaterialStatReporter.reportDuration(sk, material.bi_id, elapsed + duration, 1, fromFlag);
      }
      stat.setStartTime(eventTime);
    }
  }


  /**
   * 是否需要分享解锁
   *
   * @return
   */
  private boolean needsShareUnlock() {
    // Unlocked by a stored flag per material id; the lock also needs bi_share, since the share
    // content comes from there.
    if (material != null) {
      boolean canUnlock = PrefUtil.getBoolean("material_id_" + material.bi_id, false);
      boolean lockRequired = (material.bi_required & LOCK_SHARE) != 0;
      if (lockRequired && material.bi_share != null && !canUnlock) {
        return true;
      }
    }
    return false;
  }

  //region ===========  图片分享解锁  ===========

  private boolean needsPicShareUnlock() {
    // Unlike the plain share lock this needs no share data, only the LOCK_PIC_SHARE bit and no
    // stored unlock flag.
    if (material != null) {
      boolean canUnlock = PrefUtil.getBoolean("pic_share_lock_" + material.bi_id, false);
      boolean lockRequired = (material.bi_required & LOCK_PIC_SHARE) != 0;
      if (lockRequired && !canUnlock) {
        return true;
      }
    }
    return false;
  }

  private boolean showPicShareLock() {
    if (needsPicShareUnlock()) {
      // A new dialog is made on each call, and the inherited loading dialog is created on demand
      // and handed to it as its listener.
      payDialog = new ShareDialog(this);
      if (loadingDialog == null) {
        loadingDialog = new LoadingDialog3(this);
      }
      payDialog.setListener(loadingDialog);
      payDialog.show();
      return true;
    }
    return false;
  }

  //endregion

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Permission results are passed on so the content fragment can finish work that was waiting on
    // a grant.
    if (contentFragment != null) {
      contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @RequiresApi(api = 11)
  private void queryPayState(String biId, long uid, boolean doPay) {
    if (uid <= 0 || TextUtils.isEmpty(biId) || material == null) {
      Log.e("MaterialEditActivity", "查询状态失败,uid < 0 || bi_id=null");
      return;
    }

    showLoading();
    sendRequest(new ProtoCallback2() {
      @RequiresApi(api = 11)
      @Override
      public void onResponse(ProtoResponse response) {
        if (isDestroyed()) {
          return;
        }

        dismissLoading();

        if (response == null) {
          ToastUtil.showError("获取支付状态失败，请重试");
          return;
        }

        GetPayResult rsp = response.getResponse(OrderResultForAppRequest.class);
        if (response.resultCode >= ResponseCode2.SUCCESS && rsp != null) {
          // couponNum is updated from every successful reply, before buy_state is checked.
          couponNum = rsp.coupons_num;
          if (rsp.buy_state == 0) { // 还没有支付
            PayCountCache.getInstance().put(biId, uid, 2);
            StatisticsUtil2.onEvent("NeedPayMaterialShow");
            if (material != null) {
              preloadAdLock(material);
              // 需要时直接进入支付流程
              if (doPay) {
                handlePayByBiId(material.bi_id);
              } else {
                showDoubleElevenGuide();
              }
            }
          } else if (rsp.buy_state == 1) {  // 表示已经支付
            PayCountCache.getInstance().put(biId, uid, 1);
            EventBus.getDefault().post(new MaterialChangeEvent(biId, uid));
          }
        } else {
          ToastUtil.showError("获取支付状态失败，请重试~");
        }
      }
    }, new OrderResultForAppRequest(biId, uid));
  }


  /**
   * Same flow as queryPayState for the watermark product; it does not require a bound item at
   * entry, and it checks material before paying or preloading.
   */
  private void queryBuyState(String biId, long uid, boolean doPay) {
    if (uid <= 0 || TextUtils.isEmpty(biId)) {
      Log.e("MaterialEditActivity", "查询状态失败,uid < 0 || bi_id=null");
      return;
    }

    showLoading();
    sendRequest(new ProtoCallback2() {
      @RequiresApi(api = 11)
      @Override
      public void onResponse(ProtoResponse response) {
        if (isDestroyed()) {
          return;
        }

        dismissLoading();

        if (response == null) {
          ToastUtil.showError("获取支付状态失败，请重试");
          return;
        }

        GetPayResult rsp = response.getResponse(OrderResultForAppRequest.class);
        if (response.resultCode >= ResponseCode2.SUCCESS && rsp != null) {
          if (rsp.buy_state == 0) {
            // 表示还没有支付
            PayCountCache.getInstance().put(biId, uid, 2);
            StatisticsUtil2.onEvent("NeedPayMaterialShow");
            if (material != null) {
              preloadAdLock(material);
            }
            if (doPay && material != null) {
              handlePayByBiId(material.bi_id);
              return;
            }
            showDoubleElevenGuide();
          } else if (rsp.buy_state == 1) {
            // 表示已经支付
            PayCountCache.getInstance().put(biId, uid, 1);
            EventBus.getDefault().post(new MaterialChangeEvent(biId, uid));
          }
        } else {
          ToastUtil.showError("获取支付状态失败，请重试~");
        }
      }
    }, new OrderResultRequest(biId, uid));
  }

  /**
   * 按素材的解锁方式选择支付弹窗
   */
  @RequiresApi(api = 11)
  private void handlePayByBiId(String productId) {
    if (material == null) {
      return;
    }
    if (MaterialUnlockUtils.isWaitToast(material)) {
      showFestivalDialog(material);
    } else if (MaterialUnlockUtils.requiresAdUnlock(material)) {
      showPayWithRewardAd();
    } else if (MaterialUnlockUtils.hasMemberGoodsPair(material)) {
      showMaterialPayDialog();
    } else if (MaterialUnlockUtils.hasCouponPair(material)) {
      showCouponMemberPayDialog();
    } else {
      requestWeChatOrder(productId);
    }
  }

  private void requestWeChatOrder(final String productId) {
    // Every outcome is logged with the product id; a result code of -5 gets its own "too frequent"
    // message.
    showLoading();
    sendRequest(new ProtoCallback2() {
      @Override
      public void onResponse(ProtoResponse response) {
        if (isDestroyed() || response == null) {
          return;
        }
        dismissLoading();
        GetPayOrderRsp payOrder = response.getResponse(WechatPayOrderRequest.class);
        if (response.resultCode >= ResponseCode2.SUCCESS && payOrder != null) {
          // The order fields are copied one by one from the server reply and tagged with
          // productId, which the pay listener reads back to decide what was bought.
          WeChatPayOrder order = new WeChatPayOrder.Builder().appId(payOrder.appId).nonceStr(payOrder.nonceStr)
              .packageValue(payOrder.packageValue).prepayId(payOrder.prepayId).partnerId(payOrder.partnerId)
              .timeStamp(payOrder.timeStamp).signType(payOrder.signType).paySign(payOrder.paySign)
              .productId(productId).build();
          // 发起支付
          WeChatPayApi.getInstance().pay(order);
          ReportEventCall.reportLog(new LogInfo("购买素材请求", productId, order.toString()));
        } else if (response.resultCode == -5) {
          ToastUtil.showError("请求过于频繁\n请重试~(" + response.resultCode + ")");
          ReportEventCall.reportLog(new LogInfo("购买素材请求", productId,
              "请求过于频繁," + response.message + "," + response.resultCode));
        } else {
          ToastUtil.showError("获取支付订单失败\n请重试~(" + response.resultCode + ")");
          ReportEventCall.reportLog(new LogInfo("购买素材请求", productId,
              "获取支付订单失败," + response.message + "," + response.resultCode));
        }
      }
    }, new WechatPayOrderRequest(productId, CommonUtils.getDeviceId(), UserModel.getUid()));
  }

  /**
   * errCode follows the WeChat pay SDK: 0 success, -1 error, -2 user cancel; any other code is
   * shown with its message. On success the product id decides which cache entries are set to 1.
   */
  private final OnWeChatPayListener wechatPayListener = new OnWeChatPayListener() {
    @Override
    public void onResult(PayResult payResult, @NonNull Object extraData) {
      String productId = payResult.productId;
      long uid = UserModel.getUid();
      switch (payResult.errCode) {
        case 0:
          ToastUtil.showSuccess("支付成功，素材已解锁");

          // A MEMBER purchase marks both the member product and the current material as bought.
          if ("MEMBER".equals(productId)) {
            PayCountCache.getInstance().put(productId, uid, 1);
            PayCountCache.getInstance().put(material.bi_id, uid, 1);
            ToastUtil.showTip("重启APP后广告才能消失哦");
            EventBus.getDefault().post(new MaterialChangeEvent(productId, uid));
          } else if ("MATERIAL_COUPON_FIVE".equals(productId)) { // 优惠券商品
            PayCountCache.getInstance().put("MATERIAL_COUPON_FIVE", uid, 1);
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
              @Override
              public void run() { // 自动使用优惠券
                useCoupon(material.bi_id);
              }
            }, 1000);
            StatisticsUtil2.onEventWithLabel("BuyCouponSuccessDirect", material.bi_id);
          } else if ("MEMBER_ONE_YEAR".equals(productId)) {  // 会员产品
            PayCountCache.getInstance().put(productId, uid, 1);
            if (MaterialUnlockUtils.hasWaterPayFlag(material)) {
              // 也是需要将素材的购买状态设置一下
              PayCountCache.getInstance().put(material.getWaterPayBiId(), uid, 1);
            } else {
              PayCountCache.getInstance().put(material.bi_id, uid, 1);
            }
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
              @Override
              public void run() {
                showLoadingText("开通会员中...");
                refreshMemberStatus();
              }
            }, 2000);
          } else if (MaterialUnlockUtils.hasWaterPayFlag(material) && productId.equals(material.getWaterPayBiId())) { // 水印支付成功
            PayCountCache.getInstance().put(material.getWaterPayBiId(), uid, 1);
            EventBus.getDefault().post(new MaterialChangeEvent(material.getWaterPayBiId(), uid));
          } else { // 购买素材付款成功

            // For items with the VIP toast flag a paid material is also gifted through
            // giveMaterial.
            if (MaterialUnlockUtils.isVipToast(material)) {
              giveMaterial(productId);
            }

            PayCountCache.getInstance().put(productId, uid, 1);
            EventBus.getDefault().post(new MaterialChangeEvent(productId, uid));
          }
          ReportEventCall.reportLog(new LogInfo("购买素材结果", productId, "支付成功"));

          // Stats are split by case: festival items by member or single purchase, watermark by
          // product match, everything else counted as a plain pay.
          if (MaterialUnlockUtils.isWaitToast(material)) { // 活动期间
            if ("MEMBER".equals(productId)) { // 表示购买的是会员
              StatisticsUtil2.onEventWithLabel("FestivalUnlockSuccess", "活动付费");
            } else {
              StatisticsUtil2.onEventWithLabel("FestivalUnlockSuccess", "单个付费");
            }
          } else if (MaterialUnlockUtils.hasWaterPayFlag(material) && productId.equals(material.getWaterPayBiId())) {
            StatisticsUtil.onEvent("WeChatWaterPaySuccess");
          } else {
            StatisticsUtil2.onEvent("WeChatPaySuccess");
          }

          break;
        case -1:
          ToastUtil.showTip("支付失败，请重试");
          new UserServiceDialog().showDialog(MaterialEditActivity.this, "UserServiceDialog");
          ReportEventCall.reportLog(new LogInfo("购买素材结果", productId, uid,
              "支付失败(-1)," + payResult.toString() + "," + extraData));
          if (MaterialUnlockUtils.isWaitToast(material)) { // 活动期间
            if ("MEMBER".equals(productId)) {
              StatisticsUtil2.onEventWithLabel("FestivalUnlockFailed", "活动付费");
            } else {
              StatisticsUtil2.onEventWithLabel("FestivalUnlockFailed", "单个付费");
            }
          } else if (MaterialUnlockUtils.hasWaterPayFlag(material) && productId.equals(material.getWaterPayBiId())) {
            StatisticsUtil.onEvent("WeChatWaterPayFailed");
          } else {
            StatisticsUtil2.onEvent("WeChatPayFailed");
          }
          break;
        case -2:
          ToastUtil.showTip("支付已取消");
          ReportEventCall.reportLog(new LogInfo("购买素材结果", productId, "支付已取消"));
          StatisticsUtil2.onEvent("WeChatPayCanceled");
          break;
        default:
          String resultMsg = String.format(Locale.getDefault(), "%s(%d)", payResult.message, payResult.errCode);
          ToastUtil.showTip(resultMsg);
          ReportEventCall.reportLog(new LogInfo("购买素材结果", productId, resultMsg));
          break;
      }
    }
  };

  /**
   * 给用户赠送素材
   */
  private void giveMaterial(String givenMaterialId) {
    // Null ids are ignored; a result code of 1 or more counts as success and opens the success
    // dialog.
    if (givenMaterialId == null) {
      return;
    }
    showLoadingText("赠送中...");

    sendRequest(new ProtoCallback2() {
      @Override
      public void onResponse(ProtoResponse response) {
        dismissLoading();
        if (response.resultCode >= 1) {   // 赠送成功
          showGiveSuccessDialog();
          StatisticsUtil2.onEvent("DoubleElevenMaterialGivenSuccess");
        } else {
          ToastUtil.showError(R.string.give_material_fail);
        }
      }
    }, new GiveMaterialReq(givenMaterialId));

  }

  /**
   * 弹出赠送素材dialog
   */
  private void showGiveSuccessDialog() {
    ConfirmDialog2 giveSuccessDialog = new ConfirmDialog2(this);
    giveSuccessDialog.setTitleRes(R.string.give_material_success_title).setMessage(R.string.give_material_success_msg);

    giveSuccessDialog.setNegativeTextRes(R.string.to_look);
    giveSuccessDialog.setNegativeTextColor(0xff333333);

    giveSuccessDialog.setPositiveTextRes(R.string.continue_make);
    giveSuccessDialog.setPositiveTextColor(0xff333333);

    giveSuccessDialog.setOnButtonClickListener((dialog, which) -> {
      // Button 0 opens the user's used-material list at index 2 when logged in with a profile;
      // only that button dismisses the dialog here.
      if (which == 0) {
        if (UserModel.isLogined() && UserModel.getUserProfile() != null) {
          UsedMaterialListActivity.start(MaterialEditActivity.this, UserModel.getUid(), 2);
          StatisticsUtil2.onEvent("DoubleElevenLookGivenMaterial");
        }
        dialog.dismiss();
      }
    });
    giveSuccessDialog.show();
  }

  /**
   * 显示会员购买弹窗
   */
  private void showMemberPayDialog(MaterialItem materialItem) {
    // Member products go to the member center, which handles that flow; any other product id is
    // ordered directly. The dialog closes after either choice.
    if (materialItem != null) {
      MemberPayDialogFragment fragment = new MemberPayDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("arg_material_item", materialItem);
      fragment.setArguments(bundle);
      fragment.setPayClickListener(new MemberPayDialogFragment.MemberPayClickListener() {
        @Override
        public void onPayClick(String biId) {
          if (MaterialUnlockUtils.isMemberProduct(biId)) {
            // 将控制逻辑放到会员中心处理
            BiMemberCenterActivity.start(MaterialEditActivity.this, materialItem);
          } else {
            // 单买商品直接打开支付
            requestWeChatOrder(biId);
          }
          fragment.dismissAllowingStateLoss();
        }
      });
      fragment.showDialog(this, "MemberPayDialogFragment");
    }
  }

  /**
   * 带有各种优惠介绍的素材支付弹窗
   */
  private void showMaterialPayDialog() {
    if (material != null) {
      MaterialPayDialogFragment fragment = new MaterialPayDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("arg_material_item", material);
      fragment.setArguments(bundle);
      // Whichever product the dialog returns is ordered directly with WeChat pay.
      fragment.setPayClickListener(productId -> {
        requestWeChatOrder(productId);
        fragment.dismissAllowingStateLoss();
      });
      fragment.showDialog(this, "MaterialPayDialogFragment");
    }
  }

  /**
   * 优惠券和会员都可购买的支付弹窗
   */
  private void showCouponMemberPayDialog() {
    if (material != null) {
      final CouponMemberPayDialogFragment dialogFragment = new CouponMemberPayDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("arg_material_item", material);
      // Passes the last known coupon count, -1 if no pay-state reply has arrived yet.
      bundle.putSerializable("arg_coupon_num", couponNum);
      dialogFragment.setArguments(bundle);
      // useCoupon true spends a coupon on the chosen product through UnlockMaterialRequest instead
      // of opening a payment.
      dialogFragment.setPayListener((productId, useCoupon) -> {
        if (!useCoupon) {
          requestWeChatOrder(productId);
        } else {
          useCoupon(productId);
        }

        dialogFragment.dismissAllowingStateLoss();
      });
      dialogFragment.showDialog(this, "CouponMemberPayDialogFragment");
    }
  }

  /**
   * 显示激励广告支付弹窗
   */
  private void showPayWithRewardAd() {
    if (material != null) {
      final PayWithRewardADDialogFragment dialogFragment = new PayWithRewardADDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("arg_material_item", material);
      dialogFragment.setArguments(bundle);
      dialogFragment.setClickListener(new PayWithRewardADDialogFragment.PayWithRewardADClickListener() {
        @Override
        public void onPayClick(String productId) {
          requestWeChatOrder(productId);
          dialogFragment.dismissAllowingStateLoss();
        }

        @Override
        public void onRewardADClick(String productId) {
          // The three reward-ad options are checked in order and at most one starts; with none
          // matching, the dialog still closes.
          if (AdLockUtils.isVungleRewardOption(material)) { // vungle
            VungleADLockHelper.getInstance().playAd(MaterialEditActivity.this, material);
          } else if (AdLockUtils.isTT2RewardOption(material)) { // tt2激励
            TTADLockHelper.getInstance2().loadFullScreenAd(MaterialEditActivity.this, true, material);
          } else if (AdLockUtils.isTT1RewardOption(material)) { // tt1激励
            TTADLockHelper.getInstance2().loadRewardAd(MaterialEditActivity.this, true, material);
          }

          dialogFragment.dismissAllowingStateLoss();
        }
      });
      dialogFragment.showDialog(this, "PayWithRewardADDialogFragment");
    }
  }

  /**
   * 显示活动支付弹窗
   */
  @RequiresApi(api = 11)
  private void showFestivalDialog(MaterialItem materialItem) {
    if (materialItem == null) {
      return;
    }
    // Shown through getFragmentManager, unlike the other dialogs here, which use their own
    // showDialog helper.
    FestivalDialogFragment dialogFragment = new FestivalDialogFragment();
    dialogFragment.setMaterial(materialItem);
    dialogFragment.setOnDialogItemClickListener(new FestivalDialogFragment.OnDialogItemClickListener() {
      @Override
      public void onItemClick(String productId) {
        requestWeChatOrder(productId);
        dialogFragment.dismiss();
      }
    });
    dialogFragment.show(getFragmentManager(), "df");
  }

  /**
   * 预加载素材的广告锁
   */
  private void preloadAdLock(MaterialItem materialItem) {
    if (materialItem == null) {
      return;
    }
    // Each lock type value picks one loader, called with false for its boolean flag where it has
    // one; other values load nothing.
    int adLockType = AdLockUtils.getAdLockType(materialItem);
    if (adLockType == 40) {
      TTADLockHelper.getInstance2().loadRewardAd(this, false, materialItem);
    } else if (adLockType == 41) {
      TTADLockHelper.getInstance2().loadFullScreenAd(this, false, materialItem);
    } else if (adLockType == 50) {
      VungleADLockHelper.getInstance().loadAd(this, materialItem);
    }
  }

  @Subscribe
  public void onEventMainThread(MaterialFailEvent event) {
    boolean showFail = material != null && MaterialUnlockUtils.isPayRequired(material)
        && isPageResumed() && TextUtils.equals(event.biId, material.bi_id);
    if (showFail) {
      UserServiceDialog dialog = new UserServiceDialog();
      dialog.showDialog(MaterialEditActivity.this, "UserServiceDialog");
    }
  }

  @Subscribe
  public void onEventMainThread(ShareResultEvent event) {
    if (event == null || event.code != 0) {
      return;
    }
    if (needsPicShareUnlock() && payDialog != null && payDialog.isShowing()) {
      PrefUtil.putBoolean("pic_share_lock_" + material.bi_id, true);
      payDialog.dismiss();
    } else if (wxShareInProgress) {
      PrefUtil.putBoolean("material_id_" + material.bi_id, true);
      shareLayout.setVisibility(View.GONE);
      MobclickAgent.onEvent(this, "sharewxcircleunlock");
      wxShareInProgress = false;
    }
  }


  @Override
  public void onUpdateCommentCount(int count) {
    if (isDestroyed()) {
      return;
    }

    if (contentViewPager == null || contentViewPager.getAdapter() == null || tabLayout == null) {
      return;
    }

    String commentStr = "";
    if (count != 0) {
      if (count > 999) {
        commentStr = "(" + "999+" + ")";
      } else {
        commentStr = "(" + count + ")";
      }
    }

    tabLayout.setViewPager(contentViewPager, new String[]{"评论" + commentStr, "推荐"});
  }

  /**
   * Binds the tabs and selects position on both the strip and the pager. Each later page change
   * resets the new tab's scroll watch to 0 and collapses the app bar.
   */
  public void setupTabs(int position) {
    if (contentViewPager == null || contentViewPager.getAdapter() == null || tabLayout == null) {
      return;
    }
    tabLayout.setViewPager(contentViewPager);
    tabLayout.setCurrentTab(position);
    contentViewPager.setCurrentItem(position);
    reportTabClick(position);
    contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int selected) {
        if (bottomPagerAdapter != null && bottomPagerAdapter.getCurrentFragment() instanceof IWatchActivityScroll) {
          ((IWatchActivityScroll) bottomPagerAdapter.getCurrentFragment()).onScroll(0);
        }
        appBarLayout.setExpanded(false);
        reportTabClick(selected);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
    });
  }

  public boolean isNotCustomMaterial() {
    return !isCustomMaterial;
  }

  @Override
  public void shouldFullExpandFragment() {
    appBarLayout.setExpanded(false);
  }

  /**
   * Lazily created and then reused; its login button opens the login screen. dismissTipDialog
   * closes it when a UserProfileEvent arrives.
   */
  public void showLoginTip() {
    if (null == tipDialog) {
      tipDialog = new TipDialog(this);
      tipDialog.setOnLoginClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ImageViewerLauncher.toLogin(MaterialEditActivity.this);
        }
      });
    }
    tipDialog.show();
  }

  protected void dismissTipDialog() {
    if (tipDialog != null && tipDialog.isShowing()) {
      tipDialog.dismiss();
    }
  }

  /**
   * Lazily creates one shared listener that ignores focus changes.
   */
  public View.OnFocusChangeListener getFocusChangeListener() {
    if (focusChangeListener == null) {
      focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // 不处理焦点变化
        }
      };
    }
    return focusChangeListener;
  }

  public int getFromFlag() {
    return fromFlag;
  }

  public MaterialItem getMaterial() {
    return material;
  }

  public long getSessionId() {
    return sessionId;
  }

  /**
   * 编辑前检查素材的各种解锁条件，全部满足时返回true
   */
  @RequiresApi(api = 11)
  public boolean checkUnlockBeforeEdit(boolean showLoginTip) {
    if (showShareLock()) {
      return false;
    }
    if (showCommentLock()) {
      return false;
    }
    if (showAppLock()) {
      return false;
    }
    if (requiresLogin() && !UserModel.isLogined() && showLoginTip) {
      showLoginTip();
      return false;
    }
    if (showGradeJudge()) {
      return false;
    }
    if (showPicShareLock()) {
      return false;
    }
    if (handleMemberPay()) {
      return false;
    }
    if (handleAdLock()) {
      return false;
    }
    if (handleBuyPay()) {
      return false;
    }
    if (material != null) {
      MobclickAgent.onEvent(this, "bidrawimage", material.bi_name);
    }
    return true;
  }

  public static void launch(Context context, MaterialItem item, String from) {
    // Sets only the item extra; the from argument is not put into the intent.
    Intent intent = new Intent(context, MaterialEditActivity.class);
    intent.putExtra("bi_item_detail", item);
    context.startActivity(intent);
  }

  /**
   * 用户等级不足时返回等级信息，否则返回null
   */
  private String[] getGradeInfo(MaterialItem materialItem) {
    UserProfile profile = UserModel.getUserProfile();
    int userLevel;
    if (profile != null && UserModel.getUserProfile().tBase != null) {
      userLevel = UserModel.getUserProfile().tBase.iLevel;
    } else {
      userLevel = 1;
    }
    String[] levelInfo = parseLevelInfo(materialItem);
    int requiredLevel;
    try {
      requiredLevel = Integer.valueOf(levelInfo[0]);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      requiredLevel = userLevel;
    }
    boolean levelLocked = (materialItem.bi_required & LOCK_GRADE) != 0 && userLevel < requiredLevel;
    return levelLocked ? levelInfo : null;
  }

  /**
   * 解析素材要求的等级，格式为 等级/描述
   */
  private String[] parseLevelInfo(MaterialItem materialItem) {
    // Defaults to level 1 with a fixed description. split with a limit of 2 keeps any further
    // slashes in the description, and a value with no slash replaces only the level.
    String[] levelInfo = {"1", "装B新人-1"};
    if (materialItem != null && !TextUtils.isEmpty(materialItem.bi_level)) {
      String biLevel = materialItem.bi_level;
      if (!TextUtils.isEmpty(biLevel)) {
        String[] parts = biLevel.split("/", 2);
        System.arraycopy(parts, 0, levelInfo, 0, parts.length);
      }
    }
    return levelInfo;
  }

  private void setErrorVisibility(int visibility) {
    errorRefreshView.setVisibility(visibility);
  }

  /**
   * Controls refreshLayout, which holds the page content; it is set INVISIBLE while an id load
   * runs and VISIBLE again from bindMaterial when the network is up.
   */
  private void setLoadingVisibility(int visibility) {
    refreshLayout.setVisibility(visibility);
  }

  @Override
  public void onRefreshCompleted() {
    if (refreshLayout != null) {
      refreshLayout.refreshComplete();
    }
  }

  public interface IFormEditFocusClear {
    /**
     * 清除输入框编辑焦点
     */
    void clearEditFocus();
  }

  @Subscribe
  public void onEventMainThread(UserProfileEvent event) {
    if (event != null) {
      dismissTipDialog();

      if (material == null) {
        return;
      }

      if (MaterialUnlockUtils.isVipRequired(material) && UserModel.isAuthUser()) {
        EventBus.getDefault().post(new MaterialChangeEvent(material.bi_id, UserModel.getUid()));
      }

      if (MaterialUnlockUtils.requiresAdUnlock(material)) {
        queryPayState(material.bi_id, UserModel.getUid(), false);
      }

      // Pay-required items are re-queried only when the event carries a profile with base info.
      if (MaterialUnlockUtils.isPayRequired(material)) {
        if (event.profile != null && event.profile.tBase != null) {
          queryPayState(material.bi_id, UserModel.getUid(), false);
        }
      }

      if (MaterialUnlockUtils.hasWaterPayFlag(material)) {
        queryBuyState(material.getWaterPayBiId(), UserModel.getUid(), false);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Coming back to the page cancels the pending comment unlock, so a user who returns within 4
    // seconds of leaving for the market does not unlock.
    commentLockPending = false;
    commentHandler.removeMessages(0);

    reportPlayStat(false);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // 埋点
    reportPlayStat(true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the shared item so other screens stop seeing this material.
    localVideoCache.setItem(null);
    EventBus.getDefault().unregister(this);
    commentHandler.removeMessages(0);
    WeChatPayApi.getInstance().removeListener(wechatPayListener);
    dismissTipDialog();
    dismissPayDialog();

    // Removes the shared timing entry so the next page starts a new one.
    StatMaster.remove(ClickStat.getStatKey());

    gestureDetector = null;
  }


  private void dismissPayDialog() {
    if (payDialog != null && payDialog.isShowing()) {
      payDialog.dismiss();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The unlock is delayed 4 seconds after leaving for the market, and onResume removes it when
    // the user comes back sooner.
    if (commentLockPending) {
      commentHandler.sendEmptyMessageDelayed(0, 4000L);
    }
  }

  @Override
  protected void onSaveInstanceState(@NotNull Bundle outState) {
    super.onSaveInstanceState(outState);
    LogUtil.log("mCameraUri = " + cameraUri + ",cropTempUri = " + cropUri);
    // Keeps the camera and crop Uris across process death so a pending capture result can still
    // find its files.
    outState.putParcelable("extra_output_camera", cameraUri);
    outState.putParcelable("extra_output_crop", cropUri);
  }

  /**
   * A result code of 1 or more marks the product as bought in the cache and posts
   * MaterialChangeEvent; otherwise only an error toast is shown.
   */
  private void useCoupon(final String productId) {

    if (productId == null) {
      return;
    }

    showLoadingText("优惠券使用中...");
    sendRequest(new ProtoCallback2() {
      @Override
      public void onResponse(ProtoResponse response) {
        dismissLoading();
        if (response.resultCode >= 1) {
          PayCountCache.getInstance().put(productId, UserModel.getUid(), 1);
          EventBus.getDefault().post(new MaterialChangeEvent(productId, UserModel.getUid()));
          StatisticsUtil2.onEventWithLabel("UseCouponSuccess", productId);
        } else {
          ToastUtil.showError(R.string.use_coupon_fail);
        }
      }
    }, new UnlockMaterialRequest(UserModel.getUid(), productId));
  }

  private void refreshMemberStatus() {

    // Whatever the reply says, the local user type is upgraded and a change event for the one-year
    // product is posted; only the toast differs.
    sendWupRequest(new ProtoCallback() {
      @Override
      public void onResponse(WupResponse response) {
        if (isDestroyed()) {
          return;
        }
        dismissLoading();

        int result = response.getResultCode(VipInfoReq.class);
        VipInfoRsp rsp = response.getResponse(VipInfoReq.class);

        if (result > -1 && rsp != null && rsp.iUserType == 1) {
          ToastUtil.showSuccess("会员已开通");
        } else {
          ToastUtil.showSuccess("重启神器\n会员才能生效");
        }

        UserModel.upgradeUserType();
        EventBus.getDefault().post(new MaterialChangeEvent("MEMBER_ONE_YEAR", UserModel.getUid()));
        StatisticsUtil.onEventWithLabel("MemberOpenSuccessDirect", material.bi_name);
      }
    }, new WupRequest[]{new VipInfoReq()});
  }

  @Subscribe
  public void onEventMainThread(CommunityRefreshEvent event) {
    finish();
  }

  //region =========== 手势相关 =============
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Each event goes to the gesture detector first; if it reports the event handled, normal
    // dispatch to the views is skipped.
    return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
  }

  /**
   * 初始化手势监听
   */
  private void initGestureDetector() {
    GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Fling callbacks can arrive with a null start event, so they are logged and ignored.
        if (null == e1 || null == e2) {
          KLog.info("MaterialEditActivity", "onFling null == e1 || null == e2");
          return false;
        }
        if (contentFragment != null) {
          if (contentFragment.checkTouchEvent(e2)) {
            return false;
          }
        }
        return false;
      }
    };
    gestureDetector = new GestureDetector(this, listener);
  }
  //endregion

  //region =========== 统计相关 start =============
  private void reportPageEnter(MaterialItem materialItem) {
    // The page-enter event is counted only for items with a pay, VIP, watermark or ad lock; the
    // click event is sent for every item.
    if (materialItem != null) {

      if (MaterialUnlockUtils.isPayRequired(materialItem)
          || MaterialUnlockUtils.isVipRequired(materialItem)
          || MaterialUnlockUtils.hasWaterPayFlag(materialItem)
          || MaterialUnlockUtils.requiresAdUnlock(materialItem)) {
        StatisticsUtil.onEventWithLabel("MaterialEditPageEnter", materialItem.bi_name);
      }

      reportMaterialClick(materialItem);
    }
  }

  private void reportMaterialClick(MaterialItem materialItem) {
    if (materialItem == null) {
      return;
    }
    String cateType = materialItem.bi_cate_type;
    // Custom and video items share one click event; categories not listed send nothing.
    if ("pic".equals(cateType) || "gif".equals(cateType)) {
      StatisticsUtil.onEventWithLabel("MaterialListImgClick", materialItem.bi_name);
    } else if ("custom".equals(cateType)) {
      StatisticsUtil.onEventWithLabel("MaterialListVideoClick", materialItem.bi_name);
    } else if ("video".equals(cateType) || "local_sdk_video".equals(cateType)) {
      StatisticsUtil.onEventWithLabel("MaterialListVideoClick", materialItem.bi_name);
    }
  }

  private void reportTabClick(int position) {
    // Position 0 is the comment tab; any other position is counted as the recommendation tab.
    StatisticsUtil2.onEventWithContext(this, "MaterialEditTabClick",
        position == 0 ? "素材编辑页面评论Tab" : "素材编辑页面推荐Tab");
  }

  /**
   * wup和http统计
   */
  private void initStatReport() {
    // Reads the request stored under its stat key and stores it back wrapped in a one-element
    // WupRequest array; when nothing was stored, the array holds null.
    StatKey useBiFromStatKey = UseBiFromReportRequest.pathFromStat();
    StatMaster.put(useBiFromStatKey,
        new WupRequest[]{(UseBiFromReportRequest) StatMaster.get(useBiFromStatKey)});
  }
  //endregion =========== 统计相关 end =============


}
