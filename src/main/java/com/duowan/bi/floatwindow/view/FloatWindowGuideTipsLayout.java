/*
 * This guide overlay holds three panels: a prompt to open float-window permission, a prompt to
 * open usage-stats permission, and a confirmation for closing the float window. Every button
 * routes through onClick. Most prompt buttons record in preferences that the tip was shown, hide
 * the overlay, and start the float window service, but only when FloatWindowManager reports it
 * enabled. Settings screens open only after setActivityIns has supplied an Activity, since they
 * are started for result with request code 1. The two close-panel buttons do not hide anything
 * themselves: they pass 0 or 1 to the OnCloseFWBtnClickListener.
 */
package com.duowan.bi.floatwindow.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.floatwindow.FloatWindowService;
import com.duowan.bi.me.FloatWinSettingActivity;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.android.AndroidUtil;
import com.dralavo.commonutil.system.SafeCenterUtil;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.dralavo.commonutil.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 打开横幅权限引导的布局
 */

public class FloatWindowGuideTipsLayout extends RelativeLayout implements View.OnClickListener{
    /**
     * Buttons of the open-permission panel. Their visibility, set by the inflated layout or
     * elsewhere, decides in onClick whether tapping one option should also close the overlay.
     */
    private TextView openConfirmButton;
    private TextView openPermissionButton;
    private TextView usageStatsButton;
    private ImageView closeTipsButton;

    private View gotoUsageStatsButton;
    private View cancelUsageStatsButton;

    //  用于关闭横幅界面的布局
    private LinearLayout closeFloatLayout;

    private View closeFwButton;
    private View cancelCloseFwButton;


    /**
     * Null until setActivityIns runs. While it is null, every path that would start
     * FloatWinSettingActivity is skipped.
     */
    private Activity activity;

    private OnCloseFWBtnClickListener closeListener;



    public FloatWindowGuideTipsLayout(Context context) {
        this(context, null);
    }

