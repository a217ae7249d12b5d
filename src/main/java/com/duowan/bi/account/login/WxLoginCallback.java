/*
 * Handles the reply to a GetLoginRequest for a WeChat session. A negative result code or a missing
 * reply clears the stored login, and iState 1 or 2 clears it too. iState 0 saves the returned
 * profile as a WeChat login and posts it on the EventBus.
 */
package com.duowan.bi.account.login;

import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.GetLoginRequest;
import com.duowan.bi.wup.ZB.LoginRsp;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

class WxLoginCallback implements ProtoCallback {

    @Override
    public void onResponse(WupResponse response) {
        int count = response.getResultCode(GetLoginRequest.class);
        LoginRsp rsp = response.getResponse(GetLoginRequest.class);

        if (count <= -1 || rsp == null) {
            LogUtil.log("登录接口失败");
            UserModel.clearLogin();
            return;
        }

        // Any other iState value leaves the stored login untouched.
        switch (rsp.iState) {
            case 1:
            case 2:
                UserModel.clearLogin();
                LogUtil.log("账号过期");
                break;
            case 0: // 0: 登录成功
                UserModel.saveLogin(rsp.tProfile, UserModel.LoginType.WX);
                EventBus.getDefault().post(new UserProfileEvent(rsp.tProfile));
                break;
        }
    }

}
