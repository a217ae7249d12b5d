/*
 * Drives WeChat sign-in for a login screen: requestWxAuth asks the installed WeChat app for an
 * authorization code, and the answer comes back as a WeixinAuthEvent on the EventBus. A received
 * code is exchanged through LoginUDBClient.thirdLogin, and the resulting third-party info is
 * passed to registerWeixinUser. The overridden success and failure hooks then save the profile,
 * close the screen, broadcast the profile and report the outcome. The constructor registers the
 * object on the default EventBus, so each instance needs a matching unregister call. It also fails
 * at once if ShareManager holds no WeChat API.
 */
package com.duowan.bi.account.login;

import com.bigger.share.ShareManager;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.ebevent.WeixinAuthEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ReportLoginProto;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DeviceInfoUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.WupMaster;
import com.dralavo.commonutil.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yy.platform.loginlite.IThirdLoginCallback;
import com.yy.platform.loginlite.ThirdInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeixinLoginHelper extends ThirdPartyLoginBase {

    private IWXAPI wxApi;
    /**
     * Chooses where a successful login leads: back to the main screen when true, otherwise just
     * finishing loginActivity.
     */
    private boolean isFromSettings = false;
    private BaseActivity loginActivity;

    public WeixinLoginHelper(BaseActivity activity, boolean isFromSettings) {
        super(activity);

        this.loginActivity = activity;
        this.isFromSettings = isFromSettings;

        wxApi = ShareManager.getInstance().getWxApi();
        if (wxApi == null) {
            // Thrown before the EventBus registration, so a failed construction leaves no
            // subscriber behind.
            throw new RuntimeException("微信sdk未被初始化！");
        }

        EventBus.getDefault().register(this);
    }

    /**
     * @return false: 微信不存在
     */
    public boolean requestWxAuth() {
        boolean exist = false;

        // When WeChat is missing, no request is sent: an error toast is shown and false is
        // returned.
        if (ShareManager.getInstance().isWeChatInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state carries the current time in milliseconds behind a fixed prefix, so
            // requests made at different moments get different state values.
            req.state = "bi_" + System.currentTimeMillis();
            wxApi.sendReq(req);
            exist = true;
        } else {
            ToastUtil.showError("微信未安装");
        }

        return exist;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeixinAuthFinish(WeixinAuthEvent event) {
        // Result codes as the toasts describe them: 4 is a refused authorization, 3 a cancelled
        // one and 2 a delivered code; every other value only hides the loading indicator.
        switch (event.resultCode) {
            case 4:
                ToastUtil.showTip("拒绝微信授权登录");
                loginActivity.dismissLoading();
                break;
            case 3:
                ToastUtil.showTip("微信授权登录取消了");
                loginActivity.dismissLoading();
                break;
            case 2: {
                LogUtil.log("WxLogin", "wx Code received");
                // On this path the loading indicator is dismissed here only in onFail.
                LoginUDBClient.Companion.getInstance().thirdLogin("wechat", event.authCode, 0, "", "", "", new IThirdLoginCallback() {
                    @Override
                    public void onSuccess(int requestId, ThirdInfo thirdInfo) {
                        LogUtil.log("onSuccess( requestId=" + requestId + ", thirdInfo=" + thirdInfo + " )");
                        // A null thirdInfo is logged and dropped, so nothing further follows.
                        if (thirdInfo != null) {
                            registerWeixinUser(thirdInfo);
                        }
                    }

                    @Override
                    public void onFail(int requestId, int codeType, int resCode, String resDesc, String token) {
                        LogUtil.log("onFail( requestId=" + requestId + ", codeType=" + codeType + ", resCode=" + resCode + ", resDesc=" + resDesc + " )");
                        ReportEventCall.reportEventWithContent("WXLoginError", "UDB onFail( requestId=" + requestId + ", codeType=" + codeType + ", resCode=" + resCode + ", resDesc=" + resDesc + " )");
                        ToastUtil.showError(AppContextHolder.getContext().getString(R.string.str_fail_to_get_credit));
                        loginActivity.dismissLoading();
                    }
                });
                break;
            }
            default:
                loginActivity.dismissLoading();
                break;
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);

        // Cancels WupMaster work keyed by this helper's hashCode; call it together with the
        // EventBus removal when the screen goes away.
        WupMaster.cancel(Integer.valueOf(hashCode()));
    }

    @Override
    protected void onLoginSuccess(LoginUDBClient.Companion.ThirdLoginType thirdLoginType, UserProfile userProfile) {
        super.onLoginSuccess(thirdLoginType, userProfile);
        // A null profile skips everything below, including the reports.
        if (userProfile != null) {
            ToastUtil.showSuccess("登录成功！");

            UserModel.saveLogin(userProfile, UserModel.LoginType.WX);

            if (isFromSettings) {
                AppContextHolder.backToMain();
            } else {
                if (loginActivity != null) loginActivity.finish();
            }

            EventBus.getDefault().post(new UserProfileEvent(userProfile));

            ReportLoginProto.reportLogin(3, 1);
            StatisticsUtil2.onEvent(this.loginActivity, "ZBUserLoginEvent", "微信");
        }
    }

    @Override
    protected void onRegisterFail(LoginUDBClient.Companion.ThirdLoginType thirdLoginType, int reason) {
        super.onRegisterFail(thirdLoginType, reason);
        // Registration failure is reported with a first argument of 1 and the reason shifted by 2,
        // e.g. reason -1 is sent as 1.
        ReportLoginProto.reportLogin(1, reason + 2);
    }

    @Override
    protected void onLoginFail(LoginUDBClient.Companion.ThirdLoginType thirdLoginType, int reason) {
        super.onLoginFail(thirdLoginType, reason);
        // Reason -104 restarts the WeChat authorization, and the error toast and reports below
        // still run in that case.
        if (reason == -104) requestWxAuth();

        ReportEventCall.reportEventWithContent("QLoginError", ", code = " + reason + ";  hiidoId = " + CommonUtils.getHiidoId() + ", mode= " + DeviceInfoUtil.getModel());
        ToastUtil.showError("登录失败！请重试");

        // Uses the same shift as onRegisterFail, so reason -104 is reported as -102.
        ReportLoginProto.reportLogin(3, reason + 2);
    }

}
