/*
 * Shared backend steps after a third-party SDK returns a ThirdInfo. registerQqUser or
 * registerWeixinUser sends a new-register ModUserInfoRequest built from the ThirdInfo uid, credit
 * and JSON credentials. If the backend accepts it, loginByUid fetches the profile with
 * GetLoginRequest. Results reach subclasses through the empty hooks onRegisterFail,
 * onLoginSuccess, onLoginFail and onLoginFinished. Every request goes through sendRequest, which
 * tags it with this object's hashCode.
 */
package com.duowan.bi.account.login;

import com.bi.minivideo.json.EventJsonUtil;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.account.loginudb.LoginUDBClient.Companion.ThirdLoginType;
import com.duowan.bi.account.loginudb.LoginUdbCredentials;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.GetLoginRequest;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.EModUserInfo;
import com.duowan.bi.wup.ZB.LoginRsp;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.yy.platform.loginlite.ThirdInfo;

/**
 * 登录，注册的抽象父类
 */
public abstract class ThirdPartyLoginBase {

	protected BaseActivity activity;
	/**
	 * Counts -104 login failures handled without the generic toast; nothing shown resets it.
	 */
	protected int retryCount = 0;

	protected ThirdPartyLoginBase(){}

	protected ThirdPartyLoginBase(BaseActivity activity) {
		this.activity = activity;
	}

	protected void onRegisterFail(LoginUDBClient.Companion.ThirdLoginType loginType, int code) {

	}

	protected void onLoginSuccess(final LoginUDBClient.Companion.ThirdLoginType loginType, UserProfile profile) {
	}

	protected void onLoginFail(final LoginUDBClient.Companion.ThirdLoginType loginType, int code) {
	}

	/**
	 * 无论成功失败
	 */
	public void onLoginFinished(LoginUDBClient.Companion.ThirdLoginType loginType) {

	}

	public void loginByUid(final long thirdUid, final LoginUDBClient.Companion.ThirdLoginType loginType) {
		UserId userId = LoginUDBClient.Companion.getInstance().buildUserId(thirdUid);
		// Any type other than QQ is sent to the backend as WX.
		UserModel.LoginType lt = loginType == ThirdLoginType.QQ ? UserModel.LoginType.QQ : UserModel.LoginType.WX;
		GetLoginRequest request = new GetLoginRequest(lt.value(), userId);
		sendRequest(new ProtoCallback() {
			@Override
			public void onResponse(WupResponse response) {
				int retCode = response.getResultCode(GetLoginRequest.class);
				LoginRsp rsp = response.getResponse(GetLoginRequest.class);
				if (retCode == 0 && rsp != null) {
					onLoginSuccess(loginType, rsp.tProfile);
				} else {

					String via;

					if (retCode == -104) {
						// Trace: retryCount 0, 1, 2 and 3 each increment and call onLoginFail
						// without the toast, and the fifth -104 (retryCount 4) adds the toast.
						// Both branches call onLoginFail, so QqLoginHelper reauthorises every
						// time.
						if (retryCount <= 3) {
							retryCount++;
							onLoginFail(loginType, retCode);
						} else {
							onLoginFail(loginType, retCode);
							via = loginType == ThirdLoginType.QQ ? "QQ" : "微信";
							ToastUtil.show(activity.getString(R.string.str_oauth_fail_and_try, via, retCode));
						}
					} else {
						onLoginFail(loginType, retCode);
						via = loginType == ThirdLoginType.QQ ? "QQ" : "微信";
						ToastUtil.show(activity.getString(R.string.str_oauth_fail_and_try, via, retCode));
					}
				}

				// Runs after success and failure alike, but only for responses that got past
				// sendRequest's finishing check.
				onLoginFinished(loginType);
			}
		}, request);
	}

