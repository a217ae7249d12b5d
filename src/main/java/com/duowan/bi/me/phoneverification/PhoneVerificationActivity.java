/*
 * Binds a phone number to the signed-in profile in two steps that must run in order. First,
 * requestCode asks the login SDK to text a code to the typed number; on success it records that
 * number in codePhone and starts a one-minute resend countdown. Second, submit accepts only that
 * same number with a non-empty code and sends a profile-modification request carrying the new
 * phone. SDK callbacks move to the UI thread before touching views, and a successful reply updates
 * the saved profile and a pref flag before the screen closes.
 */
package com.duowan.bi.me.phoneverification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.EModUserInfo;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.dralavo.commonutil.util.PrefUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.yy.platform.loginlite.IGetCodeCallback;
import com.yy.platform.loginlite.NextVerify;

/**
 * Binds a phone number to the signed-in account: an SMS code is sent to the number, and once the
 * code is filled in the number is written to the user's profile.
 */
public class PhoneVerificationActivity extends BaseActivity implements View.OnClickListener {
    private static final int SMS_BUSI_TYPE = 2;
    /**
     * Resend wait in milliseconds, counted down in one-second ticks.
     */
    private static final long COUNT_DOWN_MS = 60 * 1000L;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private View submitView;
    private CountDownTimer countDownTimer;
    /**
     * The number a code was sent to; only it can be bound.
     */
    private String codePhone;

    public static void start(Context context) {
        // Signed-out callers go to sign-in instead, so the screen opens only with an account.
        if (!UserModel.isLogined()) {
            ImageViewerLauncher.toLogin(context);
            return;
        }
        Intent intent = new Intent(context, PhoneVerificationActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity) {
        start(activity);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.phone_verification_activity);
        setTitleText("绑定手机号");
        phoneEdit = findViewById(R.id.phone_et);
        codeEdit = findViewById(R.id.code_et);
        getCodeView = findViewById(R.id.get_code_tv);
        submitView = findViewById(R.id.submit_btn);
        return true;
    }

    @Override
    public void bindListeners() {
        getCodeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeView) {
            requestCode();
        } else if (v == submitView) {
            submit();
        }
    }

    private static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit: a 1 followed by exactly ten digits, eleven in
        // all. Inner spaces, a leading + or a twelfth digit all fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    private void requestCode() {
        final String phone = phoneEdit.getText().toString().trim();
        if (!isPhoneNumber(phone)) {
            ToastUtil.showInfo("请输入正确的手机号");
            return;
        }
        // The button stays disabled until the countdown ends or the request fails, which prevents
        // overlapping requests.
        getCodeView.setEnabled(false);
        LoginUDBClient.Companion.getInstance().getSmsCodeByType(phone, SMS_BUSI_TYPE, new IGetCodeCallback() {
            @Override
            public void onSuccess(int requestId) {
                // Field and view updates are posted to the UI thread. codePhone is set only here,
                // so a failed send never unlocks submit.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codePhone = phone;
                        ToastUtil.showSuccess("验证码已发送");
                        startCountDown();
                    }
                });
            }

            @Override
            public void onNext(int requestId, int resCode, String resDesc, NextVerify nextVerify) {
                // A further verification step is not handled here; it is reported as a failure
                // with the server's text.
                onCodeFailed(resDesc);
            }

            @Override
            public void onFail(int requestId, int codeType, int resCode, String resDesc) {
                onCodeFailed(resDesc);
            }
        });
    }

    private void onCodeFailed(final String desc) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCodeView.setEnabled(true);
                // Falls back to a generic message when the server gives no description.
                ToastUtil.showError(TextUtils.isEmpty(desc) ? "验证码发送失败" : desc);
            }
        });
    }

    private void startCountDown() {
        countDownTimer = new CountDownTimer(COUNT_DOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59,400 ms reads "59s". The button stays
                // disabled until onFinish.
                getCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    private void submit() {
        final String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (!isPhoneNumber(phone)) {
            ToastUtil.showInfo("请输入正确的手机号");
            return;
        }
        // Rejects a number edited after the code was sent: it must equal the number the code went
        // to.
        if (codePhone == null || !codePhone.equals(phone)) {
            ToastUtil.showInfo("请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showInfo("请输入验证码");
            return;
        }
        final UserProfile profile = UserModel.getUserProfile();
        // With no cached profile to update, the user is sent to sign-in.
        if (profile == null || profile.tBase == null) {
            ImageViewerLauncher.toLogin(this);
            return;
        }
        // The request holds only tId and the new number, not the whole profile.
        UserProfile req = new UserProfile();
        req.tId = profile.tId;
        UserBase userBase = new UserBase();
        userBase.sPhone = phone;
        req.tBase = userBase;
        ModUserInfoRequest request = new ModUserInfoRequest(req, EModUserInfo._E_USER_PHONE);
        showLoadingText("提交中...");
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // The reply can arrive after the screen has closed; in that case nothing is
                // touched.
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                int code = response.getResultCode(ModUserInfoRequest.class);
                ModUserInfoRsp rsp = response.getResponse(ModUserInfoRequest.class);
                if (code == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showErrorById(R.string.net_null);
                } else if (code > -1 && rsp != null) {
                    profile.tBase.sPhone = phone;
                    UserModel.saveProfile(profile);
                    // Records locally that a phone has been verified.
                    PrefUtil.putBoolean(R.string.pref_key_had_verified_phone, true);
                    ToastUtil.showSuccess("绑定成功");
                    finish();
                } else {
                    // Uses the server's message when it sent one.
                    ToastUtil.showError(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "绑定失败");
                }
            }
        }, CachePolicy.ONLY_NET, request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
