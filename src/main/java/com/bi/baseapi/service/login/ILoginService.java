package com.bi.baseapi.service.login;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bi.baseapi.user.Account;

/**
 * The signed-in user, and the ways into sign-in (looked up through Axis).
 */
public interface ILoginService {

    Account getCurrentAccount();

    boolean isLogin();

    String getWebToken();

    void logout(Context context);

    String getYYProtocolToken();

    void doLoginFail(FragmentActivity context, String source, int resId);

    void updateCurAccountInfo(String name, String icon);

    void toLoginByMobile(Activity activity);

    /** Offers sign-in; type tells where from. */
    void showLoginDialog(FragmentActivity fragmentActivity, int type);

    long getUid();
}
