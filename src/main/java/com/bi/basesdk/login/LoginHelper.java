package com.bi.basesdk.login;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bi.baseapi.service.login.ILoginService;

import tv.athena.core.axis.Axis;

/**
 * The signed-in state as the music store pages ask it, and the way to the sign-in offer.
 */
public class LoginHelper {

    private static ILoginService service() {
        return Axis.INSTANCE.getService(ILoginService.class);
    }

    public static boolean isLogin() {
        ILoginService service = service();
        return service != null && service.isLogin();
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    public static long getUid() {
        ILoginService service = service();
        return service != null ? service.getUid() : 0L;
    }

    /** Offers sign-in; type tells where from. */
    public static void login(Activity activity, int type) {
        ILoginService service = service();
        if (service != null && activity instanceof FragmentActivity) {
            service.showLoginDialog((FragmentActivity) activity, type);
        }
    }

    public static void gotoLogin(Activity activity, int type) {
        login(activity, type);
    }
}
