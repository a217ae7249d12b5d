/*
 * Shared base for the app's activities. onCreate is a template: initViews runs first, and only if
 * it returns true is the activity registered with AppContextHolder and initData and bindListeners
 * called; otherwise it finishes. The setContentView overrides wrap the page in base_activity with
 * a title bar from getTitleBarLayoutId, bind that bar's ITitleBar views to one click listener, and
 * apply the ImmersionBar status-bar style. Requests are keyed by hashCode so that onDestroy can
 * cancel ProtoRequest calls. The class also tracks resumed and destroyed flags, reports pause and
 * resume to the statistics clients, and can relaunch the main activity when leaving the last page.
 */
package com.duowan.bi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.Unbinder;

import com.bigger.share.ShareManager;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.proto.request.TabStatReporter;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.LoadingDialog3;
import com.duowan.bi.view.titlebar.ITitleBar;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.dralavo.commonutil.util.ViewUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Read by canReturnToMain and cleared by returnToMain once it has launched the main activity.
     */
    public static boolean returnToMainPending = false;

    // 仅剩当前一个页面且不是首页时，才需要回到首页
    private static boolean canReturnToMain() {
        // Example: with the flag set, one registered activity, and a non-main page on top, this
        // gives true; if the top page is MAIN_ACTIVITY or a second activity is open, it gives
        // false.
        return BaseActivity.returnToMainPending
                && AppContextHolder.getActivityCount() == 1
                && AppContextHolder.getTopActivity() != null
                && !AppContextHolder.getTopActivity().getClass().getName().equals(AppContextHolder.MAIN_ACTIVITY);
    }

    private View titleBarView;
    private ImageView backImageView;
    private TextView titleView;
    private ImageView rightImageView;
    private TextView rightTextView;
    protected Unbinder unbinder;
    public LoadingDialog3 loadingDialog;

    private boolean destroyed = false;
    private boolean resumed = false;

    /**
     * One listener is shared by the back, right-image and right-text views; it dispatches by view
     * identity to hooks that subclasses can override.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backImageView) {
                onBackClicked();
            } else if (v == rightImageView) {
                onClickRightImage(v);
            } else if (v == rightTextView) {
                onRightTextClick();
            }
        }
    };

    protected ImmersionBar immersionBar;
    /**
     * When true, onPause and onResume report getPageId to TabStatReporter.
     */
    private boolean pageStatsEnabled = true;

    /**
     * Does nothing without a title-bar layout. Otherwise it checks the inflated root and then only
     * its direct children; the first child that implements ITitleBar wins and also replaces
     * titleBarView.
     */
    private void bindTitleBar() {
        if (getTitleBarLayoutId() <= 0) return;
        ITitleBar titleBar = null;
        // 首先判断titleBarLayoutId对应的layout是否是一个ITitleBar的实现
        if (titleBarView instanceof ITitleBar) {
            titleBar = (ITitleBar) titleBarView;
        }
        // 其次 判断其子view是否有是一个ITitleBar的实现
        else if (titleBarView instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) titleBarView;
            for(int i=0; i<vg.getChildCount(); i++){
                View childView = vg.getChildAt(i);
                if(childView instanceof ITitleBar){
                    titleBarView = childView;
                    titleBar = (ITitleBar)titleBarView;
                    break;
                }
            }
        }

        // Fails fast when neither the root nor any direct child implements ITitleBar.
        if (titleBar == null) {
            throw new RuntimeException("自定义的TitleBar 需要实现ITitleBar接口！");
        }

        backImageView = titleBar.backImageView();
        titleView = titleBar.titleView();
        rightTextView = titleBar.rightTextView();
        rightImageView = titleBar.rightImageView();

        // ITitleBar may return null for any of the views; those are skipped, and the show and set
        // helpers check for null too.
        if (backImageView != null) {
            backImageView.setOnClickListener(clickListener);
        }
        if (rightImageView != null) {
            rightImageView.setOnClickListener(clickListener);
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(clickListener);
        }
    }

    private void initImmersionBar() {
        // Configures a white status bar with dark font, but init is applied only when
        // isImmersionEnabled agrees. The field is still set either way, so setStatusBarStyle and
        // onDestroy can use it.
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(android.R.color.white);
        immersionBar.statusBarDarkFont(true);
        immersionBar.fitsSystemWindows(true);
        immersionBar.flymeOSStatusBarFontColor(R.color.titleBarTextColor);
        if (isImmersionEnabled(immersionBar)) {
            immersionBar.init();
        }
    }

    protected boolean isImmersionEnabled(ImmersionBar immersionBar) {
        return true;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Requires a bound title bar whose back view is not null; otherwise this throws
     * NullPointerException.
     */
    public void hideBackButton(){
        backImageView.setVisibility(View.GONE);
    }

    public abstract int getPageId();

    public void bindListeners() {}

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isPageResumed() {
        // True only between onResume and the next onPause or onStop.
        return resumed;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public abstract boolean initViews();

    public void initData() {}

    public void onRightTextClick() {}

    public void onClickRightImage(View rightImage){}

    protected boolean isShareEnabled() {
        return false;
    }

    public void showLoading() {
        // Creates one dialog lazily and reuses it for showLoading and showLoadingText until
        // onDestroy releases it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(this);
        }
        loadingDialog.show();
    }

    /**
     * Subclasses return zero or less to have no title bar; setTitleText and setTitle then throw.
     */
    protected int getTitleBarLayoutId() {
        return R.layout.titlebar_overflow_layout;
    }

    protected View getTitleBarView() {
        return this.titleBarView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        // Unchecked cast; a wrong type parameter fails with ClassCastException where the result is
        // used, not here.
        return (T) findViewById(viewId);
    }

    /**
     * Sets the content with the title bar (as setContentView does), or without it.
     */
    protected void setContentLayout(@LayoutRes int layoutResID, boolean withTitleBar) {
        if (withTitleBar) {
            setContentView(layoutResID);
        } else {
            // This branch skips this class's setContentView override, so no title bar is bound and
            // titleView stays null.
            super.setContentView(layoutResID);
            initImmersionBar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to ShareManager only when a subclass turns sharing on.
        if (isShareEnabled()) {
            ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // 通过反射调用 FragmentManager.noteStateNotSaved()
        try {
            FragmentManager fm = getSupportFragmentManager();
            // getMethod finds only public methods; any reflection failure is printed and ignored,
            // so the back press still goes ahead.
            Method method = fm.getClass().getMethod("noteStateNotSaved");
            method.invoke(fm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before super.onBackPressed, while this activity is still registered, so
        // canReturnToMain's count of 1 matches the last remaining page.
        returnToMain(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Must come before any content is set, which happens inside initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (initViews()) {
            AppContextHolder.addActivity(this);
            initData();
            bindListeners();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so isDestroyed and isPageResumed already report the closing state during the
        // rest of teardown.
        resumed = false;
        destroyed = true;
        // Cancels ProtoRequest calls created through sendRequest, which use this same hashCode.
        ProtoRequest.cancel(hashCode());
        AppContextHolder.removeActivity(this);
        if(loadingDialog!=null) {
            loadingDialog.release();
            loadingDialog = null;
        }

        if (unbinder != null) {
            unbinder.unbind();
        }
        if (immersionBar != null){
            immersionBar.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if(pageStatsEnabled) {
            TabStatReporter.reportPause(getPageId());
        }

        MobclickAgent.onPause(this);
        HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if(pageStatsEnabled) {

            TabStatReporter.reportResume(getPageId());
        }

        MobclickAgent.onResume(this);
        HiidoSDK.instance().onResume(CommonUtils.getHiidoUid(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    public static void returnToMain(Context context) {
        if (BaseActivity.canReturnToMain()) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            // Clearing the flag afterwards makes the relaunch happen once per setting.
            Intent mainIntent = new Intent().setClassName(context, AppContextHolder.MAIN_ACTIVITY);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
            BaseActivity.returnToMainPending = false;
        }
    }

    /**
     * The right image and the right text are shown one at a time; the returned view may be null.
     */
    public ImageView showRightImage(int resId) {
        if (rightImageView != null) {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(resId);
        }
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
        }
        return rightImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setRightTextColor(int color) {
        if (rightTextView != null) {
            rightTextView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Goes through setTitleText, so it throws when there is no title-bar layout.
        setTitleText(getString(resId));
    }

    public void showLoadingText(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(this);
        }
        loadingDialog.showWithText(text);
    }


    private void wrapContent(View content) {
        // base_activity supplies base_root and base_content_container. The title bar is inflated
        // against root without attaching, then added at index 0 so it sits before the content
        // container.
        super.setContentView(R.layout.base_activity);
        ViewGroup root = (ViewGroup) findViewById(R.id.base_root);
        FrameLayout contentView = (FrameLayout) findViewById(R.id.base_content_container);
        titleBarView = LayoutInflater.from(this).inflate(getTitleBarLayoutId(), root, false);
        root.addView(titleBarView, 0);
        contentView.addView(content);
    }

    protected void onBackClicked() {
        // Hides the soft keyboard and finishes directly, without going through onBackPressed or
        // returnToMain.
        ViewUtil.hideSoftInput(this);
        finish();
    }

    public TextView setTitleText(String text) {
        // Otherwise returns titleView, which is null when no ITitleBar title view is bound.
        if (getTitleBarLayoutId() <= 0) throw new RuntimeException("必须调用titleBarLayout() 方法设置titleBar的布局，且布局对象需要实现 ITitleBar 接口");
        if (titleView != null) {
            titleView.setText(text);
        }
        return titleView;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (getTitleBarLayoutId() > 0) {
            wrapContent(LayoutInflater.from(this).inflate(layoutResID, null));
            bindTitleBar();
            initImmersionBar();
        } else {
            super.setContentView(layoutResID);
            bindTitleBar();
            initImmersionBar();
        }
    }

    @Override
    public void setContentView(View view) {
        if (getTitleBarLayoutId() > 0) {
            wrapContent(view);
            bindTitleBar();
            initImmersionBar();
        } else {
            super.setContentView(view);
            bindTitleBar();
            initImmersionBar();
        }
    }

    public void setRightTextClickable(boolean clickable) {
        // Passing false removes the shared listener, so taps on the right text do nothing until it
        // is set again.
        if (rightTextView != null) {
            if (clickable) {
                rightTextView.setOnClickListener(clickListener);
            } else {
                rightTextView.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (getTitleBarLayoutId() > 0) {
            // wrapContent adds the view without params, so they are stored on the view first.
            view.setLayoutParams(params);
            wrapContent(view);
            bindTitleBar();
            initImmersionBar();
        } else {
            super.setContentView(view, params);
            bindTitleBar();
            initImmersionBar();
        }
    }

    public void setBackIcon(int id) {
        if (backImageView != null) {
            backImageView.setImageResource(id);
        }
    }

    public TextView setRightText(String text) {
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(text);
        }

        if (rightImageView != null) {
            rightImageView.setVisibility(View.GONE);
        }
        return rightTextView;
    }

    public void setStatusBarStyle(boolean isStausBarDarkFont, @ColorInt int statusBarColor){
        // Does nothing before setContentView has created immersionBar.
        if (immersionBar != null) {
            immersionBar.statusBarDarkFont(isStausBarDarkFont);
            immersionBar.statusBarColorInt(statusBarColor);
            immersionBar.init();
        }
    }

    protected void sendRequest(ProtoCallback2 callback, CachePolicy policy, ProtoRequest2 request) {
        // Keying by hashCode lets onDestroy cancel this request.
        ProtoRequest.create(hashCode(), request).execute(policy, callback);
    }

    protected void sendRequest(ProtoCallback2 callback, ProtoRequest2 request) {
        ProtoRequest.create(hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
    }

    protected void sendWupRequest(ProtoCallback callback,WupRequest... requests){
      // Uses ONLY_NET by default. Requests are keyed by hashCode, but onDestroy cancels only
      // ProtoRequest calls.
      WupMaster.create(hashCode(), requests).execute(CachePolicy.ONLY_NET, callback);
    }

    protected void sendWupRequest(ProtoCallback callback,CachePolicy policy,WupRequest... requests){
        WupMaster.create(hashCode(), requests).execute(policy, callback);
    }
}
