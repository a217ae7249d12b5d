package com.duowan.bi.me;

import android.content.Intent;
import android.widget.CompoundButton;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.floatwindow.FloatWindowService;
import com.dralavo.commonutil.util.PrefUtil;

/**
 * Settings of the sticker float window: the float window itself, and whether it shows over WeChat
 * and over QQ. The service is told each change.
 */
public class FloatWinSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CompoundButton enableSwitch;
    private CompoundButton wxSwitch;
    private CompoundButton qqSwitch;

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.float_win_setting_activity);
        setTitleText("斗图悬浮球");
        enableSwitch = findView(R.id.fw_enable_switch);
        wxSwitch = findView(R.id.fw_wx_switch);
        qqSwitch = findView(R.id.fw_qq_switch);
        return true;
    }

    @Override
    public void initData() {
        enableSwitch.setChecked(FloatWindowManager.instance.isEnable());
        wxSwitch.setChecked(FloatWindowManager.instance.getWXSwitchState());
        qqSwitch.setChecked(FloatWindowManager.instance.getQQSwitchState());
    }

    @Override
    public void bindListeners() {
        enableSwitch.setOnCheckedChangeListener(this);
        wxSwitch.setOnCheckedChangeListener(this);
        qqSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == enableSwitch) {
            PrefUtil.putBoolean(R.string.pref_key_float_win_enable, isChecked);
            FloatWindowManager.instance.setEnable(isChecked);
            if (isChecked) {
                FloatWindowService.startFloatWindow(this);
            } else {
                FloatWindowService.stopFloatWindow(this);
            }
        } else if (buttonView == wxSwitch) {
            sendSwitch(isChecked ? FloatWindowService.ACTION_SWITCH_WX_ON : FloatWindowService.ACTION_SWITCH_WX_OFF);
        } else if (buttonView == qqSwitch) {
            sendSwitch(isChecked ? FloatWindowService.ACTION_SWITCH_QQ_ON : FloatWindowService.ACTION_SWITCH_QQ_OFF);
        }
        setResult(RESULT_OK);
    }

    private void sendSwitch(String action) {
        startService(new Intent(this, FloatWindowService.class).setAction(action));
    }
}
