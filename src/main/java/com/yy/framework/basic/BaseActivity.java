/*
 * Base class for app screens that wraps the subclass content in a shared layout holding an
 * AppActionbar. It configures the bar and status bar from a bit set of window flags and subscribes
 * to the Sly bus for publish-result messages. onCreate fixes the order: window features, portrait
 * lock, content, bus subscription, view binding and bar setup, then the hooks initBundleData,
 * initData, initViews and onActionBarReady. A subclass returning false from needInitData is
 * finished right after creation. onDestroy releases the bus subscription, the view binding and the
 * immersion bar.
 */
package com.yy.framework.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bi.baseapi.share.IShareService;
import com.bi.baseui.R;
import com.bi.baseui.detector.ShakeDetectorWrapper;
import com.bi.baseui.dialog.RetryDialog;
import com.dralavo.commonutil.util.StatusBarUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OnKeyboardListener;
import com.yy.framework.message.PublishFailMessage;
import com.yy.framework.message.RetryPublishMessage;
import com.yy.framework.message.VideoShareMessage;
import com.yy.framework.util.RequestPermissionHelper;

import kotlin.Unit;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;
import tv.athena.util.RuntimeInfo;

/**
 * 功能：可以用来作app中Activity的父类.
 */
public abstract class BaseActivity extends AppCompatActivity implements INotify {

    public static String TAG = "BaseActivity";

    /**
     * 沉浸式状态栏类.
     */
    protected ImmersionBar immersionBar;
    /**
     * 窗口属性标志
     */
    private int windowFlags = 0;
    private AppActionbar actionBar;
    private ViewDataBinding binding;
    private Unbinder unbinder;


    /**
     * Created on the first shake in debuggable builds and reused afterwards; the isShowing check
     * keeps repeated shakes from opening it twice.
     */
    private AlertDialog envSettingDialog;

    /**
     * activity级别的权限请求帮助类
     */
    private RequestPermissionHelper permissionHelper = null;

