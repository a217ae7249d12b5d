/*
 * Refreshes a stored login in the background and brings local state in line with the result. Only
 * when UserModel reports a login does it call LoginUDBClient.refreshLogin. A UserProfile in the
 * result is saved under the given login type and posted as a UserProfileEvent. Any failed refresh
 * clears the stored login.
 */
package com.duowan.bi.account.login;

import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 自动登陆的工具类
 */
public class AutoLoginHelper {

	/**
	 * Returns at once when no login is stored, so a signed-out user gets only the first report
	 * event and no network call.
	 */
	public void autoLogin(Object obj, UserModel.LoginType loginType){
		ReportEventCall.reportEventWithContent("TagProLoginEx","ProLogin-2 : isLogin: " + UserModel.isLogined());
		if (UserModel.isLogined()) {
			ReportEventCall.reportEventWithContent("TagProLoginEx","ProLogin-3 : LoginType: " + loginType.value());
			LoginUDBClient.Companion.getInstance().refreshLogin(new TaskExecutor.Callback2<LoginUDBClient.Companion.LoginResult, Boolean>() { //自动登录
				@Override
				public void onCallback(LoginUDBClient.Companion.LoginResult result, Boolean success) {
					// Both checks must pass: a non-zero code with success true still takes the
					// failure branch and logs the user out.
					if (result.getCode() == 0 && success) {
						ReportEventCall.reportEventWithContent("TagProLoginEx","ProLogin-4 :result.code: " + result.getCode());
						Object obj = result.getData();
						// A successful refresh whose data is not a UserProfile neither saves nor
						// clears the login and posts no event.
						if (obj != null && obj instanceof UserProfile){
							UserProfile profile = (UserProfile) obj;
							UserModel.saveLogin(profile, loginType);
							EventBus.getDefault().post(new UserProfileEvent(profile));
						}
					} else {
						ReportEventCall.reportEventWithContent("TagProLoginEx","ProLogin-5 :自动登录接口失败，LoginType =  " + loginType.value() + ", code = " + result.getCode());
						UserModel.clearLogin();
						LogUtil.log((Object) (loginType.value() + "自动登录接口失败"));
					}
				}
			});
		}
	}
}
