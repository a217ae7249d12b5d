/*
 * Second screen of password recovery. The user types the SMS code, and the new password passed in
 * from the previous screen is submitted with it through PhoneLoginApi.submitNewPassword. On
 * success the screen returns RESULT_OK to its caller and closes. A VerifyCodeTimer on the main
 * handler counts down from the moment the data loads. Once the countdown ends, the timer label
 * becomes clickable and asks fetchModifyStrategy for a fresh code, restarting the countdown when
 * that succeeds.
 */
package com.duowan.bi.account.login.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;

public class RetrievePasswordStepTwoActivity extends BaseActivity {
    private EditText codeEdit;
    private VerifyCodeTimer countdownTimer;
    /**
     * Password from the previous screen, sent unchanged to submitNewPassword, which encodes it.
     */
    protected String password;
    protected String phoneNum;
    private TextView submitView;
    private TextView timerView;
    private TextView tipsView;

    /**
     * Opens the screen for a result; the extra keys must match the ones read in initData.
     */
    public static void start(Activity context, int requestCode, String phoneNum, String password) {
        context.startActivityForResult(new Intent(context, RetrievePasswordStepTwoActivity.class).putExtra("ext_phone_num", phoneNum).putExtra("ext_password", password), requestCode);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.register_step_two_activity);
        setTitleText("手机号验证");
        this.codeEdit = (EditText) findViewById(R.id.verify_code_et);
        this.submitView = (TextView) findViewById(R.id.verify_code_tv);
        this.timerView = (TextView) findViewById(R.id.timer_tv);
        this.tipsView = (TextView) findViewById(R.id.verify_code_tips_tv);
        this.submitView.setText("完成");
        return true;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled only while the trimmed code is non-empty, so a code
                // made only of spaces keeps it disabled.
                boolean enable = true;
                if (RetrievePasswordStepTwoActivity.this.codeEdit.getText().toString().trim().length() <= 0) {
                    enable = false;
                }
                RetrievePasswordStepTwoActivity.this.submitView.setEnabled(enable);
                RetrievePasswordStepTwoActivity.this.submitView.setTextColor(Color.parseColor(enable ? "#000000" : "#ffffff"));
            }
        });
        this.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed code is what gets submitted, so surrounding spaces never reach the
                // server.
                if (v.isEnabled()) {
                    RetrievePasswordStepTwoActivity.this.resetPassword(RetrievePasswordStepTwoActivity.this.codeEdit.getText().toString().trim());
                }
            }
        });
        this.timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new code by repeating both steps of fetchModifyStrategy. When the
                // verify step succeeds, this also replaces the stored token that submitNewPassword
                // sends.
                PhoneLoginApi.getInstance().fetchModifyStrategy(RetrievePasswordStepTwoActivity.this.phoneNum, new TaskExecutor.Callback<PhoneLoginApi.Result>() {
                    @Override
                    public void onCallback(PhoneLoginApi.Result result) {
                        RetrievePasswordStepTwoActivity.this.dismissLoading();
                        if (result.code == 0) {
                            ToastUtil.showSuccess("请留意短信");
                            // reset puts the count back at 60 and disables the label before the
                            // timer is posted again.
                            RetrievePasswordStepTwoActivity.this.countdownTimer.reset();
                            TaskExecutor.getMainHandler().post(RetrievePasswordStepTwoActivity.this.countdownTimer);
                        } else if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                            ToastUtil.showError("没有网络，检查网络后重试");
                        } else {
                            ToastUtil.showError(String.format("获取验证码失败(%s)", new Object[]{Integer.valueOf(result.code)}));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        this.phoneNum = getIntent().getStringExtra("ext_phone_num");
        this.password = getIntent().getStringExtra("ext_password");
        // isInputMissing closes the screen only when both values are empty; with just one present,
        // the screen stays open.
        if (isInputMissing(this.phoneNum, this.password)) {
            ToastUtil.showError("手机号和密码必须输入");
            finish();
            return;
        }
        // The hint naming the phone number is shown only when a number was passed in.
        if (!TextUtils.isEmpty(this.phoneNum)) {
            this.tipsView.setText(String.format("已向您的手机号码%s发送了验证码：", new Object[]{this.phoneNum}));
        }
        // Uses timerView, so initViews must have run first. The countdown starts as soon as the
        // data loads, not when a code request succeeds.
        this.countdownTimer = new VerifyCodeTimer(this, this.timerView);
        TaskExecutor.getMainHandler().post(this.countdownTimer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.countdownTimer != null) {
            // Removing the pending post keeps the countdown from ticking after the screen is gone;
            // the timer also checks isDestroyed itself.
            TaskExecutor.getMainHandler().removeCallbacks(this.countdownTimer);
        }
    }

    /**
     * True only when both are empty; for example, a phone number with an empty password gives
     * false.
     */
    protected boolean isInputMissing(String phoneNum, String password) {
        return TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(password);
    }

    private void resetPassword(String code) {
        PhoneLoginApi.getInstance().submitNewPassword(code, this.password, new TaskExecutor.Callback<PhoneLoginApi.Result>() {
            @Override
            public void onCallback(PhoneLoginApi.Result result) {
                // Maps server codes to toasts. 0 closes the screen with RESULT_OK, and the three
                // listed codes get their own messages. Anything else, including the -1 of a failed
                // request, shows either a no-network message or a generic failure that includes
                // the code.
                switch (result.code) {
                    case 0:
                        ToastUtil.showSuccess("密码修改成功");
                        RetrievePasswordStepTwoActivity.this.setResult(RESULT_OK);
                        RetrievePasswordStepTwoActivity.this.finish();
                        return;
                    case 1170012:
                    case 1170099:
                        ToastUtil.showError("验证码错误");
                        return;
                    case 1170023:
                        ToastUtil.showError("验证码已经失效");
                        return;
                    default:
                        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                            ToastUtil.showError("没有网络，检查网络后重试");
                            return;
                        } else {
                            ToastUtil.showError(String.format("修改密码失败(%s)", new Object[]{Integer.valueOf(result.code)}));
                            return;
                        }
                }
            }
        });
    }
}