    public FloatWindowGuideTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.float_window_guide_tips_layout, this);
        // initViews must run first, because bindClicks dereferences the fields it fills.
        initViews();
        bindClicks();
    }

    private void initViews() {
        //提示开启权限布局
        RelativeLayout openFloatLayout = findViewById(R.id.open_float_window_layout);
        openConfirmButton = (TextView) findViewById(R.id.open_float_win_confirm_btn);
        openPermissionButton = (TextView) findViewById(R.id.btn_open_float_window_permission);
        usageStatsButton = (TextView) findViewById(R.id.btn_open_usage_stats_permission);
        closeTipsButton = (ImageView) findViewById(R.id.btn_close_tips_card);
        TextView tips1TextView = findViewById(R.id.open_float_tips1_tv);
        TextView tips2TextView = findViewById(R.id.open_float_tips2_tv);

        //提示打开usageStats权限
        LinearLayout usageStatsLayout = findViewById(R.id.open_usage_stats_permission_layout);
        cancelUsageStatsButton = findViewById(R.id.btn_cancel_set_usage_stats_permission);
        gotoUsageStatsButton = findViewById(R.id.btn_goto_set_usage_stats_permission);


        //关闭横幅布局
        closeFloatLayout = (LinearLayout) findViewById(R.id.close_float_win_layout);
        closeFwButton = findViewById(R.id.btn_close_fw);
        cancelCloseFwButton = findViewById(R.id.btn_cancle_close_fw);


    }

    private void bindClicks(){
        openConfirmButton.setOnClickListener(this);
        openPermissionButton.setOnClickListener(this);
        usageStatsButton.setOnClickListener(this);
        closeTipsButton.setOnClickListener(this);

        gotoUsageStatsButton.setOnClickListener(this);
        cancelUsageStatsButton.setOnClickListener(this);

        closeFwButton.setOnClickListener(this);
        cancelCloseFwButton.setOnClickListener(this);

    }

    /**
     * 记录提示已经显示，下次不会再显示此提示浮层
     */
    private void markTipsShown(){
        // 记录：提示已经显示，下次不会再显示此提示浮层
        PrefUtil.putBoolean(R.string.pref_key_open_dt_float_win_tips_b, true);
    }

    /**
     * Hiding comes first. The service starts only if the manager is enabled, so a disabled float
     * window is left off.
     */
    private void hideAndStartService(){
        this.setVisibility(GONE);

        if(FloatWindowManager.instance.isEnable()) {
            FloatWindowService.startFloatWindow(getContext());
        }
    }

    /**
     * 检查手机权限.如果没有，则跳转到对应手机的安全中心
     */
    private boolean checkPhonePermission(){
        // OPPO and VIVO both try to open the phone's safe center and show the same error toast if
        // it fails, returning whether it opened. Xiaomi opens its permission settings and returns
        // true. Every other phone type returns true and does nothing.
        AndroidUtil.PhoneType phoneType = AndroidUtil.getPhoneType();
        switch (phoneType) {
            case OPPO:
                boolean isSuc = SafeCenterUtil.openSafeCenter(getContext());
                if (!isSuc) {
                    ToastUtil.showToast(R.string.open_oppo_safe_center_error);
                }

                return isSuc;
            case VIVO:
                //都使用default的方式跳转
                isSuc = SafeCenterUtil.openSafeCenter(getContext());
                if (!isSuc) {
                    ToastUtil.showToast(R.string.open_oppo_safe_center_error);
                }
                return isSuc;
            case XIAOMI:
                XiaomiPermissionUtil.openPermissionSettings(getContext());
                return true;
            default:
                return true;
        }
    }

    /**
     * On Xiaomi it goes straight to FloatWinSettingActivity. Elsewhere it asks FloatWindowManager
     * for the top-app permission and falls back to that same activity if the request throws. Both
     * launches use request code 1.
     */
    private void openFloatWindowSetting(){

        if(activity != null) {
            if (isXiaomiPhone()) {
                Intent intentSetting = new Intent(getContext(), FloatWinSettingActivity.class);
                activity.startActivityForResult(intentSetting, 1);
            } else {
                try {
                    FloatWindowManager.requestTopAppPermission(activity);
                } catch (Exception e) {
                    e.printStackTrace();

                    Intent intent = new Intent(getContext(), FloatWinSettingActivity.class);
                    activity.startActivityForResult(intent, 1);
                }
            }
        }
    }

    boolean isXiaomiPhone() {
        return AndroidUtil.getPhoneType() == AndroidUtil.PhoneType.XIAOMI;
    }


    /**
     * Shows the overlay and the close panel. The visibility of the other panels is left as it was.
     */
    public void showGuide(){
        this.setVisibility(VISIBLE);
        closeFloatLayout.setVisibility(VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Confirm marks the tip, hides the overlay and maybe starts the service. On Xiaomi, if an
        // Activity is set, it then also opens the settings screen.
        if(v == openConfirmButton) {//确定按钮点击
            markTipsShown();

            hideAndStartService();

            if (AndroidUtil.getPhoneType() == AndroidUtil.PhoneType.XIAOMI) {
                if(activity != null) {
                    Intent intentSetting = new Intent(getContext(), FloatWinSettingActivity.class);
                    activity.startActivityForResult(intentSetting, 1);
                }
            }
        } else if(v == openPermissionButton) {//选项一按钮点击

            markTipsShown();

            // The boolean result is not read here, so a failed safe-center launch shows only the
            // toast.
            checkPhonePermission();

            // The overlay closes only when this is the last option left, meaning the other two
            // buttons are GONE. Otherwise it stays so the user can still tap the remaining
            // options.
            if (usageStatsButton.getVisibility() == GONE && openConfirmButton.getVisibility() == GONE) {
                hideAndStartService();
            }

        } else if(v == usageStatsButton) {//选项二按钮点击

            markTipsShown();

            openFloatWindowSetting();

            // Same rule as for option one: the overlay closes only when the other two buttons are
            // GONE.
            if (openPermissionButton.getVisibility() == GONE && openConfirmButton.getVisibility() == GONE) {
                hideAndStartService();
            }
        } else if(v == closeTipsButton) {
            markTipsShown();

            hideAndStartService();
        } else if(v == gotoUsageStatsButton) {
            MobclickAgent.onEvent(activity, "floatWinTipSetPermissionClick");
            openFloatWindowSetting();

            hideAndStartService();
        } else if(v == cancelUsageStatsButton) {
            StatisticsUtil2.onEvent(getContext(), "floatWinTipCancelSetPermissionClick");
            hideAndStartService();
        }else if(v == closeFwButton){
            if(closeListener != null){
                closeListener.buttonClick(0);
            }
        }else if(v == cancelCloseFwButton){
            if(closeListener != null){
                closeListener.buttonClick(1);
            }
        }
    }

    public void setActivityIns(Activity activity) {
        this.activity = activity;
    }

    public void  setOnCloseFWBtnClickListener(OnCloseFWBtnClickListener listener){
        this.closeListener = listener;
    }

    /**
     * Mode 0 comes from the close button and 1 from the cancel button.
     */
    public interface OnCloseFWBtnClickListener{
        void buttonClick(int mode);
    }

}
