/*
 * Drives QQ login through the Tencent SDK and then into the app's account backend. startLogin
 * opens QQ authorisation. QqLoginListener stores the openid, token and expiry, applies them to the
 * Tencent instance and requests the QQ user info. QqUserInfoListener then calls
 * LoginUDBClient.thirdLogin, and a returned ThirdInfo goes to registerQqUser in
 * ThirdPartyLoginBase, whose loginByUid answers through the onLoginSuccess and onLoginFail
 * overrides here. The hosting activity must forward onActivityResult to handleActivityResult, or
 * the SDK listeners never fire.
 */
package com.duowan.bi.account.login;

import android.app.Activity;
import android.content.Intent;

import com.bigger.share.ShareManager;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ReportErrorCall;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.proto.request.ReportLoginProto;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DeviceInfoUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.WupMaster;
import com.dralavo.commonutil.util.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yy.platform.loginlite.IThirdLoginCallback;
import com.yy.platform.loginlite.ThirdInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * QQ登陆以及注册逻辑
 *
 */
public class QqLoginHelper extends ThirdPartyLoginBase {

	private IUiListener uiListener;
	private Tencent tencent;
	private long lastCallbackTime = 0;
	/**
	 * When true, a successful login calls AppContextHolder.handleExternalLoginSuccess instead of
	 * finishing the activity.
	 */
	private boolean fromRegister = false;
	private boolean finishOnLogin = true;
	/**
	 * Written by QqLoginListener.onComplete and read later by QqUserInfoListener for thirdLogin;
	 * if parsing stops partway, values from an earlier attempt remain.
	 */
	private String openId, accessToken, expiresIn;
	private int qqErrorCode;
	private BaseActivity loginActivity;
	/**
	 * Counts reauthorisations caused by user-info ret 100030; it is never reset, so the limit of 3
	 * spans the helper's whole lifetime.
	 */
	private int reauthCount = 0;

	public QqLoginHelper(BaseActivity activity, boolean fromRegister) {
		super(activity);
		loginActivity = activity;
		this.fromRegister = fromRegister;
		uiListener = new QqLoginListener();
		tencent = ShareManager.getInstance().getTencent();
		// Throws when ShareManager holds no Tencent instance; LoginActivity builds this helper
		// only on the first QQ tap.
		if (tencent == null) {
			throw new RuntimeException("QQ sdk未被初始化");
		}
	}

	private String authScope = "all";

