/*
 * A settings screen built through the base activity's initViews, initData and bindListeners hooks.
 * initData reads the manager's stored state into four switches, and listeners are attached only in
 * bindListeners. The master switch writes its preference, tells FloatWindowManager, and starts or
 * stops the service directly. The three per-app switches instead send an action intent to
 * FloatWindowService. Two rows open the system permission requests through the manager.
 */
package com.duowan.bi.me;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.floatwindow.FloatWindowService;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * Float window settings: the float window itself on or off, over which apps it shows (all, WeChat,
 * QQ), and the two system permissions it needs (drawing over other apps, usage access to know the
 * app in front).
 */
public class FloatWinSettingActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private CompoundButton enableSwitch;
    private CompoundButton allSwitch;
    private CompoundButton wxSwitch;
    private CompoundButton qqSwitch;
    private View overlayPermissionView;
    private View usagePermissionView;

    @Override
    public boolean initViews() {
        setContentView(R.layout.float_win_setting_activity);
        setTitleText("悬浮窗设置");
        enableSwitch = findViewById(R.id.fw_enable_switch);
        allSwitch = findViewById(R.id.fw_all_switch);
        wxSwitch = findViewById(R.id.fw_wx_switch);
        qqSwitch = findViewById(R.id.fw_qq_switch);
        overlayPermissionView = findViewById(R.id.fw_overlay_permission_layout);
        usagePermissionView = findViewById(R.id.fw_usage_permission_layout);
        return true;
    }

    @Override
    public void initData() {
        FloatWindowManager manager = FloatWindowManager.instance;
        // Shown on only when the manager is enabled and the tips layout was shown. An enabled
        // window whose tips were never shown therefore appears off.
        enableSwitch.setChecked(manager.isEnable() && manager.hadShowFloatWinTipsLayout());
        allSwitch.setChecked(manager.getAllSwitchState());
        wxSwitch.setChecked(manager.getWXSwitchState());
        qqSwitch.setChecked(manager.getQQSwitchState());
        // Greys out the per-app switches to match the master state just loaded.
        updateAppSwitches();
    }

    @Override
    public void bindListeners() {
        enableSwitch.setOnCheckedChangeListener(this);
        allSwitch.setOnCheckedChangeListener(this);
        wxSwitch.setOnCheckedChangeListener(this);
        qqSwitch.setOnCheckedChangeListener(this);
        overlayPermissionView.setOnClickListener(this);
        usagePermissionView.setOnClickListener(this);
    }

    @Override
    public int getPageId() {
        return 4;
    }

    /**
     * The per-app switches count only while the float window is on.
     */
    private void updateAppSwitches() {
        // Reads the switch rather than the manager, so it reflects a value that has just been
        // toggled.
        boolean enabled = enableSwitch.isChecked();
        allSwitch.setEnabled(enabled);
        wxSwitch.setEnabled(enabled);
        qqSwitch.setEnabled(enabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == enableSwitch) {
            // The preference is written before the manager and the service change.
            PrefUtil.putBoolean(R.string.pref_key_float_win_enable, isChecked);
            FloatWindowManager.instance.setEnable(isChecked);
            if (isChecked) {
                // The app starts the float window only once its tips were seen.
                PrefUtil.putBoolean(R.string.pref_key_open_dt_float_win_tips_b, true);
                FloatWindowService.startFloatWindow(this);
            } else {
                FloatWindowService.stopFloatWindow(this);
            }
            // Runs after start or stop, so the per-app switches follow the new master state.
            updateAppSwitches();
        } else if (buttonView == allSwitch) {
            // Each per-app switch maps to an ON or OFF action. The activity keeps no state of its
            // own for these switches.
            sendSwitch(isChecked ? FloatWindowService.ACTION_SWITCH_ALL_ON : FloatWindowService.ACTION_SWITCH_ALL_OFF);
        } else if (buttonView == wxSwitch) {
            sendSwitch(isChecked ? FloatWindowService.ACTION_SWITCH_WX_ON : FloatWindowService.ACTION_SWITCH_WX_OFF);
        } else if (buttonView == qqSwitch) {
            sendSwitch(isChecked ? FloatWindowService.ACTION_SWITCH_QQ_ON : FloatWindowService.ACTION_SWITCH_QQ_OFF);
        }
    }

    /**
     * The service keeps the switch (and persists it).
     */
    private void sendSwitch(String action) {
        // An explicit intent to the service. startService delivers the action to a running
        // instance or creates one.
        Intent intent = new Intent(this, FloatWindowService.class);
        intent.setAction(action);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, since this listener is set only on these two views.
        if (v == overlayPermissionView) {
            FloatWindowManager.requestAlertWindowPermission(this);
        } else if (v == usagePermissionView) {
            FloatWindowManager.requestTopAppPermission(this);
        }
    }
}
