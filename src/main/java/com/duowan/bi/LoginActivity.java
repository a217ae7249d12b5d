/*
 * Runs QQ sign-in through the Tencent SDK and then registers the user on the server. onCreate gets
 * a Tencent instance, and the login result goes to QqLoginListener. That listener stores openId,
 * accessToken and expiresIn in the activity's fields, applies them to the instance, and requests
 * the QQ profile. RegisterListener then sends the profile text, together with the stored token and
 * openId, as a RegisterRequest. The shared fields must be filled before RegisterListener runs.
 * showLoading opens the chain, and the registration failure paths here close it.
 */
package com.duowan.bi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.duowan.bi.net.request.RegisterRequest;
import com.duowan.bi.utils.TencentHelper;
import com.duowan.bi.view.ToastUtils;
import com.funbox.lang.wup.CachePolicy;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private ImageView qqLoginView;
    Tencent mTencent ;
    String scope = "all";
    private String openId;
    private String accessToken;
    private String expiresIn;
    IUiListener uiListener ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // QqLoginListener uses this instance to hold the token, and it also supplies the QQToken
        // for the profile request.
        mTencent = TencentHelper.getTencent(this) ;
    }
    @Override
    public boolean initView() {
        setContentView(R.layout.login_activity);
        qqLoginView =findView(R.id.qq_login_iv);
        return true;
    }

    @Override
    public void bindListeners() {
        qqLoginView.setOnClickListener(new QqLoginClickListener(this));
    }

    @Override
    public void initData(){
        setTitleText("登录");
    }



    /**
     * QQ 登录结果回调：保存 token 后拉取用户信息。
     */
    public class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            showLoading();
            JSONObject obj = (JSONObject) response;
            Log.e("bi", "oncomplete ----" + response.toString());
            try {
                // If any of the three keys is missing, getString throws and the catch only logs
                // the error. The profile request below still runs with whatever token the instance
                // already holds.
                openId = obj.getString("openid");
                accessToken = obj.getString("access_token");
                expiresIn = obj.getString("expires_in");
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken , expiresIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserInfo info = new UserInfo(getApplicationContext(), mTencent.getQQToken());
            // RegisterListener reads openId and accessToken from the activity fields, which is why
            // they are assigned above before this call.
            info.getUserInfo(new RegisterListener());
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showMessage("登录发生了错误");
        }

        @Override
        public void onCancel() {
            ToastUtils.showMessage("登录取消了");
        }
    }

    public class RegisterListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            String userInfo = o.toString();
            RegisterRequest request = new RegisterRequest(accessToken, openId, userInfo);
            // The whole profile JSON is passed as text. Unlike the two failure paths below, this
            // method does not call dismissLoading.
            sendRequest(new RegisterCallback(this ),CachePolicy.ONLY_NET,request);
        }

        @Override
        public void onError(UiError uiError) {
            dismissLoading();
            ToastUtils.show("注册用户失败");
        }

        @Override
        public void onCancel() {
            dismissLoading();
            ToastUtils.show("注册用户失败");
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the SDK first. The check below adds a handleResultData call
        // only when the request code is 10100 and the result code is 11101, and it uses the same
        // listener field.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        // QQ 登录请求的返回
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, uiListener);
            }
        }
    }


}