	private void reauthAndLogin() {
		// Posted to the UI thread because callers include network callbacks. After a successful
		// reAuth it starts a new login with the same uiListener, so the whole chain runs again;
		// reAuth errors and cancels end the attempt silently.
		TaskExecutor.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tencent.reAuth(loginActivity, authScope, new IUiListener() {
					@Override
					public void onComplete(Object o) {
						tencent.login(loginActivity, authScope, uiListener);
					}

					@Override
					public void onError(UiError uiError) {

					}

					@Override
					public void onCancel() {

					}
				});
			}
		});
	}

	/**
	 * Returns whether the SDK login was launched; false only after the "not installed" toast.
	 */
	public boolean startLogin() {
		if (ShareManager.getInstance().isQQInstalled()) {
			tencent.login(loginActivity, authScope, uiListener);
			return true;
		} else {
			ToastUtil.show("QQ未安装");
			return false;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log((Object) ("onActivityResult resultCode: " + resultCode + "; requestCode: " + requestCode));
		Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
		// Both SDK calls receive uiListener; if both deliver a completion, the 1000 ms guard in
		// QqLoginListener.onComplete drops the second.
		if (data != null && uiListener != null &&
				((resultCode == Activity.RESULT_OK) || (resultCode == 11101)) &&
				((requestCode == 11101) || (requestCode == 10100))) {
			try {
				Tencent.handleResultData(data, uiListener);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show("QQ登录失败！");
				ReportLoginProto.reportLogin(1, 2);
			}
		}
	}

	@Override
	protected void onRegisterFail(LoginUDBClient.Companion.ThirdLoginType loginType, int code) {
		super.onRegisterFail(loginType, code);

		// Failure codes are reported shifted by 2, the same offset onLoginFail uses.
		ReportLoginProto.reportLogin(1, code + 2);
	}

	public void cancelRequests() {
		// Matches the tag that sendRequest gives every request made by this helper.
		WupMaster.cancel(hashCode());
	}

	@Override
	protected void onLoginSuccess(final LoginUDBClient.Companion.ThirdLoginType loginType, UserProfile profile) {
		super.onLoginSuccess(loginType, profile);
		// A null profile skips everything, including the UserProfileEvent that would close
		// LoginActivity.
		if (profile != null) {
			ToastUtil.showSuccess("登录成功！");
			// Saved before the event is posted, so subscribers reading UserModel already see the
			// new account.
			UserModel.saveLogin(profile, UserModel.LoginType.QQ);

			if (fromRegister) {
				AppContextHolder.handleExternalLoginSuccess();
			} else if (finishOnLogin) {
				loginActivity.finish();
			}

			EventBus.getDefault().post(new UserProfileEvent(profile));

			ReportLoginProto.reportLogin(1, 1);
			StatisticsUtil2.onEvent(loginActivity, "ZBUserLoginEvent", "QQ");
		}
	}

	@Override
	protected void onLoginFail(final LoginUDBClient.Companion.ThirdLoginType loginType, int code) {
		super.onLoginFail(loginType, code);
		// Code -104 starts a reauthorisation, but the failure toast and reports below still run
		// for that attempt.
		if (code == -104) {
			reauthAndLogin();
		}

		ReportEventCall.reportEventWithContent("QLoginError", "qCode = " + qqErrorCode + ", code = " + code + ";  hiidoId = " + CommonUtils.getHiidoId() +
				", mode= " + DeviceInfoUtil.getDeviceModel());

		ToastUtil.show("登录失败！请重试");
		ReportLoginProto.reportLogin(1, 2 + code);
	}

	public class QqUserInfoListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			o.toString();
			// ret stays 0 when the result is not a JSONObject, and the login then goes on to
			// thirdLogin.
			int ret = 0;
			JSONObject jo = null;
			if (o instanceof JSONObject) {
				jo = (JSONObject) o;
				ret = jo.optInt("ret");
			}
			// With reauthCount at 0, 1 and 2 a ret of 100030 restarts authorisation; at 3 the flow
			// continues to thirdLogin with 100030 stored in qqErrorCode.
			if (ret == 100030 && reauthCount < 3) {
				reauthCount++;
				reauthAndLogin();
				return;
			}

			// Kept only for the QLoginError report in onLoginFail.
			qqErrorCode = ret;
			// Exchanges the QQ token and openid for a ThirdInfo. Success goes on to registration,
			// and a null ThirdInfo or a failure only shows a toast and sends a report.
			LoginUDBClient.Companion.getInstance().thirdLogin("qqopen", accessToken, 1, openId, "", "", new IThirdLoginCallback() {
				@Override
				public void onSuccess(int requestId, ThirdInfo thirdInfo) {
					LogUtil.log("onSuccess( requestId=" + requestId + ", thirdInfo=" + thirdInfo + " )");

					if (thirdInfo != null) {
						registerQqUser(thirdInfo);

					} else {
						ReportEventCall.reportEventWithContent("QLoginError", "UDB thirdInfo null");
						ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_qq_oauth_fail_tag_1, -1));
					}
				}

				@Override
				public void onFail(int requestId, int thirdType, int errCode, String errDesc, String resPushURL) {
					LogUtil.log("onFail( requestId=" + requestId + ", codeType=" + thirdType + ", resCode=" + errCode +
							", resDesc=" + errDesc + " )");

					ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_qq_oauth_fail_tag_1, errCode));
					ReportEventCall.reportEventWithContent("QLoginError",
							"UDB onFail( requestId=" + requestId + ", codeType=" + thirdType + ", resCode=" + errCode + ", resDesc=" + errDesc + " )");
				}
			});
		}

		@Override
		public void onError(UiError uiError) {
			ReportLoginProto.reportLogin(1, 2);

			LogUtil.log((Object) uiError.errorDetail);
			LogUtil.log((Object) uiError.errorMessage);

			loginActivity.dismissLoading();
			if (uiError != null) {
				ToastUtil.show("注册用户失败！" + uiError.errorDetail + " " + uiError.errorMessage);
				ReportErrorCall.sendError(0, "UserInfo detail: " + uiError.errorDetail + "; message" + uiError.errorMessage);
			} else {
				ToastUtil.show("注册用户失败！");
			}
		}

		@Override
		public void onCancel() {
			loginActivity.dismissLoading();
			ToastUtil.showInfo("已取消！");
		}
	}

	public class QqLoginListener implements IUiListener {

		public void onComplete(Object o) {
			// 1秒内的重复回调直接忽略
			if ((System.currentTimeMillis() - lastCallbackTime) <= 1000) {
				return;
			}
			// lastCallbackTime starts at 0, so the first completion always passes the guard.
			lastCallbackTime = System.currentTimeMillis();

			loginActivity.showLoading();

			// Any missing key stops the remaining assignments, but the user-info request below
			// still runs with whatever token the Tencent instance holds.
			JSONObject data = (JSONObject) o;
			try {
				openId = data.getString("openid");
				accessToken = data.getString("access_token");
				expiresIn = data.getString("expires_in");
				tencent.setOpenId(openId);
				tencent.setAccessToken(accessToken, expiresIn);
			} catch (Exception e) {
				e.printStackTrace();
			}

			UserInfo userInfo = new UserInfo(loginActivity.getApplication(), tencent.getQQToken());
			userInfo.getUserInfo(new QqUserInfoListener());
		}

		public void onError(UiError uiError) {
			// Login SDK errors are reported with code 2, the same value the catch in
			// handleActivityResult reports.
			ReportLoginProto.reportLogin(1, 2);

			if (uiError != null) {
				ToastUtil.show("注册用户失败！" + uiError.errorDetail + " " + uiError.errorMessage);
				ReportErrorCall.sendError(0, "TencentLogin detail: " + uiError.errorDetail + "; message" + uiError.errorMessage);
			} else {
				ToastUtil.showInfo("登录出错！");
			}
		}

		public void onCancel() {
			ToastUtil.showInfo("登录取消了！");
		}
	}
}
