/*
 * Drives the account forms through their views against StubServer and the AuthCore test hooks:
 * phone registration through its two steps into the profile form, changing the bound phone of a
 * signed-in user, and the password-reset screens. Asynchronous replies are awaited with waitFor,
 * which pumps the main looper. Results are checked in toasts, in UserModel's kept profile and in
 * the server's store, and the After hook resets sign-in state so tests do not see each other's
 * accounts.
 */
package com.duowan.bi.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.account.login.phone.PhoneLoginActivity;
import com.duowan.bi.account.login.phone.PhoneUserInfoModifyActivity;
import com.duowan.bi.account.login.phone.RegisterStepOneActivity;
import com.duowan.bi.account.login.phone.RegisterStepTwoActivity;
import com.duowan.bi.account.login.phone.RetrievePasswordH5Activity;
import com.duowan.bi.account.login.phone.RetrievePasswordStepOneActivity;
import com.duowan.bi.me.phoneverification.PhoneVerificationActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;
import server.StubServer;

/** Registering a phone, changing the bound phone, and the password-reset pages, against the sign-in stand-in and the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the tests call start() again later only to read its store.
        StubServer.start();
    }

    @After
    public void signOut() {
        // Clearing the AuthCore account, the SMS code and the kept login lets each test begin
        // signed out, whatever the last one set.
        AuthCore.setAccount(null, null, 0);
        AuthCore.setSmsCode(null, 0);
        UserModel.clearLogin();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times, running main-looper work and then sleeping 50 ms, so about 20 s
        // at most. It never fails by itself; the assertions after it do.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs whatever the final reply posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerByPhoneSignsInAndAsksForTheProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.btn_agree).performClick();
        login.findViewById(R.id.phone_register).performClick();
        // The intent is popped from the login screen's queue and the next screen is built from it,
        // the pattern each step here follows.
        Intent toOne = shadowOf(login).getNextStartedActivity();

        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class, toOne).setup().get();
        type(one, R.id.register_phone_num_et, "13800000021");
        type(one, R.id.register_pwd_et, "123456");
        one.findViewById(R.id.register_tv).performClick();
        // Asserted without waiting, so an all-digit password is turned away within the click
        // itself.
        assertEquals("密码不能为纯数字", ShadowToast.getTextOfLatestToast());
        type(one, R.id.register_pwd_et, "goose21");
        one.findViewById(R.id.register_tv).performClick();
        // A one-slot array holds the intent, since the lambda can only capture an effectively
        // final reference.
        Intent[] toTwo = new Intent[1];
        waitFor(() -> (toTwo[0] = shadowOf(one).getNextStartedActivity()) != null);
        assertEquals(RegisterStepTwoActivity.class.getName(), toTwo[0].getComponent().getClassName());

        RegisterStepTwoActivity two = Robolectric.buildActivity(RegisterStepTwoActivity.class, toTwo[0]).setup().get();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("AuthCore");
        // The SMS step logs under the AuthCore tag. The newest entry is this test's message: the
        // typed number prefixed with 0086, then the code.
        String sent = sms.get(sms.size() - 1).msg;
        assertTrue(sent, sent.startsWith("SMS code sent to 008613800000021: "));
        type(two, R.id.verify_code_et, "9999");
        two.findViewById(R.id.verify_code_tv).performClick();
        waitFor(() -> AuthCore.WRONG_CODE_DESC.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AuthCore.WRONG_CODE_DESC, ShadowToast.getTextOfLatestToast());
        // Example: if the log reads "SMS code sent to 008613800000021: 482913", the last six
        // characters, 482913, are typed as the code.
        type(two, R.id.verify_code_et, sent.substring(sent.length() - 6));
        two.findViewById(R.id.verify_code_tv).performClick();
        // A right code finishes step two and, as checked next, signs in and finishes step one too.
        waitFor(two::isFinishing);
        assertTrue(UserModel.isLogined());
        assertEquals("13800000021", UserModel.getUserProfile().tBase.sPhone);
        assertTrue(one.isFinishing());

        Intent toProfile = shadowOf(two).getNextStartedActivity();
        assertEquals(PhoneUserInfoModifyActivity.class.getName(), toProfile.getComponent().getClassName());
        PhoneUserInfoModifyActivity profile = Robolectric.buildActivity(PhoneUserInfoModifyActivity.class, toProfile).setup().get();
        // An empty nickname is rejected with a toast at once in the click.
        profile.findViewById(R.id.submit_tv).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.nickname_et, "新来的鹅");
        profile.findViewById(R.id.submit_tv).performClick();
        waitFor(profile::isFinishing);
        // The server's users row for the signed-in uid must hold the new nickname, and so must the
        // local profile.
        assertEquals("新来的鹅", Store.text(StubServer.start().store().find("users", "uid", UserModel.getUid()), "sNickname"));
        assertEquals("新来的鹅", UserModel.getUserProfile().tBase.sNickname);
    }

    @Test
    public void phoneChangeIsKeptByTheServer() throws Exception {
        // The AuthCore account and the UserModel login are seeded directly, so the test starts
        // signed in as uid 20031 without going through the forms.
        AuthCore.setAccount("008613800000031", "secret1", 20031);
        AuthCore.setSmsCode("5678", 0);
        UserProfile me = new UserProfile();
        me.tId = new UserId();
        me.tId.lUid = 20031;
        me.tBase = new UserBase();
        me.tBase.sNickname = "换号的人";
        UserModel.saveLogin(me, UserModel.LoginType.PHONE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneVerificationActivity.start(host);

        PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        type(phone, R.id.phone_et, "13800000032");
        phone.findViewById(R.id.submit_btn).performClick();
        // Submitting before asking for a code is refused at once.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.get_code_tv).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.code_et, "5678");
        phone.findViewById(R.id.submit_btn).performClick();
        waitFor(phone::isFinishing);
        assertTrue(phone.isFinishing());
        assertEquals("13800000032", UserModel.getUserProfile().tBase.sPhone);
        // Both the local profile and the server's users row for uid 20031 must now hold the new
        // number.
        assertEquals("13800000032", Store.text(StubServer.start().store().find("users", "uid", 20031), "sPhone"));
    }

    @Test
    public void passwordResetPages() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.forget_password_tv).performClick();
        RetrievePasswordH5Activity h5 = Robolectric.buildActivity(RetrievePasswordH5Activity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The reset screen opens a web page; only the prefix of its address is checked.
        String url = shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://account.example/findpassword/index.html?"));

        // The in-app reset form is built with no caller's extras; a seven-digit number is rejected
        // at once.
        RetrievePasswordStepOneActivity native1 = Robolectric.buildActivity(RetrievePasswordStepOneActivity.class).setup().get();
        type(native1, R.id.register_phone_num_et, "1380000");
        type(native1, R.id.register_pwd_et, "goose21");
        native1.findViewById(R.id.register_tv).performClick();
        assertEquals("请正确输入手机号码", ShadowToast.getTextOfLatestToast());
    }
}
