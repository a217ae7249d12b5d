/*
 * Signs in uid 9302 and opens FestivalSimpleActivity through its start method from a plain host
 * activity. It then waits until PayCountCache holds 2 for "MEMBER" and that user, and expects the
 * need-pay label to be visible. Tapping pay must add an order to "payOrders" and end on the toast
 * shown when WeChat is not installed. The cached value and the hidden paid label show that nothing
 * was paid. signOut clears the login after each test.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.biz.member.BiMemberCenterActivityTest;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.model.UserModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The festival gift page: the server tells it the gift is not paid, and buying it does not go through. */
@RunWith(RobolectricTestRunner.class)
public class FestivalSimpleActivityTest {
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
    public void theGiftIsUnpaidAndItsOrderIsNotPaid() throws Exception {
        CommunityMainFragmentTest.signIn(9302);
        // As the main page opens it on a festival event (from an activity).
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FestivalSimpleActivity.start(host);
        FestivalSimpleActivity page = Robolectric.buildActivity(FestivalSimpleActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Polls the cache entry that the server's answer fills in; the view check below runs only
        // after it holds 2.
        BiMemberCenterActivityTest.waitFor(() -> PayCountCache.getInstance().get("MEMBER", 9302) == 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_need_pay).getVisibility());

        // Records the store size first, so the order this tap creates is found at that index.
        int before = server.store().list("payOrders").size();
        page.findViewById(R.id.pay_layout).performClick();
        // The payment attempt stops at this toast, which carries the code -3330.
        BiMemberCenterActivityTest.waitFor(() -> "没有安装微信(-3330)".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = server.store().list("payOrders").get(before);
        assertEquals("MEMBER", order.get("bi_id").getAsString());
        // The cache still holds 2 and the paid label stays hidden, so the failed payment changed
        // nothing locally.
        assertEquals(2, PayCountCache.getInstance().get("MEMBER", 9302));
        assertEquals(View.GONE, page.findViewById(R.id.txt_has_pay).getVisibility());
    }
}
