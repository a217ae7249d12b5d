/*
 * Opens the member centre for a material stored as locked in StubServer, picks one offer and
 * presses pay, then checks what the server recorded and that nothing was granted. The static
 * server field keeps the StubServer returned at class start, so the test can read its store before
 * and after the click. Signing out after each test keeps the login from leaking. waitFor polls a
 * condition while moving the main looper's clock.
 */
package com.duowan.bi.biz.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The member centre, opened for a locked material: the offers come from the server, and no payment goes through. */
@RunWith(RobolectricTestRunner.class)
public class BiMemberCenterActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    @Test
    public void aMembershipIsOrderedButNotPaidSoTheMaterialStaysLocked() throws Exception {
        CommunityMainFragmentTest.signIn(9301);

        // As the locked material's member offer opens it.
        Application app = RuntimeEnvironment.getApplication();
        // The material comes from the server's own store, converted with Store.as, so the page
        // gets the same item the server holds.
        MaterialItem locked = Store.as(server.store().find("materials", "bi_id", "m-lock-1"), MaterialItem.class);
        BiMemberCenterActivity.start(app, locked);
        Intent intent = shadowOf(app).getNextStartedActivity();
        BiMemberCenterActivity page = Robolectric.buildActivity(BiMemberCenterActivity.class, intent).setup().get();
        ViewGroup prices = page.findViewById(R.id.price_layout);
        waitFor(() -> prices.getChildCount() == 3);

        // Counting orders before the click makes the new order the one at index before, whatever
        // earlier tests stored.
        int before = server.store().list("payOrders").size();
        prices.getChildAt(2).performClick();
        page.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> "没有安装微信(-3330)".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject order = server.store().list("payOrders").get(before);
        assertEquals("MEMBER_ONE_YEAR", order.get("bi_id").getAsString());
        assertEquals("9301", order.get("uid").getAsString());
        // Together these checks show that an unpaid order grants nothing to the user or to the
        // material.
        assertFalse(UserModel.isAuthUser());
        assertEquals(1, MaterialUnlockUtils.getUnlockState(locked));
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 800 rounds of a 25 ms sleep plus 20 ms of looper time, that is at least 20 s of
        // real time and 16 s of main-looper time, before it gives up and throws.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
