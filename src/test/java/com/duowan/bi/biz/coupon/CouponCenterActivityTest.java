/*
 * Opens CouponCenterActivity for material m-lock-1 as user 9303 and waits for the buy button to
 * show the server's coupon offer. It then taps the button and checks four results: a new payOrders
 * record with bi_id MATERIAL_COUPON_FIVE, the toast about the missing app, a cached count for the
 * material that is not 1, and a page that stays open. The server is kept in a static field so the
 * test can read its store.
 */
package com.duowan.bi.biz.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The coupon centre for a locked material: the coupon on sale comes from the server, and buying it does not go through. */
@RunWith(RobolectricTestRunner.class)
public class CouponCenterActivityTest {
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
    public void theCouponOrderIsNotPaid() throws Exception {
        CommunityMainFragmentTest.signIn(9303);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponCenterActivity.class)
                .putExtra("ext_material_bi_id", "m-lock-1");
        CouponCenterActivity page = Robolectric.buildActivity(CouponCenterActivity.class, intent).setup().get();
        TextView buy = page.findViewById(R.id.pay_coupon_tv);
        BiMemberCenterActivityTest.waitFor(() -> buy.getText().toString().equals("购买5张优惠券 ¥5"));

        // Counting orders before the tap means get(before) picks the first order added after it,
        // provided new orders are appended to the list.
        int before = server.store().list("payOrders").size();
        buy.performClick();
        // The test waits for this toast before it reads the store or checks the page.
        BiMemberCenterActivityTest.waitFor(() -> "没有安装微信(-3330)".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = server.store().list("payOrders").get(before);
        assertEquals("MATERIAL_COUPON_FIVE", order.get("bi_id").getAsString());
        // The cached count for m-lock-1 and uid 9303 must not have become 1 from an order that was
        // never paid.
        assertFalse(PayCountCache.getInstance().get("m-lock-1", 9303) == 1);
        assertFalse(page.isFinishing());
    }
}
