/*
 * Checks on a 360×640dp xxhdpi screen that three things are laid out within the window: the
 * sign-in screen's phone entry, the phone sign-in form and every entry of the share dialog. The
 * main looper is idled before each PhoneScreen.assertInsideWindow call, so layout has run first.
 * The flow follows the app's own path: the agreement is ticked before the phone entry is tapped,
 * and the intent that tap records builds PhoneLoginActivity.
 */
package com.duowan.bi.account.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.duowan.bi.PhoneScreen;
import com.duowan.bi.R;
import com.duowan.bi.account.login.phone.PhoneLoginActivity;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.view.SystemShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** At a phone's size: sign-in's 手机登录, the phone sign-in form and the share dialog's entries lie inside the window (issue 45). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SignInAtPhoneSizeTest {

    @Test
    public void signInFormAndShareDialogShowInsideTheWindow() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // Idling the main looper runs the work posted during setup, so the views have been laid
        // out before their bounds are checked.
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.assertInsideWindow(login.findViewById(R.id.phone_login));
        // The agreement is accepted before the phone entry is tapped; the intent the tap starts is
        // read back from the activity's shadow below.
        login.findViewById(R.id.btn_agree).performClick();
        login.findViewById(R.id.phone_login).performClick();

        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.assertInsideWindow(phone.findViewById(R.id.phone_num_et), phone.findViewById(R.id.password_et),
                phone.findViewById(R.id.btn_agree), phone.findViewById(R.id.phone_login_tv));

        // as the dubbing result opens it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SystemShareDialog share = new SystemShareDialog(host, "1", "/sdcard/a.mp4", ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT);
        // The dou_yin_ll entry is made visible so that it is checked along with the other share
        // entries.
        share.setDouyinVisible(true);
        share.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = share.getDialog();
        PhoneScreen.assertInsideWindow(d.findViewById(R.id.weixin_friend_ll), d.findViewById(R.id.weixin_moment_ll),
                d.findViewById(R.id.qq_friend_ll), d.findViewById(R.id.qq_zone_ll), d.findViewById(R.id.dou_yin_ll),
                d.findViewById(R.id.bi_community_ll));
    }
}
