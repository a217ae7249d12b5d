/*
 * Signs in from the me tab through LoginActivity and the phone form against StubServer and the
 * AuthCore hooks, then checks that the signed-in state is used: the me header, an emoticon package
 * owned by the account on the server, and a fresh main screen signing in again. Two more tests
 * cover a sign-in that asks for a further check, which ends the loading wait with a failure, and
 * the two third-party buttons reporting their apps as missing. waitFor pumps the main looper while
 * replies arrive, and the Before and After hooks reset sign-in state around each test.
 */
package com.duowan.bi.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.login.phone.PhoneLoginActivity;
import com.duowan.bi.doutu.CreateEmoticonPkgActivity;
import com.duowan.bi.me.MeMainFragment;
import com.duowan.bi.model.UserModel;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Sign-in from the me tab: LoginActivity, then a seeded account's phone and password, against the sign-in stand-in and the server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Each test starts signed out: a background read of the kept profile, racing an earlier test's sign-out, can bring it back. */
    @Before
    public void signedOut() {
        UserModel.clearLogin();
    }

    @After
    public void forgetAccount() {
        // Also clears any pending further-check request, so a test that set one cannot affect the
        // next.
        AuthCore.setAccount(null, null, 0);
        AuthCore.setNextVerify(null);
        UserModel.clearLogin();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Bounded poll: at most 400 rounds of an idle and a 50 ms sleep, then one final idle.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneSignInFromMeTabShowsProfile() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        ActivityController<BiMainActivity> main = Robolectric.buildActivity(BiMainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeMainFragment me = (MeMainFragment) main.get().getSupportFragmentManager().findFragmentByTag("tab_me");
        // Pops what the tabs started by themselves, so the next intent taken is the one from the
        // header click.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the tabs started so far
        }
        me.getView().findViewById(R.id.me_header_layout).performClick();
        Intent toLogin = shadowOf(main.get()).getNextStartedActivity();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        // Without the agreement ticked, the phone entry shows a toast; the intent taken after the
        // second click must be the phone form.
        assertEquals("请先勾选同意用户协议～", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.btn_agree).performClick();
        login.findViewById(R.id.phone_login).performClick();
        Intent toPhone = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), toPhone.getComponent().getClassName());

        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, toPhone).setup().get();
        ((EditText) phone.findViewById(R.id.phone_num_et)).setText("13800000001");
        ((EditText) phone.findViewById(R.id.password_et)).setText("wrong");
        ((CheckBox) phone.findViewById(R.id.btn_agree)).setChecked(true);
        // The seeded account's wrong password must end in AuthCore's wrong-password message and
        // leave the user signed out.
        phone.findViewById(R.id.phone_login_tv).performClick();
        waitFor(() -> AuthCore.WRONG_PASSWORD_DESC.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AuthCore.WRONG_PASSWORD_DESC, ShadowToast.getTextOfLatestToast());
        assertFalse(UserModel.isLogined());

        ((EditText) phone.findViewById(R.id.password_et)).setText("duck2024");
        phone.findViewById(R.id.phone_login_tv).performClick();
        // The right password signs in as uid 20001 and, as asserted, closes both the phone form
        // and LoginActivity.
        waitFor(UserModel::isLogined);
        assertTrue(UserModel.isLogined());
        assertEquals(20001, UserModel.getUid());
        assertTrue(phone.isFinishing());
        assertTrue(login.isFinishing());

        // The header is read only after the main screen is paused and resumed, which the test
        // relies on to show the signed-in nickname.
        main.pause().resume();
        assertEquals("小黄鸭", ((TextView) me.getView().findViewById(R.id.me_nickname_tv)).getText().toString());

        // a job behind sign-in: the profile has the phone signed in with, so the package is made, no phone binding asked
        CreateEmoticonPkgActivity.start(main.get(), 0);
        CreateEmoticonPkgActivity pkg = Robolectric.buildActivity(CreateEmoticonPkgActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The image result is handed straight to the activity with EmoticonPkgJobsTest.picked;
        // then the name is typed and the title bar's right action is invoked.
        pkg.onActivityResult(3889, android.app.Activity.RESULT_OK, com.duowan.bi.doutu.EmoticonPkgJobsTest.picked("duck.png"));
        ((EditText) pkg.findViewById(R.id.emo_pkg_name_tv)).setText("鸭鸭的表情");
        pkg.onRightTextClick();
        waitFor(() -> "创建表情包成功！".equals(ShadowToast.getTextOfLatestToast()));
        // No further screen is started, so no phone-binding step was asked for, and the server's
        // new emoticons row belongs to uid 20001.
        assertNull(shadowOf(pkg).getNextStartedActivity());
        assertEquals("20001", StubServer.start().store().find("emoticons", "emoticonName", "鸭鸭的表情").get("uId").getAsString());

        // the next start's sign-in, by the kept credit, signs the account in again
        com.duowan.bi.wup.ZB.UserProfile before = UserModel.getUserProfile();
        // With this permission granted, building a new main screen must sign in again from what
        // was kept. The wait ends when UserModel holds a different profile object, compared by
        // identity.
        shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(BiMainActivity.class).setup();
        waitFor(() -> UserModel.getUserProfile() != before);
        assertEquals(20001, UserModel.getUid());
    }

    @Test
    public void signInThatAsksForAFurtherCheckEndsTheWait() throws Exception {
        AuthCore.setAccount("008613800000041", "goose41", 20041);
        // The next sign-in of this account is set to ask for a further check.
        AuthCore.setNextVerify("008613800000041");
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, new Intent()).setup().get();
        ((EditText) phone.findViewById(R.id.phone_num_et)).setText("13800000041");
        ((EditText) phone.findViewById(R.id.password_et)).setText("goose41");
        ((CheckBox) phone.findViewById(R.id.btn_agree)).setChecked(true);
        phone.findViewById(R.id.phone_login_tv).performClick();
        // The loading dialog is up right after the click. The wait ends only when the dialog has
        // closed, followed by a failure toast and no sign-in.
        assertTrue(phone.loadingDialog.isShowing());
        waitFor(() -> !phone.loadingDialog.isShowing());
        assertFalse(phone.loadingDialog.isShowing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserModel.isLogined());
    }

    @Test
    public void qqAndWeChatSayWhyTheyFail() {
        Intent toLogin = new Intent().putExtra("ext_from_fw", false);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_agree).performClick();
        login.findViewById(R.id.qq_login_rl).performClick();
        // The first third-party button answers at once with a not-installed toast.
        assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());
        // The screen is paused and resumed before the second button, whose toast appears only
        // after a looper idle.
        controller.pause().resume();
        login.findViewById(R.id.wx_login_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertFalse(UserModel.isLogined());
    }
}
