/*
 * First step of password recovery: takes a phone number and a new password and checks both
 * locally. It then asks PhoneLoginApi.fetchModifyStrategy to send an SMS code, and on success
 * opens RetrievePasswordStepTwoActivity with request code 4. The next button's enabled state and
 * text color follow whether both fields hold non-blank text. A RESULT_OK for request 4 closes this
 * page too.
 */
package com.duowan.bi.account.login.phone;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetrievePasswordStepOneActivity extends BaseActivity {

    protected EditText phoneEt;
    protected EditText pwdEt;
    protected TextView nextTv;

    /**
     * Allows letters, digits and underscore only, 6 to 16 characters, anchored at both ends so
     * find() must match the whole string.
     */
    private final Pattern passwordPattern = Pattern.compile("^[a-zA-Z_\\d]{6,16}$");

    /**
     * Any string Long.parseLong accepts counts as all digits, including one with a leading sign
     * such as "-12345". checkPassword tests the length first, and 6 to 16 digits always fit in a
     * long.
     */
    private boolean isAllDigits(String str) {
        boolean success = true;

        try {
            Long.parseLong(str);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        // A 1 followed by exactly ten more digits, eleven in all; the anchors make find() a full
        // match.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phone);

        return m.find();
    }

    private boolean isValidPassword(String pwd) {
        if (null == pwd || pwd.length() == 0) {
            return false;
        }

        Matcher m = passwordPattern.matcher(pwd);

        return m.find();
    }

    @Override
    public int getPageId() {
        return 0;
    }

    private void watchInputs() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = true;

                // Only checks that both fields hold non-blank text; the real validation waits for
                // the click.
                if (phoneEt.getText().toString().trim().length() <= 0 || pwdEt.getText().toString().trim().length() <= 0) {
                    enable = false;
                }

                nextTv.setEnabled(enable);
                // Enabled shows black text, disabled shows white.
                nextTv.setTextColor(Color.parseColor(enable ? "#000000" : "#ffffff"));
            }
        };

        phoneEt.addTextChangedListener(watcher);
        pwdEt.addTextChangedListener(watcher);
    }

    private void bindNextButton() {
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString().trim();

                if (!isValidPhone(phone)) {
                    ToastUtil.showError("请正确输入手机号码");
                    return;
                }

                String pwd = pwdEt.getText().toString().trim();

                if (!checkPassword(pwd)) {
                    return;
                }

                showLoading();
                sendSmsCode(phone, pwd);
            }
        });
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        watchInputs();
        bindNextButton();
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.register_step_one_activity);
        setTitleText("忘记密码");
        phoneEt = findViewById(R.id.register_phone_num_et);
        pwdEt = findViewById(R.id.register_pwd_et);
        nextTv = findViewById(R.id.register_tv);
        nextTv.setText("下一步");

        // The second setInputType replaces the first, leaving a text password field.
        pwdEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        return true;
    }

    @Override
    public void initData() {
        super.initData();
        String phone = getIntent().getStringExtra("phone_num");
        // Prefills the phone number passed in and places the cursor after it.
        if (!TextUtils.isEmpty(phone)) {
            phoneEt.setText(phone);
            phoneEt.setSelection(phone.length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4 is the request code passed to step two in sendSmsCode, so a completed step two also
        // closes this page.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void sendSmsCode(final String phone, final String pwd) {
        PhoneLoginApi.getInstance().fetchModifyStrategy(phone, new TaskExecutor.Callback<PhoneLoginApi.Result>() {
            @Override
            public void onCallback(PhoneLoginApi.Result result) {
                // Dismissed first, so every result code clears the loading shown by the click
                // handler.
                dismissLoading();
                // Code 0 moves to step two with the phone and password, and 1170099 and 12456 get
                // fixed messages. Any other code reports no network when NetUtils sees none,
                // otherwise it shows the code itself, e.g. "detection failed (7)".
                switch (result.code) {
                    case 1170099:
                        ToastUtil.showError("获取短信验证码失败，稍后重试");
                        break;
                    case 0:
                        ToastUtil.showSuccess("已发送短信验证码");
                        RetrievePasswordStepTwoActivity.start(RetrievePasswordStepOneActivity.this, 4, phone, pwd);
                        break;
                    case 12456:
                        ToastUtil.showError("该手机号码未注册");
                        break;
                    default:
                        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                            ToastUtil.showError("没有网络，检查网络后重试");
                        } else {
                            ToastUtil.showError(String.format("检测失败(%s)", result.code));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Checks run in order and only the first failure is shown: length 6 to 16, then not purely
     * numeric, then allowed characters. For example "abc12" fails the length check, "123456" fails
     * as all digits and "abc12!" fails the pattern.
     */
    private boolean checkPassword(String pwd) {

        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showError("密码长度不正确");
            return false;
        }

        if (isAllDigits(pwd)) {
            ToastUtil.showError("密码不能为纯数字");
            return false;
        }

        if (!isValidPassword(pwd)) {
            ToastUtil.showError("密码不能包含特殊字符");
            return false;
        }

        return true;
    }
}