	public void registerQqUser(final ThirdInfo info) {
		LoginUdbCredentials credentials = null;
		try {
			// A parse failure is tolerated; registration continues with an empty UserBase.
			credentials = EventJsonUtil.fromJson(info.mThirdInfo, LoginUdbCredentials.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			UserId userId = LoginUDBClient.Companion.getInstance().buildUserId(info.mUid);
			userId.sCredit = info.mCredit;
			UserBase userBase = new UserBase();
			if (credentials != null) {
				// The credentials' account becomes the nickname and password becomes the icon,
				// with no URL check, unlike the WeChat path.
				userBase.sNickname = credentials.account;
				userBase.sIcon = credentials.password;
			}
			UserProfile userProfile = new UserProfile();
			userProfile.tBase = userBase;
			ModUserInfoRequest modRequest = new ModUserInfoRequest(userId, userProfile, EModUserInfo.E_USER_NEW_REGISTER.value());
			sendRequest(new ProtoCallback() {
				@Override
				public void onResponse(WupResponse response) {
					int retCode = response.getResultCode(ModUserInfoRequest.class);
					ModUserInfoRsp rsp = response.getResponse(ModUserInfoRequest.class);
					if (retCode == 0) { //注册成功
						loginByUid(info.mUid, ThirdLoginType.QQ);
					} else if (retCode == -1) {
						if (rsp != null) {
							loginByUid(info.mUid, ThirdLoginType.QQ);
						} else {
							onRegisterFail(ThirdLoginType.QQ, retCode);
							ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_user_register_fail_tag_4, retCode));
						}
					} else {
						onRegisterFail(ThirdLoginType.QQ, retCode);
						ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_user_register_fail_tag_4, retCode));
					}
				}
			}, modRequest);
		} catch (Exception e) {
			// -10001 marks an exception thrown while building or sending the request, not a
			// backend code.
			onRegisterFail(ThirdLoginType.QQ, -10001);
			ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_user_register_fail_tag_3));
		}
	}

	public void registerWeixinUser(final ThirdInfo info) {
		LoginUdbCredentials credentials = null;
		try {
			credentials = EventJsonUtil.fromJson(info.mThirdInfo, LoginUdbCredentials.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			UserId userId = LoginUDBClient.Companion.getInstance().buildUserId(info.mUid);
			userId.sCredit = info.mCredit;
			UserBase userBase = new UserBase();
			if (credentials != null) {
				userBase.sNickname = credentials.account;
				// The icon is set only when password looks like a URL; otherwise it is explicitly
				// null.
				if (UrlStringUtils.isUrl(credentials.password)) {
					userBase.sIcon = credentials.password;
				} else {
					userBase.sIcon = null;
				}
			}
			UserProfile userProfile = new UserProfile();
			userProfile.tBase = userBase;
			ModUserInfoRequest modRequest = new ModUserInfoRequest(userId, userProfile, EModUserInfo.E_USER_NEW_REGISTER.value());
			sendRequest(new ProtoCallback() {
				@Override
				public void onResponse(WupResponse response) {
					int retCode = response.getResultCode(ModUserInfoRequest.class);
					// Unlike the QQ path, any non-zero code, including -1, is a registration
					// failure.
					if (retCode == 0) { //注册成功
						loginByUid(info.mUid, ThirdLoginType.WEIXIN);
					} else {
						ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_user_register_fail_tag_6, retCode));
						onRegisterFail(ThirdLoginType.WEIXIN, retCode);
					}
				}
			}, modRequest);
		} catch (Exception e) {
			onRegisterFail(ThirdLoginType.WEIXIN, -10001);
			ToastUtil.show(AppContextHolder.getContext().getString(R.string.str_user_register_fail_tag_3));
		}
	}

	public void sendRequest(final ProtoCallback callback, WupRequest... requests) {
		// Keyed by hashCode so that QqLoginHelper.cancelRequests can cancel these requests;
		// ONLY_NET makes every call hit the network.
		WupMaster.create(hashCode(), requests)
				.execute(CachePolicy.ONLY_NET, new ProtoCallback() {
					@Override
					public void onResponse(WupResponse response) {
						// A null callback is allowed, and responses arriving while the activity is
						// finishing are dropped, so no hook runs and onLoginFinished is skipped.
						if (callback != null && !activity.isFinishing()) {
							callback.onResponse(response);
						}
					}
				});
	}
}
