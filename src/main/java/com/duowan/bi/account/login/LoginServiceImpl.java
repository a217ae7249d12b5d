/*
 * Implements ILoginService and is registered for it through @ServiceRegister. Only isLogin and
 * getUid read real state, both from UserModel; the other members return null or have empty bodies.
 */
package com.duowan.bi.account.login;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bi.baseapi.service.login.ILoginService;
import com.bi.baseapi.user.Account;
import com.duowan.bi.model.UserModel;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = ILoginService.class)
public class LoginServiceImpl implements ILoginService {
    @Override
    public Account getCurrentAccount() {
        return null;
    }

    @Override
    public boolean isLogin() {
        // Uses the same stored-login check that AutoLoginHelper uses to decide whether to refresh.
        return UserModel.isLogined();
    }

    @Override
    public String getWebToken() {
        return null;
    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public String getYYProtocolToken() {
        return null;
    }

    @Override
    public void doLoginFail(FragmentActivity context, String source, int resId) {

    }

    @Override
    public void updateCurAccountInfo(String name, String icon) {
    }

    @Override
    public void toLoginByMobile(Activity activity) {
    }

    @Override
    public void showLoginDialog(FragmentActivity fragmentActivity, int type) {

    }

    @Override
    public long getUid() {
        return UserModel.getUid();
    }
}