    private AlertDialog createEnvSettingDialog() {
        return new AlertDialog.Builder(this)
                .setMessage("是否打开环境设置？")
                .setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
                    Intent i = new Intent();
                    // The target is named by a string, so if no activity of that name is declared
                    // in the app, startActivity throws ActivityNotFoundException.
                    i.setClassName(this, "com.bi.minivideo.env.EnvSettingActivity");
                    startActivity(i);
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {

                })
                .create();
    }

    private View contentView;
    private FrameLayout contentLayout;

    /**
     * 设置标题
     *
     * @param titleRes 标题文本
     */
    public void setActionBarTitle(@StringRes int titleRes) {
        // actionBar is null until initContentView installs the base layout, so calls before that
        // point, or in activities without content, are ignored.
        if (null != actionBar) {
            actionBar.setTitle(titleRes);
        }
    }

    private void initContentView() {
        int layoutId = getLayoutId();
        // With no layout id and no custom view, the activity keeps no content and actionBar stays
        // null. When layoutId is not positive, createContentView runs here only as a check; the
        // view actually added comes from a second call below.
        if (!(layoutId > 0 || createContentView() != null)) {
            return;
        }
        // The subclass content goes inside this layout's container rather than becoming the window
        // content itself.
        setContentView(com.yy.framework.R.layout.framework_base_activity);
        contentLayout = findViewById(com.yy.framework.R.id.act_base_content_layout);
        actionBar = findViewById(com.yy.framework.R.id.act_base_action_bar);
        if (layoutId > 0) {
            if (!needDataBinding()) {
                // With a non-null root, inflate attaches the views and returns the root.
                // contentView is therefore contentLayout here, not the layout's own top view.
                contentView = LayoutInflater.from(this).inflate(getLayoutId(), contentLayout);
            } else {
                // With attachToRoot true, the binding root is the layout's top view, already
                // attached inside the container.
                binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                        getLayoutId(), contentLayout, true);
                contentView = binding.getRoot();
            }
        } else {
            contentView = createContentView();
            if (contentView != null) {
                contentLayout.addView(contentView);
            }
        }
    }

    /**
     * 根据窗口标志配置actionbar与沉浸式状态栏.
     */
    protected void initImmersionBar() {
        // Defaults are filled in per group before any bit is read. Example: getDefaultFlags
        // returning 0x4 keeps the visibility group as given, so 0x2 is not added and the bar is
        // hidden. The other groups gain 0x80, 0x20, 0x8 and 0x200, giving 0x2AC.
        windowFlags = applyDefaultFlags(getDefaultFlags());
        // Bit 0x2 shows the bar, 0x8 its bottom line and 0x200 installs the back icon. Bit 0x80
        // selects dark status-bar text and the darker Flyme colour, and 0x20 turns on
        // fitsSystemWindows.
        boolean isViewState = (windowFlags & 0x2) != 0;
        boolean isImmersionBarStyle = (windowFlags & 0x80) != 0;
        boolean isDarkImmersionBar = (windowFlags & 0x20) != 0;
        boolean isLightActionBarBottomLine = (windowFlags & 0x8) != 0;
        boolean isSubActionBar = (windowFlags & 0x200) != 0;
        if (actionBar != null) {
            if (isViewState) {
                actionBar.setVisibility(View.VISIBLE);
                actionBar.setBottomLineVisible(isLightActionBarBottomLine);
            } else {
                actionBar.setVisibility(View.GONE);
            }
            // Runs whether or not the bar is visible, so a hidden bar still receives the back icon
            // when 0x200 is set.
            actionBar.setSubActionBar(isSubActionBar);
        }

        immersionBar = ImmersionBar.with(this);
        // From API 23 the status bar is made transparent unless the device is reported as
        // unsupported; otherwise it gets a half-transparent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StatusBarUtils.isTransparentUnsupported()) {
            immersionBar.transparentStatusBar();
        } else {
            immersionBar.statusBarColor(com.yy.framework.R.color.color_status_bar_half_transparent);
        }
        immersionBar.statusBarDarkFont(isImmersionBarStyle);
        immersionBar.fitsSystemWindows(isDarkImmersionBar);
        immersionBar.flymeOSStatusBarFontColor(isImmersionBarStyle ? com.yy.framework.R.color.color_666 : com.yy.framework.R.color.color_fff);
        immersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                onKeyboardChange2(isPopup, keyboardHeight);
            }
        });
        // The subclass hook runs after the defaults and before init(), so its changes override
        // them and are applied by that same init call.
        onImmersionBarReady(immersionBar);
        immersionBar.init();
    }

    /**
     * 使权限请求可activity级别执行.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both requests come ahead
        // of super.onCreate and initContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        //固定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The content must exist before ButterKnife.bind below, which looks views up in the
        // inflated hierarchy.
        initContentView();
        if (needEventBus()) {
            Sly.Companion.subscribe(this);
        }
        // Only screens built from a layout id get view binding and bar setup; screens built
        // through createContentView keep the bar's layout defaults.
        if (getLayoutId() > 0) {
            unbinder = ButterKnife.bind(this);
            initImmersionBar();
        }
        // Returning false skips every init hook and finishes the activity at once.
        if (needInitData()) {
            initBundleData(savedInstanceState);
            initData();
            initViews();
            // actionBar is null here when initContentView installed no content.
            onActionBarReady(actionBar);
            if (RuntimeInfo.isDebuggable) {
                new ShakeDetectorWrapper(this, () -> {
                    if (null == envSettingDialog) {
                        envSettingDialog = createEnvSettingDialog();
                    }
                    if (!envSettingDialog.isShowing()) {
                        envSettingDialog.show();
                    }

                    return Unit.INSTANCE;
                });
            }
        } else {
            finish();
        }
    }

    protected void initBundleData(Bundle savedInstanceState) {
    }

    protected boolean needInitData() {
        return true;
    }

    protected void initViews() {

    }

    /**
     * 子类可以覆盖此方法，配置状态条状态.
     */
    protected void onImmersionBarReady(ImmersionBar immersionBar) {

    }

    /**
     * 子类可以覆盖此方法，配置actionbar状态.
     */
    protected void onActionBarReady(AppActionbar actionBar) {

    }

    /**
     * 子类可以实现此方法，以获取键盘显示以及对应的高度.
     */
    public void onKeyboardChange2(boolean isPopup, int keyboardHeight) {
        //子类可扩展
    }

    /**
     * 返回contentview的layoutId.
     *
     * @attention 子类必须实现
     */
    protected abstract int getLayoutId();

    /**
     * 返回contentview的布局view.
     * getLayoutId() <= 0 时才有用，即不想通过layoutId底层创建布局的情况；
     *
     * @return 布局view，默认返回null
     */
    protected View createContentView() {
        return null;
    }

    protected boolean needEventBus() {
        return true;
    }

    /**
     * 非必须实现.
     */
    protected boolean needDataBinding() {
        return false;
    }

    protected void initData() {

    }

    /**
     * Activity销毁.
     */
    protected void closeActivity() {
        finish();
    }

    /**
     * 返回默认的标志.
     */
    protected int getDefaultFlags() {
        // Returns 0x2AA, one default bit from each of the five groups that applyDefaultFlags
        // checks.
        return 0x2 | 0x80 | 0x20 | 0x8 | 0x200;
    }

    /**
     * 每组标志位都未设置时，补上该组的默认值.
     */
    private int applyDefaultFlags(int flags) {
        // Each mask covers a pair of bits forming one group: 0x6, 0x180, 0x60, 0x18 and 0x600. A
        // group gets its default only when neither bit is set, so setting the other bit of a pair,
        // such as 0x4, suppresses that group's default alone.
        if ((flags & 0x6) == 0) {
            flags |= 0x2;
        }
        if ((flags & 0x180) == 0) {
            flags |= 0x80;
        }
        if ((flags & 0x60) == 0) {
            flags |= 0x20;
        }
        if ((flags & 0x18) == 0) {
            flags |= 0x8;
        }
        if ((flags & 0x600) == 0) {
            flags |= 0x200;
        }
        return flags;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sly.Companion.unSubscribe(this);
        if (null != unbinder) {
            unbinder.unbind();
        }
        if (null != immersionBar) {
            immersionBar.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @MessageBinding
    public void onPublishFail(PublishFailMessage failMessage) {
        // A failure arriving while the activity is not resumed is logged and dropped, not queued,
        // so only a foreground screen shows the retry dialog.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (null != fragmentManager) {
                RetryDialog retryDialog = new RetryDialog();
                // Choosing retry posts a RetryPublishMessage on the bus rather than retrying here;
                // the error text, error code and video path come from the failure message.
                retryDialog.showWithFlag(fragmentManager, () -> Sly.Companion.postMessage(new RetryPublishMessage()),
                        RuntimeInfo.sAppContext.getString(com.yy.framework.R.string.publish_error_title),
                        RuntimeInfo.sAppContext.getString(com.yy.framework.R.string.publish_error_btn), true,
                        failMessage.getErrorMessage(), 2, failMessage.getErrorCode(), failMessage.getVideoPath());
            } else {
                KLog.error(TAG, "onReceiveVideoShareMessage()-> getSupportFragmentManager() returns null");
            }
        } else {
            KLog.error(TAG, "onReceiveVideoShareMessage()-> activity is not at least resume");
        }
    }

    @MessageBinding
    public void onReceiveVideoShareMessage(VideoShareMessage videoShareMessage) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (null != fragmentManager) {
                // The share service is looked up for each message; if none is registered, the
                // share is skipped with an error log.
                IShareService shareService = Axis.INSTANCE.getService(IShareService.class);
                if (shareService != null) {
                    shareService.showVideoShareDialog(fragmentManager, videoShareMessage.getVideoUrl(),
                            getString(com.yy.framework.R.string.publish_success_share_text),
                            videoShareMessage.getCoverUrl(), videoShareMessage.getTitle(),
                            videoShareMessage.getResId(), videoShareMessage.getVideoPath(),
                            videoShareMessage.getDuration(), videoShareMessage.getWidth(),
                            videoShareMessage.getHeight(), videoShareMessage.getUid(),
                            videoShareMessage.getWatermarkPath(), videoShareMessage.source);
                } else {
                    KLog.error(TAG, "onReceiveVideoShareMessage()-> IShareService is null");
                }
            } else {
                KLog.error(TAG, "onReceiveVideoShareMessage()-> getSupportFragmentManager() returns null");
            }
        } else {
            KLog.error(TAG, "onReceiveVideoShareMessage()-> activity is not at least resume");
        }
    }

    /**
     * Activity的权限请求结果回调，请注意：如不同业务场景需要在请求结果返回进行特殊处理，子类请覆写.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 通知回调，可通过{@link Environment#registerNotification(String, INotify)}注册.
     */
    @Override
    public void onNotify(Notification2 notification) {

    }
}
