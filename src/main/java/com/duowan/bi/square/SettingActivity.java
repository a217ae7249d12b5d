/*
 * Settings screen that shows the cached user's QQ number and phone number. It has rows that open
 * ModifyQQActivity and ModifyPhoneNumActivity, and a logout button. The values are read from
 * UserModel again in every onResume, so returning from an edit screen shows whatever the profile
 * now holds. If the user is not logged in, or the profile or its base info is missing, the screen
 * finishes and LoginChecker opens the login flow.
 */
package com.duowan.bi.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.LoginChecker;
import com.duowan.bi.view.ActionSheetDialog;
import com.duowan.bi.wup.ZB.UserProfile;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView qqNumTv;
    private TextView phoneNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.square_setting_activity);
        qqNumTv = findView(R.id.qqnum_tv);
        phoneNumTv = findView(R.id.phonenum_tv);
        return true;
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.qq_rl).setOnClickListener(this);
        findViewById(R.id.phone_rl).setOnClickListener(this);
        findViewById(R.id.exit_login_btn).setOnClickListener(this);

    }

    @Override
    public void initData() {
        setTitleText("设置");
        final UserProfile userProfile = UserModel.getUserProfile();
        // finish() only schedules the close. The code after it still runs, and toLogin starts the
        // login screen from this activity.
        if (userProfile == null || userProfile.tBase == null) {
            finish();
            LoginChecker.toLogin(SettingActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qq_rl:
                startActivity(new Intent(SettingActivity.this, ModifyQQActivity.class));
                break;
            case R.id.phone_rl:
                startActivity(new Intent(SettingActivity.this, ModifyPhoneNumActivity.class));
                break;
            case R.id.exit_login_btn:
                // Shows an action sheet with one "log out" item under a confirmation tip. What the
                // choice does is left to ExitLoginListener.
                new ActionSheetDialog(this).setTips("确定退出吗？").addItem("退出登录").setOnItemClickListener(new ExitLoginListener(this)).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including after the edit screens close, so the
        // displayed values stay in step with UserModel.
        if (UserModel.isLogined()) {
            final UserProfile userProfile = UserModel.getUserProfile();
            if (userProfile.tBase != null) {
                // A QQ value of 0 or below is shown as a blank field rather than as a number.
                if (userProfile.tBase.lQQ > 0) {
                    qqNumTv.setText(String.valueOf(userProfile.tBase.lQQ));
                }else {
                    qqNumTv.setText("");
                }
                // Concatenating with an empty string turns the value into text. Unlike the edit
                // screen, a stored "0" is shown here as is.
                phoneNumTv.setText(userProfile.tBase.sPhone + "");
            }
        } else {
            finish();
            LoginChecker.toLogin(SettingActivity.this);
        }
        super.onResume();
    }

}
