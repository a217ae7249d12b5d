/*
 * Builds the main screen signed out, opens the me tab and checks where its entries lead. Each
 * click's started intent is popped from the activity's shadow queue, so the queue is first emptied
 * of what the tabs started on their own. The permission centre is then built from its intent, and
 * one of its rows must open the system's app-details settings for this package.
 */
package com.duowan.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.duowan.bi.account.login.LoginActivity;
import com.duowan.bi.me.LocalEditedBrowseActivity;
import com.duowan.bi.me.MeMainFragment;
import com.duowan.bi.me.PermissionCenterActivity;
import com.dralavo.commonutil.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The me tab while signed out: a sign-in prompt, account entries lead to sign-in, local ones open (the permission centre leads to the app's settings). */
@RunWith(RobolectricTestRunner.class)
public class MeMainFragmentTest {

    @Test
    public void signedOutTabAsksForSignIn() {
        // Stored before BiMainActivity is built, so the flag is already set when the main screen
        // starts.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_me).performClick();
        // Runs the pending main-looper work, the tab switch included, so the fragment can be found
        // by its tag below.
        shadowOf(Looper.getMainLooper()).idle();
        MeMainFragment me = (MeMainFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_me");
        assertNotNull(me);

        assertEquals("点击登录", ((TextView) me.getView().findViewById(R.id.me_nickname_tv)).getText().toString());
        // getNextStartedActivity removes the intent it returns; emptying the queue here means each
        // later pop is the intent from the click just made.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the tabs started so far
        }

        me.getView().findViewById(R.id.me_msg_comment_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        me.getView().findViewById(R.id.me_local_edited_tv).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalEditedBrowseActivity.class.getName(), next.getComponent().getClassName());

        me.getView().findViewById(R.id.me_permission_center_tv).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        // The screen is built from the very intent the entry started, so it gets the same extras
        // its caller gave it.
        PermissionCenterActivity permissions = Robolectric.buildActivity(PermissionCenterActivity.class, next).setup().get();
        permissions.findViewById(R.id.camera_per).performClick();
        Intent settings = shadowOf(permissions).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
