/*
 * Opens the daily sign page the way the home tab does: SignActivity.start is called from a bare
 * host activity, and the intent it records builds the page. A user is signed in first through
 * CommunityMainFragmentTest.signIn. The test waits until the SignMainLayout's sign state is no
 * longer 1, then searches the layout's view tree for a card's text. @After clears the login.
 */
package com.duowan.bi.account.sign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.duowan.bi.R;
import com.duowan.bi.account.sign.view.SignMainLayout;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.model.UserModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The daily sign page, as the home tab's 签到 opens it for a signed-in user, loads its cards from the server. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    @Test
    public void theSignPageLoadsItsCards() throws Exception {
        // The page is opened as it is for a signed-in user, so the login has to exist before
        // SignActivity.start runs.
        CommunityMainFragmentTest.signIn(20001);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SignActivity.start(home);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SignMainLayout page = sign.findViewById(R.id.sign_main_layout);
        DouTuMainFragmentTest.waitFor(() -> page.getSignState() != 1);
        assertTrue(CommunityMainFragmentTest.hasText(page, "运势 (1)"));
    }
}
